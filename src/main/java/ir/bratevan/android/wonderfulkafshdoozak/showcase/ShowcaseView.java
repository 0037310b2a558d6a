/*
 * Draws one clickable showcase card: either a placeholder background with a looping movie or, in
 * cartoon mode, the cartoon's own frame. Over that come a bottom strip, the truncated title and
 * user name, view and like count labels, a row of badges and an optional verifier overlay.
 * Placeholder images are static fields of ShowcaseImages shared by every card, while the frame
 * belongs to the card: onLayoutChange loads it, release recycles it, and isEmpty reports the
 * recycled state. setStatus and setVerification edit the badge list and the verifier state that
 * drawContent renders. Touches go to the verifier while it awaits unverification and to the normal
 * click handling otherwise.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.TextDrawable;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.util.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

public class ShowcaseView extends ClickableView implements Loadable {

    /**
     * Set outside this class and shared by all cards; drawing skips any that are still null.
     */
    public static class ShowcaseImages {
        public static Bitmap bottomLarge;
        public static Bitmap bottomSmall;
        public static Bitmap backgroundLarge;
        public static Bitmap backgroundSmall;
        public static Bitmap decorOne;
        public static Bitmap decorTwo;
        public static Bitmap decorThree;
        public static Bitmap decorFour;
        public static Bitmap decorFive;
        public static Bitmap decorSix;
        public static Movie movie;
    }

    /**
     * Outcome of onClick(float, float), which also returns null for a tap outside both the
     * verifier and the card.
     */
    public static enum ClickResult {
        CARTOON,
        USER_UNVERIFIED
    }

    public static final String TAG = ShowcaseScreen.class.getName();
    private static final float strokeWidth = Dimens.scale(0.5f);

    private CartoonHolder cartoon;
    private boolean small;
    private boolean cartoonMode;
    private int width;
    private int height;
    /**
     * True after release has recycled a loaded frame, and false again once onLayoutChange loads a
     * new one; isEmpty returns it.
     */
    private boolean recycled;

    /**
     * Zero means the movie clock has not started; drawMovie sets it on the first draw.
     */
    private long startTime = 0;
    private Bitmap frame;
    private Paint titlePaint;
    private Paint subtitlePaint;
    private Paint textPaint;
    private Paint likePaint;
    /**
     * drawContent caps the user name with maxTitleLength and the title with maxNameLength.
     */
    private int maxTitleLength;
    private int maxNameLength;
    private TextDrawable nameLabel;
    private TextDrawable likeLabel;

    /**
     * Badges in draw order: index 0 sits rightmost and each later index one slot further left.
     */
    private List<BadgeType> selections;
    private ShowcaseVerifier verifier;
    private ShowcaseListener listener;

    public ShowcaseView(CartoonHolder cartoon, boolean small) {
        this.cartoon = cartoon;
        // Small cards are 224 by 134 scaled units and large ones 280 by 168; both this class's
        // fields and the parent's are set.
        width = small ? (int) Dimens.scale(224) : (int) Dimens.scale(280);
        height = small ? (int) Dimens.scale(134) : (int) Dimens.scale(168);
        super.width = width;
        super.height = height;
        this.small = small;

        selections = new ArrayList<>();

        // Paints must exist before the labels below are built, since the labels take textPaint and
        // likePaint.
        initPaints();

        // A small card fits 18 title characters and a large one 22; the user name limit is 22 for
        // both.
        maxNameLength = small ? 18 : 22;
        maxTitleLength = 22;
        nameLabel = new TextDrawable(AppSession.getInstance().dbHelper.getAsset("showcase_view"), "", textPaint);
        nameLabel.setOffset(small ? Dimens.scale(18) : Dimens.scale(20), Dimens.scale(11));
        likeLabel = new TextDrawable(AppSession.getInstance().dbHelper.getAsset("showcase_like"), "", likePaint);
        likeLabel.setOffset(small ? Dimens.scale(18) : Dimens.scale(20), Dimens.scale(11));
        verifier = new ShowcaseVerifier(small);
    }

    public ShowcaseListener getListener() {
        return listener;
    }

    /**
     * With remove true the type moves to index 0 without duplicates, e.g. [TOP, SELECTED] with
     * SELECTED gives [SELECTED, TOP]; with false it is only taken out if present.
     */
    private void updateSelection(BadgeType type, Boolean remove) {
        boolean containsSlc = this.selections.contains(type);
        if (remove) {
            if (containsSlc) {
                this.selections.remove(type);
            }
            this.selections.add(0, type);
        } else {
            if(containsSlc){
                this.selections.remove(type);
            }
        }
    }

    /**
     * The clock starts on the first draw, and the movie loops on elapsed time modulo its duration.
     * For example, a 2000 ms movie 4500 ms after the first draw shows the frame at 500 ms. A zero
     * duration stays at the frame at 0 ms.
     */
    private void drawMovie(Canvas2 canvas) {
        long time = SystemClock.uptimeMillis();
        if (startTime == 0)
            startTime = time;
        if (ShowcaseImages.movie != null) {
            long duration = ShowcaseImages.movie.duration();
            long currentTime = duration > 0 ? (time - startTime) % duration : 0;
            ShowcaseImages.movie.setTime((int) currentTime);
            // The movie sits at (65, 20) scaled units from the card's corner on small cards and at
            // (105, 50) on large ones.
            if (small) {
                float left = this.x + Dimens.scale(65f);
                float top = this.y + Dimens.scale(20f);
                canvas.draw(ShowcaseImages.movie, left, top, strokeWidth);
            } else {
                float left = this.x + Dimens.scale(105f);
                float top = this.y + Dimens.scale(50f);
                canvas.draw(ShowcaseImages.movie, left, top, strokeWidth);
            }
        }
    }

    /**
     * Title and subtitle paints align right, so the x values used in drawContent mark where their
     * text ends; likePaint starts as a copy of textPaint.
     */
    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setColor(0xFF333333);
        titlePaint.setAlpha(255);
        titlePaint.setTextSize(small ? Dimens.scale(20) : Dimens.scale(20));
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setAntiAlias(true);

        subtitlePaint = new Paint();
        subtitlePaint.setColor(0xFF777777);
        subtitlePaint.setAlpha(255);
        subtitlePaint.setTextSize(small ? Dimens.scale(15) : Dimens.scale(18));
        subtitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        subtitlePaint.setTextAlign(Paint.Align.RIGHT);
        subtitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        subtitlePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(0xFF777777);
        textPaint.setAlpha(255);
        textPaint.setTextSize(Dimens.scale(18));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.createFromAsset(AppSession.getInstance().game.getAssets(), FontType.KOODAK.getFont()));

        likePaint = new Paint(textPaint);
    }

    public void setListener(ShowcaseListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the move only while the verifier awaits unverification and the point lies strictly
     * inside its bounds, so a point on the edge is ignored.
     */
    @Override
    public void onMove(float newX, float newY) {
        if(verifier.getState() == ShowcaseVerifier.VerifierState.UNVERIFY && newX > verifier.getLeft() && newX < verifier.getLeft() + verifier.getWidth() &&
                newY > verifier.getTop() && newY < verifier.getTop() + verifier.getHeight()){
                    verifier.move(newX, newY);
        }
    }

    /**
     * For VERIFIED, null resets through setVerification(null); true puts VERIFIED in front and
     * drops ADMIN_UNVERIFIED; false drops VERIFIED and the three selection badges and puts
     * ADMIN_UNVERIFIED in front. Other types go straight to updateSelection.
     */
    public void setStatus(BadgeType badgeType, Boolean remove) {
        switch (badgeType) {
            case VERIFIED:
                if (remove == null) {
                    setVerification(null);
                } else {
                    verifier.setEnabled(false);

                    if (remove) {
                        updateSelection(BadgeType.VERIFIED, true);
                        updateSelection(BadgeType.ADMIN_UNVERIFIED, false);
                    } else {
                        updateSelection(BadgeType.VERIFIED, false);
                        updateSelection(BadgeType.ADMIN_UNVERIFIED, true);
                        updateSelection(BadgeType.CANDIDATE_SELECTION, false);
                        updateSelection(BadgeType.TOP, false);
                        updateSelection(BadgeType.SELECTED, false);
                    }
                }
                break;
            default:
                updateSelection(badgeType, remove);
        }
    }

    public void setCartoon(CartoonHolder newCartoon) {
        this.cartoon = newCartoon;
    }

    /**
     * Loads the frame only in cartoon mode and only when none is held, so later layout passes
     * reuse it. After release nulls the frame, the next pass loads it again at the card's width
     * and height and clears recycled.
     */
    @Override
    public void onLayoutChange(AssetManager2 assets) throws Exception {
        if (cartoonMode && frame == null) {
            frame = ImageLoader.load(cartoon.getFile(), assets, width, height);
            recycled = false;
        }
        nameLabel.onLayoutChange(assets);
        likeLabel.onLayoutChange(assets);
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        // Layers are drawn bottom up: image, bottom strip, text, labels, badges and finally the
        // verifier, which therefore covers everything else.
        super.drawContent(canvas);

        if (!cartoonMode) {
            if (small) {
                if (ShowcaseImages.backgroundSmall != null) {
                    canvas.drawBitmap(ShowcaseImages.backgroundSmall, this.x, this.y);
                }
            } else {
                if (ShowcaseImages.backgroundLarge != null) {
                    canvas.drawBitmap(ShowcaseImages.backgroundLarge, this.x, this.y);
                }
            }
            drawMovie(canvas);
        } else {
            if (frame != null)
                canvas.drawBitmap(frame, this.x, this.y);
        }

        // A recycled strip is skipped, since drawing a recycled Android bitmap throws.
        if (small) {
            if (ShowcaseImages.bottomSmall != null && !ShowcaseImages.bottomSmall.isRecycled())
                canvas.drawBitmap(ShowcaseImages.bottomSmall, this.x, this.y);
        } else {
            if (ShowcaseImages.bottomLarge != null && !ShowcaseImages.bottomLarge.isRecycled())
                canvas.drawBitmap(ShowcaseImages.bottomLarge, this.x, this.y);
        }

        String title = cartoon.getModel().getTitle();
        String name = cartoon.getModel().getUserName();
        // A title longer than the limit keeps the limit minus 3 characters plus "...": a
        // 30-character title on a small card shows 15 characters and the dots, 18 in all.
        if (title.length() <= maxNameLength) {
            float x = this.x + (small ? Dimens.scale(217) : Dimens.scale(270));
            float y = (small ? Dimens.scale(160) : Dimens.scale(200)) + this.y;
            float z = this.x + x + this.y + y + 1;
            canvas.drawText(title, x, y, titlePaint);
        } else {
            float x = this.x + (small ? Dimens.scale(217) : Dimens.scale(270));
            float y = (small ? Dimens.scale(160) : Dimens.scale(200)) + this.y;
            float z = this.x + x + this.y + y + 1;
            canvas.drawText(title.substring(0, maxNameLength - 3) + "...", x, y, titlePaint);
        }

        // The same rule applies to the user name with a limit of 22: a 25-character name shows 19
        // characters plus "...".
        if (name.length() <= maxTitleLength) {
            float x = this.x + (small ? Dimens.scale(217) : Dimens.scale(270));
            float y = (small ? Dimens.scale(180) : Dimens.scale(224)) + this.y;
            float z = this.x + x + this.y + y + 1;
            canvas.drawText(name, x, y, subtitlePaint);
        } else {
            float x = this.x + (small ? Dimens.scale(217) : Dimens.scale(270));
            float y = (small ? Dimens.scale(180) : Dimens.scale(224)) + this.y;
            float z = this.x + x + this.y + y + 1;
            canvas.drawText(name.substring(0, maxTitleLength - 3) + "...", x, y, subtitlePaint);
        }

        // Both count labels sit 15 scaled units in from the card's x, with the view count below
        // the like count: at 170 and 146 on small cards, 214 and 184 on large ones.
        float nameLblX = Dimens.scale(15) + this.x;
        float nameLblY = (small ? Dimens.scale(170) : Dimens.scale(214)) + this.y;
        nameLabel.setPosition(nameLblX, nameLblY);
        nameLabel.drawContent(canvas);

        float likeLblX = Dimens.scale(15) + this.x;
        float likeLblY = (small ? Dimens.scale(146) : Dimens.scale(184)) + this.y;
        likeLabel.setPosition(likeLblX, likeLblY);
        likeLabel.drawContent(canvas);

        // badges are laid out from right to left above the frame
        if (!selections.isEmpty()) {
            for (int i = 0; i < selections.size(); i++) {
                // Walking i upward visits indexes from last to 0, so index 0 is drawn last. Each
                // index moves 33 scaled units left: three badges on a large card start at 253, 220
                // and 187 from the card's x.
                int index = selections.size() - 1 - i;
                float x = (small ? Dimens.scale(204) : Dimens.scale(253)) + this.x - index * Dimens.scale(33);
                float y = this.y - (small ? Dimens.scale(22) : Dimens.scale(15));
                canvas.drawBitmap(selections.get(index).getBitmap(), x, y);
            }
        }

        // The verifier's position follows the card on every draw.
        if (verifier.getState() != ShowcaseVerifier.VerifierState.NONE) {
            verifier.setPosition(this.x, this.y);
            verifier.draw(canvas);
        }
    }

    /**
     * null and false both clear every badge before handing the value to the verifier; true leaves
     * the badges as they are.
     */
    public void setVerification(Boolean verified) {
        if (verified == null) {
            selections.removeAll(selections);
            verifier.setVerified(null);
        } else if (!verified) {
            selections.removeAll(selections);
            verifier.setVerified(false);
        } else {
            verifier.setVerified(true);
        }
    }

    /**
     * A null count keeps the current text, which starts empty.
     */
    public void setViewCount(Long viewCount) {
        if (viewCount != null)
            nameLabel.setText(viewCount.toString());
    }

    /**
     * While the verifier awaits unverification, it takes every touch and is told whether the touch
     * fell strictly inside its bounds; the parent's click handling then does not run.
     */
    @Override
    public void onClick(boolean isDown, float touchX, float touchY) {
        if (verifier.getState() == ShowcaseVerifier.VerifierState.UNVERIFY) {
            if(touchX > verifier.getLeft() && touchX < verifier.getLeft() + verifier.getWidth() &&
                    touchY > verifier.getTop() && touchY < verifier.getTop() + verifier.getHeight())
                verifier.click(true, touchX, touchY);
            else
                verifier.click(false, touchX, touchY);
        }else{
            super.onClick(isDown, touchX, touchY);
        }
    }

    /**
     * Plays the click sound on every call. Only the UNVERIFY state can give anything but CARTOON:
     * a tap inside the verifier gives USER_UNVERIFIED, a tap elsewhere in the card gives CARTOON,
     * and a tap outside both gives null.
     */
    public ClickResult onClick(float x, float y) {
        SoundPlayer.getInstance().play(SoundPlayer.SoundEffect.CLICK_DEFAULT);
        switch (verifier.getState()) {
            case NONE:
                return ClickResult.CARTOON;
            case UNVERIFY:
                if (x > verifier.getLeft() && x < verifier.getLeft() + verifier.getWidth() &&
                        y > verifier.getTop() && y < verifier.getTop() + verifier.getHeight()) {
                    verifier.click(true, x, y);
                    return ClickResult.USER_UNVERIFIED;
                } else if (x > this.x && x < this.x + super.width && y > this.y && y < this.y + super.height) {
                    verifier.click(false, x, y);
                    return ClickResult.CARTOON;
                } else {
                    verifier.click(false, x, y);
                    return null;
                }
            default:
                return ClickResult.CARTOON;
        }
    }

    @Override
    public void release() {
        // Nothing happens to the frame until one is loaded. The labels are released on every
        // call.
        if (frame != null) {
            frame.recycle();
            frame = null;
            recycled = true;
        }
        nameLabel.release();
        likeLabel.release();
    }

    /**
     * Like setViewCount, a null count keeps the current text.
     */
    public void setLikeCount(Long likeCount) {
        if (likeCount != null)
            likeLabel.setText(likeCount.toString());
    }

    /**
     * Read at the next layout pass, which loads the frame, and at the next draw; switching it off
     * keeps any loaded frame but no longer draws it.
     */
    public void setCartoonMode(boolean cartoonMode) {
        this.cartoonMode = cartoonMode;
    }

    /**
     * Reports true only after a loaded frame was recycled; a card that never loaded one reports
     * false.
     */
    @Override
    public boolean isEmpty() {
        return recycled;
    }

    public boolean isCartoonMode() {
        return cartoonMode;
    }

    public CartoonHolder getCartoon() {
        return cartoon;
    }

    /**
     * The scaled card width set in the constructor: 224 units for small cards, 280 for large.
     */
    public int getWidth() {
        return width;
    }
}
