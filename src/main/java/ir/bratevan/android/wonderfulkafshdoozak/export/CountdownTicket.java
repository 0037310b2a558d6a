/*
 * Draws a ticket that either shows its remaining count over a bitmap or, once the count drops
 * below one, a countdown until the next ticket. The constructor works out how much of the
 * countdown is left from the start and current times, and starts an Android CountDownTimer if any
 * time remains. Each tick splits the remaining time into fields that drawContent reads, and
 * onFinish notifies the listener. restart() takes one off the count and runs a full new countdown.
 * The bitmap is loaded on layout change and freed by release().
 */
package ir.bratevan.android.wonderfulkafshdoozak.export;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.CountDownTimer;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.stage.TimeoutListener;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.core.graphics.AssetManager2;

public class CountdownTicket  extends ClickableView implements Loadable {

    private Bitmap image;
    private String format, dayLabel, hourLabel;

    private int count;
    private long durationMillis, remainingMillis;
    private long seconds, minutes, hours, days;

    private Paint paint, labelPaint;

    private CountDownTimer timer;
    private TimeoutListener listener;

    private float touchX, touchY;
    private boolean useDefaultPosition;

    private final AssetPath assetLoader;

    public CountdownTicket(AssetPath assetLoader, int count, long durationMillis, long startTime, Paint paint, Paint labelPaint, long currentTime) {
        dayLabel = AppSession.getInstance().game.getString(R.string.event_ticket_day);
        hourLabel = AppSession.getInstance().game.getString(R.string.event_ticket_hour);
        useDefaultPosition = true;
        this.assetLoader = assetLoader;
        this.durationMillis = durationMillis;
        // time still left of the countdown that began at startTime
        remainingMillis = durationMillis - (currentTime - startTime);
        // Example: a 3,600,000 ms duration started 1,000,000 ms ago leaves 2,600,000 ms, so a
        // timer starts and count keeps its default 0, which isExpired() treats as expired; the
        // given count is stored only when no time is left.
        if (remainingMillis > 0)
            createTimer().start();
        else
            this.count = count;
        this.paint = paint;
        this.labelPaint = labelPaint;
        // The default pattern takes hours, minutes and seconds as three zero-padded two-digit
        // fields; setFormat() can replace it.
        format = "%02d:%02d\u064e:%02d\u064b";
    }


    private void drawCountdown(Canvas2 canvas) {
        // Under a day, hours is below 24 and the clock pattern is used; otherwise the days are
        // shown with the leftover hours, which are left out when zero. Example: 90,061 seconds
        // gives days 1 and hours 25, so 25 % 24 = 1 hour follows the day label.
        if (days < 1)
            canvas.drawText(String.format(format, hours, minutes, seconds),
                    getTouchX(), getTouchY(), labelPaint);
            else
            canvas.drawText(days + dayLabel + (hours % 24 != 0 ? (hours % 24) + hourLabel : ""),
                    getTouchX(), getTouchY(), labelPaint);

    }

    private CountDownTimer createTimer() {
        timer = new CountDownTimer(remainingMillis, 1000) {
                @Override
                public void onFinish() {
                    if (listener != null)
                        listener.onTimeout();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // split the remaining time into seconds, minutes, total hours and days
                    long seconds = millisUntilFinished / 1000;
                    CountdownTicket.this.seconds = seconds % 60;
                    CountdownTicket.this.minutes = seconds / 60 % 60;
                    // hours holds the total, not the hours within the day, which is why
                    // drawCountdown reduces it modulo 24.
                    CountdownTicket.this.hours = seconds / 3600;
                    CountdownTicket.this.days = hours / 24;
                }
            };

        return timer;
    }

    public void restart() {
        count--;
        remainingMillis = durationMillis;
        createTimer().start();
    }

    public void setTouchX(float touchX) {
        this.touchX = touchX;
        useDefaultPosition = false;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLayoutChange(AssetManager2 manager) throws Exception {
        // Loads only once; after release() nulls the image, the next layout change loads it again,
        // and width and height follow the bitmap's size.
        if (image == null) {
            image = ImageLoader.load(assetLoader, manager);
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        super.drawContent(canvas);
        if (visible) {
            // While expired, the countdown text is drawn instead of the bitmap and count.
            if (isExpired()) {
                drawCountdown(canvas);
            } else {
                canvas.drawBitmap(image, x, y);
                canvas.drawText(String.valueOf(count), x + Dimens.scale(15),
                        y + Dimens.scale(22), paint);
            }
        }
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public void release() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }

    public void setTouchY(float touchY) {
        useDefaultPosition = false;
        this.touchY = touchY;
    }

    @Override public boolean isEmpty() {
        return image == null;
    }

    public boolean isExpired() {
        return count < 1;
    }

    public float getTouchX() {
        return useDefaultPosition ? x : touchX;
    }

    public float getTouchY() {
        return useDefaultPosition ? y + Dimens.scale(15) : touchY;
    }
}
