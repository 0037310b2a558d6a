/*
 * Shows a confirmation over the export screen asking whether to cancel a conversion. The shared
 * base hides the export controls, and this class brings back only the yes and no buttons. Each
 * attach draws the base elements and then two warning lines on top.
 */
package ir.bratevan.android.wonderfulkafshdoozak.export;

import android.graphics.Color;
import android.graphics.Paint;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

import static ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement.*;

public class CancelConvertOverlay extends OverlayScreen {

    private String line1, line2;
    private Paint paint = AppSession.getInstance().paints.getPaint();

    protected CancelConvertOverlay(Map<ExportElement, UiElement> elements) {
        super(elements);
        // Work on a copy so the changes below do not alter the shared paint.
        paint = new Paint(paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Dimens.scale(32));
        line1 = AppSession.getInstance().game.getString(R.string.cancel_convert_warning1);
        line2 = AppSession.getInstance().game.getString(R.string.cancel_convert_warning2);
    }

    @Override
    public void attach(Canvas2 canvas) {
        super.attach(canvas);
        // Both lines share one x because the paint is centre-aligned, and the second line sits 35
        // scaled units below the first.
        canvas.drawText(line1, Dimens.scale(490), Dimens.scale(185), paint);
        canvas.drawText(line2, Dimens.scale(490), Dimens.scale(220), paint);
    }

    @Override
    public void hide() {
        // super.hide() must run first because it hides YES and NO along with the rest; in the
        // other order they would stay hidden.
        super.hide();
        elements.get(YES).setVisible(true);
        elements.get(NO).setVisible(true);
    }

}
