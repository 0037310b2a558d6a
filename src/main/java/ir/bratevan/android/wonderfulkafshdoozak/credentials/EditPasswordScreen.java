/*
 * Password editing screen. setupElements shows six of the seven elements (not PROGRESS). It gives
 * only the upper box a buffer and the old-password hint, while the lower box just gets the
 * new-password hint. attach draws subtitleText on the upper line and titleText below it, the
 * reverse of the email screen's order.
 */
package ir.bratevan.android.wonderfulkafshdoozak.credentials;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.TextBox;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class EditPasswordScreen extends BaseScreen {


    private Paint paint;
    private StringBuffer titleText;
    private StringBuffer subtitleText;

    /**
     * CredentialsController passes its subtitle buffer as titleText and its password buffer as
     * subtitleText.
     */
    protected EditPasswordScreen(Map<ViewId, UiElement> elements, Paint paint, StringBuffer titleText, StringBuffer subtitleText) {
        super(elements);
        this.paint=paint;
        this.titleText=titleText;
        this.subtitleText=subtitleText;
    }

    @Override
    public void attach(Canvas2 canvas){

        super.attach(canvas);


        float x1 = Dimens.scale(500.0F)  ;
        float x2 = Dimens.scale(114.0F)  ;
        float y1 = Dimens.scale(230.0F)  ;


        canvas.drawText(subtitleText.toString(), x1, x2, paint);
        canvas.drawText(titleText.toString(), x1, y1, paint);

    }

    @Override
    protected void setupElements() {
        TextBox emailTextBox=(TextBox)getElement(ViewId.EMAIL_TEXTBOX);
        TextBox passwordTextBox=(TextBox)getElement(ViewId.PASS_TEXTBOX);
        // The upper box writes into subtitleText, the same buffer attach draws at the scaled y of
        // 114.
        emailTextBox.setBuffer(subtitleText);
        emailTextBox.setText(EmailPasswordScreen.oldPassHint);
        passwordTextBox.setText(EmailPasswordScreen.newPassHint);
        getElement(ViewId.BACKGROUND).setVisible(true);
        getElement(ViewId.CANCEL_KEYBOARD).setVisible(true);
        getElement(ViewId.DONE).setVisible(true);
        emailTextBox.setVisible(true);
        passwordTextBox.setVisible(true);
        getElement(ViewId.BACK).setVisible(true);

    }
}
