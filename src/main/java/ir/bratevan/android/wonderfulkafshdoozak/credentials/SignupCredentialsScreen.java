/*
 * Signup credentials screen. setupElements makes every non-null element in the shared map visible,
 * PROGRESS included, binds only the email box to titleText and sets the email and password hints.
 * attach draws both buffers after the base screen's content.
 */
package ir.bratevan.android.wonderfulkafshdoozak.credentials;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.TextBox;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class SignupCredentialsScreen extends BaseScreen {

    Paint paint;
    StringBuffer titleText;
    StringBuffer subtitleText;

    protected SignupCredentialsScreen(Map<ViewId, UiElement> elements, Paint paint, StringBuffer titleText, StringBuffer subtitleText) {
        super(elements);
        this.paint=paint;
        this.titleText=titleText;
        this.subtitleText=subtitleText;
    }

    @Override
    public void attach(Canvas2 canvas) {

        super.attach(canvas);


        float x1 = Dimens.scale(500.0F)  ;
        float x2 = Dimens.scale(114.0F)  ;
        // y1 and y2 are the subtitle's x and y, placing it at (500, 230) against the title's (500,
        // 114), all scaled.
        float y1 = Dimens.scale(500.0F)  ;
        float y2 = Dimens.scale(230.0F)  ;

        canvas.drawText(titleText.toString(), x1, x2, paint);
        canvas.drawText(subtitleText.toString(), y1, y2, paint);

    }

    @Override
    protected void setupElements() {
        for(Map.Entry<ViewId,UiElement> element:elements.entrySet()){
            UiElement uiElement=element.getValue();
            // Null map values are skipped rather than dereferenced, so the loop reaches every
            // remaining entry.
            if(uiElement !=null) {
                uiElement.setVisible(true);
            }
        }
        TextBox emailTextBox=(TextBox)getElement(ViewId.EMAIL_TEXTBOX);
        TextBox passwordTextBox=(TextBox)getElement(ViewId.PASS_TEXTBOX);
        emailTextBox.setBuffer(titleText);
        emailTextBox.setText(EmailPasswordScreen.emailHint);
        passwordTextBox.setText(EmailPasswordScreen.passHint);
    }
}
