/*
 * Success panel shown after an event cartoon uploads: it draws a background, a right-aligned
 * success message and the confirm, share and share-inviter buttons, taken from the map that
 * CartoonEventScreen filled. show places the buttons at fixed positions, configureButtons makes
 * them and the canceler visible, and attach draws them after the base panel draws.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screen.event.cartoon;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.ui.button.ButtonPanel;
import ir.bratevan.android.wonderfulkafshdoozak.util.ui.button.CartoonSelectScreen;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class CartoonShareScreen extends ButtonPanel {

    private final String successMessage;
    private Paint paint;

    protected CartoonShareScreen(Map<CartoonSelectScreen.ButtonKey, UiElement> buttons) {
        super(buttons);
        successMessage = AppSession.getInstance().game.getString(R.string.event_upload_successful_screen_message);
        paint = AppSession.getInstance().paints.getPaint();
        // Copying into a new TextPaint keeps the alignment, size and colour changes off the shared
        // app paint.
        paint = new TextPaint(paint);
        // With right alignment, the scaled x used in attach marks where the message ends.
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(Dimens.scale(32.0F));
        paint.setColor(Color.WHITE);
    }

    @Override
    public void show() {
        super.show();
        ButtonFactory.place(getButton(CartoonEventScreen.ButtonId.CONFIRM), 465, 484);
        ButtonFactory.place(getButton(CartoonEventScreen.ButtonId.SHARE), 461, 350);
        ButtonFactory.place(getButton(CartoonEventScreen.ButtonId.SHARE_INVITER), 148, 263);
    }

    @Override
    public void attach(Canvas2 paint) {
        super.attach(paint);
        // Drawn in order, so the background goes first and the share buttons come last, on top of
        // the message.
        getButton(CartoonEventScreen.ButtonId.BACKGROUND).drawContent(paint);
        getButton(CartoonEventScreen.ButtonId.CONFIRM).drawContent(paint);
        paint.drawText(successMessage, Dimens.scale(735.0F), Dimens.scale(165.0F), this.paint);
        getButton(CartoonEventScreen.ButtonId.SHARE_INVITER).drawContent(paint);
        getButton(CartoonEventScreen.ButtonId.SHARE).drawContent(paint);
    }

    @Override
    protected void configureButtons() {
        getButton(CartoonEventScreen.ButtonId.BACKGROUND).setVisible(true);
        getButton(CartoonSelectScreen.ButtonId.CANCELER).setVisible(true);
        getButton(CartoonEventScreen.ButtonId.CONFIRM).setVisible(true);
        getButton(CartoonEventScreen.ButtonId.SHARE).setVisible(true);
        getButton(CartoonEventScreen.ButtonId.SHARE_INVITER).setVisible(true);
    }

}
