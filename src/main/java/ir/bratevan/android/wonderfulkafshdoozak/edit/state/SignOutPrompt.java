/*
 * Sign-out confirmation shown over the verified form: it keeps everything VerifiedFormState shows,
 * adds the overlay and the yes and no buttons, and draws a fill and a question above the form.
 */
package ir.bratevan.android.wonderfulkafshdoozak.edit.state;

import android.graphics.Color;
import android.graphics.Paint;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class SignOutPrompt extends VerifiedFormState {

    /**
     * Initialised before the constructor body runs, which then replaces it with a copy.
     */
    private Paint paint = AppSession.getInstance().paints.getPaint();
    private String text;

    protected SignOutPrompt(Map<FormElement, UiElement> sprites) {
        super(sprites);
        // Copies the shared paint before changing colour and size, so other users of
        // that paint keep its settings.
        paint = new Paint(paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Dimens.scale(45));
        text = AppSession.getInstance().game.getString(R.string.ask_signout);
    }

    @Override
    void configure() {
        super.configure();
        getSprite(FormElement.CANCELER).setVisible(true);
        getSprite(FormElement.YES).setVisible(true);
        getSprite(FormElement.NO).setVisible(true);
    }

    @Override
    protected void draw(Canvas2 canvas) {
        super.draw(canvas);
        // Drawn after the form and before YES, NO and the text, so those sit on top of the fill.
        canvas.drawColor(150, 0, 0, 0);
        getSprite(FormElement.YES).drawContent(canvas);
        getSprite(FormElement.NO).drawContent(canvas);
        // The question is read once from resources at construction and drawn at scaled 490,220.
        canvas.drawText(text,
                Dimens.scale(490),
                Dimens.scale(220),
                paint);
    }


}
