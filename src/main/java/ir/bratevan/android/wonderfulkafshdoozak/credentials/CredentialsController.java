/*
 * Chooses the credentials screen for a RegisterMode and, in edit mode, an EditField, building each
 * of the three screens on first request and reusing it afterwards. All screens receive the same
 * element map, paint and buffer objects. Every path through showScreen ends with hide then show on
 * the chosen screen, and draw only forwards to that screen's attach, so showScreen must run before
 * the first draw.
 */
package ir.bratevan.android.wonderfulkafshdoozak.credentials;

import android.graphics.Paint;

import ir.bratevan.android.wonderfulkafshdoozak.edit.mode.RegisterMode;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class CredentialsController  {

    private BaseScreen signupScreen;
    private BaseScreen editEmailScreen;
    private BaseScreen editPasswordScreen;
    private BaseScreen currentScreen;
    Map<ViewId,UiElement> screens;
    private Paint paint;
    /**
     * No screen gets a copy of these buffers; each one holds these same objects.
     */
    private StringBuffer titleText;
    private StringBuffer subtitleText;
    private StringBuffer passwordText;

    public CredentialsController(Map<ViewId, UiElement> screens, Paint paint, StringBuffer titleText, StringBuffer subtitleText, StringBuffer passwordText) {
        this.screens=screens;
        this.paint=paint;
        this.titleText=titleText;
        this.subtitleText=subtitleText;
        this.passwordText=passwordText;

    }


    public void showScreen(EditField editField, RegisterMode registerMode) {


        // SIGNUP_REGISTER and COMPLETE_BASIC_REGISTER share the signup screen; any other mode
        // matches no case here and re-shows the screen an earlier call chose.
        switch (registerMode){

            case SIGNUP_REGISTER:

                if(signupScreen ==null){
                    signupScreen =new SignupCredentialsScreen(screens,paint,titleText,subtitleText);
                }
                currentScreen= signupScreen;
                break;
            case EDIT:

                switch (editField) {
                    case EMAIL:
                        if (editEmailScreen == null) {
                            editEmailScreen = new EditEmailScreen(screens,paint,titleText,subtitleText);
                        }
                        currentScreen = editEmailScreen;

                        currentScreen.hide();
                        currentScreen.show();
                        return;
                    case PASSWORD:

                        if(editPasswordScreen ==null){
                            // The arguments shift here: subtitleText becomes this screen's title
                            // buffer and passwordText its subtitle buffer.
                            editPasswordScreen =new EditPasswordScreen(screens,paint,subtitleText,passwordText);
                        }
                        currentScreen=editPasswordScreen;

                        currentScreen.hide();
                        currentScreen.show();
                        return;
                    // EMAIL_PASSWORD lands here and keeps whichever screen an earlier call chose.
                    default:
                        currentScreen.hide();
                        currentScreen.show();
                        return;
                }
            case COMPLETE_BASIC_REGISTER:

                if(signupScreen ==null){
                    signupScreen =new SignupCredentialsScreen(screens,paint,titleText,subtitleText);
                }
                currentScreen= signupScreen;
                break;
        }


        currentScreen.hide();
        currentScreen.show();
    }
    public void draw(Canvas2 canvas){
      currentScreen.attach(canvas);
    }
}
