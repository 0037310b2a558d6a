/*
 * Shows the terms of service as a scrollable text list on a framed page image. The constructor
 * lays out the list from resource strings, using a private right-aligned black copy of the shared
 * paint. Each update forwards touch moves within the list's visible band to a touch container
 * holding the list, then clamps the list's y and refreshes its line positions. The page image is
 * loaded lazily in onLayoutChange and freed in release, and isEmpty reports whether it is
 * currently loaded.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.terms;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;

public class TermsScreen extends ClickableView implements Loadable {

    public static final float DIALOG_WIDTH = Dimens.scale(728);
    public static final float TEXT_SIZE = Dimens.scale(22);
    private TermsList termsList;
    private float listTop;
    private float listLeft;
    private float textRight;
    private Paint paint;
    private Bitmap pageImage;
    private AppSession app;
    private TouchOffsetContainer<Clickable> clickSignal;


    public TermsScreen(AppSession app, float x, float y) {
        this.app = app;
        this.x = x;
        this.y = y;

        layoutTerms(app);
    }

    private void layoutTerms(AppSession app) {
        // All positions are offsets from the screen's own x and y, which the constructor sets
        // before this call.
        this.listTop = y + Dimens.scale(55);
        this.listLeft = x + Dimens.scale(195);
        this.textRight = x + Dimens.scale(640);

        // lines outside this vertical range are not drawn
        float termsMinY = listTop - Dimens.scale(10);
        float termsMaxY = listTop + Dimens.scale(395);


        paint = app.paints.getPaint();
        // Copies the shared paint so the black, right-aligned settings below do not
        // change it for other users of that paint.
        paint = new Paint(paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);

        // The terms text comes from a string-array resource, with one array entry per drawn line.
        String[] termsString = app.game.getApplicationContext().getApplicationContext().getApplicationContext().getResources().getStringArray(R.array.terms_of_service);

        // Text is right-aligned, so each line ends at textRight while the box starts at listLeft.
        termsList = new TermsList(listLeft, listTop, DIALOG_WIDTH, termsString, paint, textRight, termsMinY, termsMaxY);

        clickSignal = new TouchOffsetContainer<>();
        clickSignal.add(termsList);

    }

    public void update() {
        Input input = app.game.getInput();
        float touchY = input.getY(0);
        // Touches outside the list's drawn band are ignored, so moves elsewhere on the page do not
        // reach the list.
        if (touchY > termsList.getTop() && touchY < termsList.getBottom()) {
            clickSignal.onTouchMove(input);
        }

        // x is reset on every update, so horizontal drags cannot shift the list.
        termsList.setX(listLeft);

        // keep the scrolled list within its visible area
        if (termsList.getY() > listTop) {
            termsList.setY(listTop);
        }
        // Lowest allowed list top. Example: with y 0 and a list 540dp tall, the limit is
        // -200dp, so the last line stops near 340dp.
        float termsListLimit = getY() + Dimens.scale(340) - termsList.getHeight();
        if (termsList.getY() < termsListLimit) {
            termsList.setY(termsListLimit);
        }

        // This must come after clamping, so the cached line positions match the final y of this
        // frame.
        termsList.updateLines();

    }

    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        // The image loads only once; its size becomes this view's width and height, and after
        // release sets it back to null the next layout change loads it again.
        if (pageImage == null) {
            pageImage = ImageLoader.load(app.dbHelper.getAsset(TermsElement.WINDOW.getName()), assetManager);
            width = pageImage.getWidth();
            height = pageImage.getHeight();
        }
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        if (visible) {
            // The page is painted in three layers: the white fill first, then the text, then the
            // frame image drawn last on top of both.
            canvas.fillRect(x + Dimens.scale(20), y + Dimens.scale(53), Dimens.scale(732), Dimens.scale(305), Color.WHITE);
            termsList.drawContent(canvas);
            canvas.drawBitmap(pageImage, x, y);
        }
    }

    @Override
    public void release() {
        if (pageImage != null) {
            pageImage.recycle();
            // Clearing the reference after recycling makes isEmpty true and lets onLayoutChange
            // reload the image.
            pageImage = null;
        }
    }

    @Override
    public boolean isEmpty() {
        return pageImage == null;
    }

    public TouchOffsetContainer<Clickable> getClickSignal() {
        return clickSignal;
    }


    /**
     * Each constant holds an asset name that is looked up through the session's database helper,
     * as WINDOW is for the page image.
     */
    enum TermsElement {
        WINDOW("terms_window"),
        AGREE("btn_agree"),
        DISAGREE("auth1_btn_no");

        String name;

        TermsElement(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

}
