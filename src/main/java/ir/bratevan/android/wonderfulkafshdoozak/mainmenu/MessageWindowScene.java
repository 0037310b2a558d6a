/*
 * Shows a message window over the main menu. attach draws the shared menu layer, fills the canvas,
 * then draws the window, its confirm button, the text given to setMessage, and last the coin
 * container. updateVisibility adds the window, the confirm button and CANCELER to the base set.
 */
package ir.bratevan.android.wonderfulkafshdoozak.mainmenu;

import android.graphics.Paint;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class MessageWindowScene extends RewardScene {

    private String message;
    private Paint paint;

    protected MessageWindowScene(Map<SceneElement, UiElement> elements) {
        super(elements);
        // Uses the Android Paint copy constructor, so the centre alignment and size set below
        // apply only to this scene and leave the session's shared paint unchanged.
        paint = new Paint(AppSession.getInstance().paints.getPaint());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Dimens.scale(30.0F));
    }

    // Draws each "###"-separated line of the message centred inside the message window.
    private void drawMessage(Canvas2 c, String message) {
        if (this.message != null) {
            final String[] lines = message.split("###");
            float x = Dimens.scale(500.0F);
            float y = getElement(SceneElement.MESSAGE_WIN).getY() + Dimens.scale(160.0F);

            for (int i = 0; i < lines.length; i++) {
                c.drawText(lines[i], x, y + paint.getTextSize() * i * 2, paint);
            }
        }
    }

    @Override
    public void attach(Canvas2 r) {
        super.attach(r);

        r.drawColor(150, 0, 0, 0);
        getElement(SceneElement.MESSAGE_WIN).drawContent(r);
        getElement(SceneElement.CONFIRM_MSG).drawContent(r);

        drawMessage(r, message);

        getElement(SceneElement.COIN_CONTAINER).drawContent(r);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();

        getElement(SceneElement.MESSAGE_WIN).setVisible(true);
        getElement(SceneElement.CONFIRM_MSG).setVisible(true);
        getElement(SceneElement.CANCELER).setVisible(true);
    }
}
