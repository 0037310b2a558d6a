/*
 * Shows the message that a conversion has finished. hide() leaves only the share and back buttons
 * visible, and attach draws the shared export elements followed by one right-aligned white line of
 * text.
 */
package ir.bratevan.android.wonderfulkafshdoozak.export;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class ConvertFinishOverlay extends OverlayScreen {

    private String message;
    private Paint paint;

    protected ConvertFinishOverlay(Map<ExportElement, UiElement> elements, AppSession appSession) {
        super(elements);
        message = appSession.game.getString(R.string.convert_finish_message);
        this.paint = appSession.paints.getPaint();
        // The shared paint is replaced by a TextPaint copy, so the alignment, size and colour set
        // next apply only here.
        paint = new TextPaint(paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(Dimens.scale(32));
        paint.setColor(Color.WHITE);
    }

    @Override
    public void attach(Canvas2 canvas) {
        super.attach(canvas);
        // With right alignment the text ends at scaled x 755 rather than starting there.
        canvas.drawText(message, Dimens.scale(755), Dimens.scale(250), paint);
    }

    @Override
    public void hide() {
        super.hide();
        getElement(ExportElement.SHARE).setVisible(true);
        getElement(ExportElement.BACK).setVisible(true);
    }
}
