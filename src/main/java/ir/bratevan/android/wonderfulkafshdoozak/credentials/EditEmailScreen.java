/*
 * Email editing screen. setupElements turns on six of the seven ViewId elements, leaving PROGRESS
 * untouched, and hands the title and subtitle buffers to the email and password boxes along with
 * their hints. attach draws the base screen's content first and then both buffers as text.
 */
package ir.bratevan.android.wonderfulkafshdoozak.credentials;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.TextBox;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class EditEmailScreen extends BaseScreen {


    private Paint paint;
    private StringBuffer titleText;
    private StringBuffer subtitleText;

    protected EditEmailScreen(Map<ViewId, UiElement> elements, Paint paint, StringBuffer titleText, StringBuffer subtitleText) {
        super(elements);
        this.paint=paint;
        this.titleText=titleText;
        this.subtitleText=subtitleText;
    }

    @Override
    public void attach(Canvas2 canvas){

        super.attach(canvas);

        // Both strings use the scaled x position 500. Despite the names, x2 and y1 are vertical
        // positions: 114 for the title and 230 for the subtitle.
        float x1 = Dimens.scale(500.0F)  ;
        float x2 = Dimens.scale(114.0F)  ;
        float y1 = Dimens.scale(230.0F)  ;


        canvas.drawText(titleText.toString(), x1, x2, paint);
        canvas.drawText(subtitleText.toString(), x1, y1, paint);

    }

    @Override
    protected void setupElements() {
        getElement(ViewId.BACKGROUND).setVisible(true);
        getElement(ViewId.BACK).setVisible(true);
        getElement(ViewId.EMAIL_TEXTBOX).setVisible(true);
        getElement(ViewId.DONE).setVisible(true);
        getElement(ViewId.CANCEL_KEYBOARD).setVisible(true);
        getElement(ViewId.PASS_TEXTBOX).setVisible(true);
        // Both casts assume the shared map holds TextBox instances under the two text-box ids.
        TextBox emailTextBox=(TextBox)getElement(ViewId.EMAIL_TEXTBOX);
        TextBox passwordTextBox=(TextBox)getElement(ViewId.PASS_TEXTBOX);
        // The email box gets the same titleText object that attach draws at the upper line.
        emailTextBox.setBuffer(titleText);
        passwordTextBox.setBuffer(subtitleText);
        emailTextBox.setText(EmailPasswordScreen.emailHint);
        passwordTextBox.setText(EmailPasswordScreen.newPassHint);

    }
}
