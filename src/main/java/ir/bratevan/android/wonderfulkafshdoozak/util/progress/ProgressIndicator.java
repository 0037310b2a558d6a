package ir.bratevan.android.wonderfulkafshdoozak.util.progress;

import android.graphics.Color;
import android.graphics.Paint;

import ir.bratevan.android.wonderfulkafshdoozak.chest.ChestScreen;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;

/**
 * The busy indicator of a screen: a ring of dots, centred on the screen, whose bright dot moves one
 * place every step. show()/hide() set whether it is shown; start()/stop() follow the screen's
 * resume and pause, and while stopped it is neither drawn nor updated but keeps its shown state.
 */
public class ProgressIndicator {

    private final AppSession session;
    private final int dots;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float size = Dimens.scale(80.0F);
    private long stepDuration = 100L;
    private boolean showing;
    private boolean started = true;
    private int head;
    private long lastStep;
    private ScreenId pendingScreen;

    /**
     * @param dots the number of dots on the ring
     */
    public ProgressIndicator(AppSession session, int dots) {
        this.session = session;
        this.dots = dots;
        paint.setColor(0xFF8B5A2B);
    }

    public void show() {
        if (!showing) {
            showing = true;
            head = 0;
            lastStep = System.currentTimeMillis();
        }
    }

    public void hide() {
        showing = false;
        pendingScreen = null;
    }

    public boolean isShowing() {
        return showing;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Shows the indicator until the sync in flight (AppSession.isReady) ends, then opens the
     * screen.
     */
    public void open(ScreenId screenId) {
        pendingScreen = screenId;
        show();
    }

    public void setColor(int a, int r, int g, int b) {
        paint.setColor(Color.argb(a, r, g, b));
    }

    /**
     * The diameter of the ring, in pixels.
     */
    public void setSize(float size) {
        this.size = size;
    }

    /**
     * Milliseconds the bright dot stays on one place.
     */
    public void setDuration(long stepDuration) {
        this.stepDuration = stepDuration;
    }

    public void update() {
        if (!started || !showing) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastStep >= stepDuration) {
            head = (head + (int) ((now - lastStep) / stepDuration)) % dots;
            lastStep = now;
        }
        if (pendingScreen != null && !AppSession.isReady) {
            ScreenId screenId = pendingScreen;
            hide();
            AbstractScreen screen = session.screens.get(screenId);
            if (screen == null && screenId == ScreenId.CHEST) {
                screen = new ChestScreen(session);
                session.registerScreen(screen);
            }
            if (screen != null) {
                session.game.setScreen(screen);
            }
        }
    }

    public void draw(Canvas2 canvas) {
        if (!started || !showing) {
            return;
        }
        float cx = Dimens.scale(Dimens.DESIGN_WIDTH / 2);
        float cy = Dimens.scale(Dimens.DESIGN_HEIGHT / 2);
        float radius = size / 2;
        float dotRadius = Math.max(2.0F, (float) (Math.PI * size / dots) / 4);
        int alpha = paint.getAlpha();
        for (int i = 0; i < dots; i++) {
            double angle = 2 * Math.PI * i / dots - Math.PI / 2;
            // The bright dot is the head; the dots behind it fade out.
            int behind = (head - i + dots) % dots;
            paint.setAlpha(alpha * (dots - behind) / dots);
            canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), dotRadius, paint);
        }
        paint.setAlpha(alpha);
    }
}
