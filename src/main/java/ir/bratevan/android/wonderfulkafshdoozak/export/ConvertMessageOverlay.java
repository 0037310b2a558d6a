/*
 * Shows progress while a conversion runs. hide() brings back the background, the three step
 * checkboxes and the cancel button. attach draws the base elements, two right-aligned message
 * lines and the progress indicator on top. destroy() updates the coin container through the base
 * and then hides the indicator.
 */
package ir.bratevan.android.wonderfulkafshdoozak.export;

import android.graphics.Color;
import android.graphics.Paint;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.progress.ProgressIndicator;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

import static ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement.*;

public class ConvertMessageOverlay extends OverlayScreen {
    private String message1, message2;
    private Paint paint;
    /**
     * The caller supplies this indicator; it is drawn on each attach and hidden on destroy, so its
     * visible lifetime follows this overlay.
     */
    private ProgressIndicator animation;

    protected ConvertMessageOverlay(Map<ExportElement, UiElement> elements, AppSession session, ProgressIndicator animation) {
        super(elements);
        message1 = session.game.getString(R.string.convert_message_1);
        message2 = session.game.getString(R.string.convert_message_2);
        this.paint = session.paints.getPaint();
        // Use a copy so the alignment, color and size set below stay off the shared
        // paint.
        paint = new Paint(paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Dimens.scale(32));

        this.animation = animation;
    }

    @Override
    public void attach(Canvas2 canvas) {
        super.attach(canvas);
        // Right-aligned, so each line ends at its x; the two ends differ by 3 scaled units and the
        // second line is 31 units lower.
        canvas.drawText(message1, Dimens.scale(667), Dimens.scale(137), paint);
        canvas.drawText(message2, Dimens.scale(670), Dimens.scale(168), paint);
        // Drawn last so it appears above the text and the elements.
        animation.draw(canvas);
    }

    @Override
    public void hide() {
        super.hide();
        getElement(ExportElement.BACKGROUND).setVisible(true);
        getElement(CHECKBOX_UPLOAD).setVisible(true);
        getElement(CHECKBOX_CONVERT).setVisible(true);
        getElement(CHECKBOX_DOWNLOAD).setVisible(true);
        getElement(CANCEL).setVisible(true);
    }

    @Override
    public void destroy() {
        super.destroy();
        animation.hide();
    }
}
