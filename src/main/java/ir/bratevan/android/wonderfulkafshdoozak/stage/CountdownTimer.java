/*
 * Draws a five-minute countdown: a circle at the centre point that blinks once a second, a bar
 * along the top that grows with elapsed time, and the remaining time as mm:ss. Elapsed time grows
 * from the wall-clock gaps between draws. When it reaches 300 seconds, the timer hides itself and
 * calls its TimeoutListener.
 */
package ir.bratevan.android.wonderfulkafshdoozak.stage;

import android.graphics.Paint;

import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ClickableView;

public class CountdownTimer extends ClickableView {
    private long elapsedMillis;
    private float radius;
    private Paint blinkPaint;
    private TimeoutListener onTimeout;
    private Paint textPaint;
    private Paint barPaint;
    /**
     * The constructor sets 0 so the first draw starts the count from zero.
     */
    private long lastTick;

    public CountdownTimer(float centerX, float centerY, float radius) {
        this.lastTick = 0;
        this.x = centerX;
        this.y = centerY;
        this.radius = radius;
        initPaints();
    }

    private void initPaints() {
        blinkPaint = new Paint(1);
        blinkPaint.setAlpha(0);
        blinkPaint.setColor(-65536);
        barPaint = new Paint(blinkPaint);
        barPaint.setAlpha(255);
        textPaint = new Paint(1);
        textPaint.setColor(-65536);
        textPaint.setTextSize((float) Dimens.scale((float) 20));
    }

    public void setOnTimeout(TimeoutListener onTimeout) {
        this.onTimeout = onTimeout;
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        if (isVisible()) {
            long now = System.currentTimeMillis();
            // Time accrues only while shown and drawing. setVisible resets lastTick, so hidden
            // periods are not counted.
            if (lastTick == 0) {
                elapsedMillis = 0;
            } else {
                elapsedMillis += now - lastTick;
            }
            lastTick = now;
            // Even seconds show the circle and odd seconds hide it, so 0 to 999 ms is visible and
            // 1000 to 1999 ms is hidden.
            if ((elapsedMillis / 1000) % 2 == 0) {
                blinkPaint.setAlpha(255);
            } else {
                blinkPaint.setAlpha(0);
            }
            canvas.drawCircle(x, y, radius, blinkPaint);
            // For example, 61500 ms elapsed gives 61 s and 239 remaining, drawn as 03:59.
            long timeRemaining = 300L - (elapsedMillis / 1000);
            // Bar width is the elapsed ms divided by 300, reaching 1000 scaled units at 300000 ms;
            // 150000 ms gives 500.
            canvas.drawRect(0.0f, 0.0f, Dimens.scale(elapsedMillis / 300L), Dimens.scale(5), barPaint);
            canvas.drawText(String.format("%02d:%02d", new Object[]{Long.valueOf(timeRemaining / 60), Long.valueOf(timeRemaining % 60)}),
                    x + Dimens.scale(15), y + Dimens.scale(8), textPaint);
            // The timer hides before calling the listener. setOnTimeout must have been called by
            // then, since the call has no null check.
            if (timeRemaining <= 0) {
                setVisible(false);
                onTimeout.onTimeout();
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        lastTick = System.currentTimeMillis();
    }
}
