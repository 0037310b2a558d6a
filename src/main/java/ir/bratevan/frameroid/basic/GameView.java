package ir.bratevan.frameroid.basic;

import android.graphics.Canvas;
import android.view.View;

/**
 * Draws one game frame each time it is drawn, and asks for the next frame while running.
 */
class GameView extends View {
    private final AndroidGame game;
    private boolean running;

    GameView(AndroidGame game) {
        super(game);
        this.game = game;
    }

    void setRunning(boolean running) {
        this.running = running;
        if (running)
            postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        game.runFrame(canvas);
        if (running)
            postInvalidateOnAnimation();
    }
}
