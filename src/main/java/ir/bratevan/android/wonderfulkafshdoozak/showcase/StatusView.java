package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ImageSprite;

import java.util.ArrayList;
import java.util.List;

/**
 * The showcase's loading state and the message shown in its place while the rows are not there:
 * downloading, an old app version (with its update button) or a connection error.
 */
public class StatusView {

    private static final String TAG = StatusView.class.getName();

    public enum State {
        DOWNLOADING, DOWNLOADED, OLD_VERSION, ERROR
    }

    private State state;
    private ImageSprite message;
    private final List<ImageSprite> buttons = new ArrayList<>();
    private float x, y;

    /**
     * A button that belongs to the message: it is visible only while a message is shown.
     */
    public void addButton(ImageSprite button) {
        buttons.add(button);
        button.setVisible(state != null && state != State.DOWNLOADED);
    }

    /**
     * Sets the state and loads its message image; DOWNLOADED has none.
     */
    public void setState(State state, AssetPath messageImage) {
        this.state = state;
        if (message != null) {
            message.release();
            message = null;
        }
        if (messageImage != null) {
            message = new ImageSprite(messageImage);
            try {
                message.onLayoutChange(AppSession.getInstance().game);
            } catch (Exception e) {
                Log.e(TAG, "could not load the status message " + state, e);
            }
            message.setPosition(x, y);
        }
        for (ImageSprite button : buttons) {
            button.setVisible(state != State.DOWNLOADED);
        }
    }

    public State getState() {
        return state;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        if (message != null) {
            message.setPosition(x, y);
        }
    }

    public int getWidth() {
        return message == null ? 0 : message.getWidth();
    }

    public void draw(Canvas2 canvas) {
        if (state != State.DOWNLOADED && message != null) {
            message.drawContent(canvas);
        }
    }
}
