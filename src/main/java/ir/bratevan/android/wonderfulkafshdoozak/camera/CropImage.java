package ir.bratevan.android.wonderfulkafshdoozak.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at the "image-path" extra and writes it back to the same path as PNG. The crop
 * is the largest centred area with the aspect of "outputX" x "outputY", scaled to that size, and
 * cut to a circle (transparent outside) when "circleCrop" is the string "true". Returns
 * RESULT_OK, or RESULT_CANCELED when the image is missing or unreadable or cannot be written.
 */
public class CropImage extends Activity {
    private static final String TAG = CropImage.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra("image-path");
        Bitmap source = path == null ? null : decode(path);
        if (source == null) {
            Log.e(TAG, "cannot read image " + path);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int outputX = intent.getIntExtra("outputX", source.getWidth());
        int outputY = intent.getIntExtra("outputY", source.getHeight());
        boolean circle = "true".equals(intent.getStringExtra("circleCrop"));

        Bitmap cropped = crop(source, outputX, outputY, circle);
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            Log.e(TAG, "cannot write cropped image " + path, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap decode(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap crop(Bitmap source, int width, int height, boolean circle) {
        // Largest centred area of the source with the output's aspect
        int cropWidth = source.getWidth();
        int cropHeight = (int) ((long) cropWidth * height / width);
        if (cropHeight > source.getHeight()) {
            cropHeight = source.getHeight();
            cropWidth = (int) ((long) cropHeight * width / height);
        }
        int left = (source.getWidth() - cropWidth) / 2;
        int top = (source.getHeight() - cropHeight) / 2;

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (circle) {
            canvas.drawOval(new RectF(0, 0, width, height), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, width, height), paint);
        return output;
    }
}
