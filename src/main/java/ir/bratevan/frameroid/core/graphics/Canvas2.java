package ir.bratevan.frameroid.core.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;

/**
 * Draws on the canvas of the frame being painted. The game binds it to the view's canvas for the
 * length of a frame. All coordinates are pixels.
 */
public class Canvas2 {
    private Canvas canvas;
    private final Paint fillPaint = new Paint();

    /**
     * Binds the canvas of the current frame, or unbinds with null.
     */
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Draws the bitmap with its top-left corner at (x, y). A bitmap that is not loaded yet (null)
     * is skipped.
     */
    public void drawBitmap(Bitmap bitmap, float x, float y) {
        if (bitmap != null)
            canvas.drawBitmap(bitmap, x, y, null);
    }

    /**
     * Draws the bitmap at (x, y) turned by {@code angle} degrees about its centre.
     */
    public void drawBitmap(Bitmap bitmap, float x, float y, float angle) {
        if (bitmap == null)
            return;
        canvas.save();
        canvas.rotate(angle, x + bitmap.getWidth() / 2f, y + bitmap.getHeight() / 2f);
        canvas.drawBitmap(bitmap, x, y, null);
        canvas.restore();
    }

    public void drawText(String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Draws the text at (x, y) turned by {@code angle} degrees about (x, y).
     */
    public void drawRotatedText(String text, float x, float y, Paint paint, float angle) {
        canvas.save();
        canvas.rotate(angle, x, y);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    /**
     * Draws the movie's current frame at (x, y), scaled by {@code scale}.
     */
    public void draw(Movie movie, float x, float y, float scale) {
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
    }

    /**
     * Fills the whole canvas with the colour; with alpha below 255 this dims what is drawn.
     */
    public void drawColor(int a, int r, int g, int b) {
        canvas.drawARGB(a, r, g, b);
    }

    /**
     * Fills the rectangle of the given width and height at (x, y) with an ARGB colour.
     */
    public void fillRect(float x, float y, float width, float height, int color) {
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, fillPaint);
    }

    /**
     * Draws the rectangle between left/top and right/bottom with the paint.
     */
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(cx, cy, radius, paint);
    }

    /**
     * Paints the whole canvas black.
     */
    public void clear() {
        canvas.drawColor(Color.BLACK);
    }

    /**
     * Drawing goes straight to the view's canvas, so there is nothing left to write out.
     */
    public void flush() {
    }
}
