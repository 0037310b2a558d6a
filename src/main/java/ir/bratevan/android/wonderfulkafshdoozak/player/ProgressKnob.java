package ir.bratevan.android.wonderfulkafshdoozak.player;

import ir.bratevan.android.wonderfulkafshdoozak.util.animation.Player;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ImageSprite;

/**
 * The seek bar of the players: a line with the knob image on it at the player's progress. A press
 * on the line puts the knob under the pointer, dragging moves it along the line, and the release
 * seeks the player to the knob's place. setPosition places the left end of the line while the
 * knob is not dragged; during a drag the touch container moves the knob through it.
 */
public class ProgressKnob extends ImageSprite {

    private static final int PLAYED_COLOR = 0xFFBF1E2E;
    private static final int REST_COLOR = 0x80FFFFFF;

    private final float trackWidth;
    private final float lineHeight;
    private final float screenWidth;
    private final Player controller;
    private float trackX;
    private float trackY;
    /**
     * Percentage of the line left of the knob, from 0 to 100.
     */
    private float progress;
    private boolean dragging;

    /**
     * @param trackWidth  length of the line in pixels
     * @param lineHeight  thickness of the line in pixels
     * @param screenWidth width of the screen in pixels; the knob image is kept inside it
     * @param controller  the player followed and sought
     */
    public ProgressKnob(AssetPath image, float trackWidth, float lineHeight, float screenWidth,
                        Player controller) {
        super(image);
        this.trackWidth = trackWidth;
        this.lineHeight = lineHeight;
        this.screenWidth = screenWidth;
        this.controller = controller;
        this.touchable = true;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Moves the knob to the player's progress, unless it is being dragged.
     */
    public void update() {
        if (!dragging) {
            progress = Math.max(0, Math.min(100, controller.getProgress()));
            layout();
        }
    }

    private float knobCenter() {
        return trackX + trackWidth * progress / 100;
    }

    private void layout() {
        x = Math.max(0, Math.min(knobCenter() - width / 2, screenWidth - width));
        y = trackY + lineHeight / 2 - height / 2;
    }

    /**
     * Takes the knob's left edge and sets the progress from the knob's centre, kept on the line.
     */
    private void moveKnob(float left) {
        float center = Math.max(trackX, Math.min(trackX + trackWidth, left + width / 2));
        progress = (center - trackX) * 100 / trackWidth;
        layout();
    }

    @Override
    public void setPosition(float x, float y) {
        if (dragging) {
            moveKnob(x);
        } else {
            trackX = x;
            trackY = y;
            layout();
        }
    }

    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        super.onLayoutChange(assetManager);
        // The knob's size is known only now.
        layout();
    }

    /**
     * The whole line is touchable, as high as the knob and half a knob wider at each end.
     */
    @Override
    public boolean contains(float px, float py) {
        return py >= y && py < y + height
                && px >= trackX - width / 2 && px < trackX + trackWidth + width / 2;
    }

    @Override
    public void onClick(boolean down, float px, float py) {
        super.onClick(down, px, py);
        if (down) {
            dragging = true;
            moveKnob(px - width / 2);
        } else if (dragging) {
            dragging = false;
            controller.seek(progress);
        }
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        if (!visible) {
            return;
        }
        canvas.fillRect(trackX, trackY, trackWidth, lineHeight, REST_COLOR);
        canvas.fillRect(trackX, trackY, knobCenter() - trackX, lineHeight, PLAYED_COLOR);
        super.drawContent(canvas);
    }
}
