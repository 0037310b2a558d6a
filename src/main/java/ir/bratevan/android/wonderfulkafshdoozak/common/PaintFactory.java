package ir.bratevan.android.wonderfulkafshdoozak.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.frameroid.util.Dimens;

/**
 * The shared base paints of the app's text, in the Persian font. Callers copy them with
 * new Paint(p) before changing size or colour.
 */
public class PaintFactory {

    private final Paint paint;
    private final Paint coinPaint;
    private final Paint noticePaint;

    public PaintFactory(Context context) {
        Typeface persian = Typeface.createFromAsset(context.getAssets(), FontType.KOODAK.getFont());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(persian);
        paint.setColor(Color.BLACK);
        paint.setTextSize(Dimens.scale(24.0F));

        coinPaint = new Paint(paint);
        coinPaint.setColor(0xFFFFD700);
        coinPaint.setTextSize(Dimens.scale(30.0F));
        coinPaint.setTextAlign(Paint.Align.CENTER);

        noticePaint = new Paint(paint);
        noticePaint.setColor(Color.WHITE);
        noticePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Black text of size 24 (design units).
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * Gold centred text of size 30, for coin counts.
     */
    public Paint getCoinPaint() {
        return coinPaint;
    }

    /**
     * White centred text, for notice banners.
     */
    public Paint getNoticePaint() {
        return noticePaint;
    }
}
