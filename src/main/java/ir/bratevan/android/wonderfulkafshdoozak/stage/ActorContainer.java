/*
 * Shows the session's characters as slot clones over a background and lets a tap on a slot take
 * that character back. onLayoutChange loads the background once and calls initActors, which pairs
 * each non-null entry of gameState.syncer.characters with a clone placed in the matching slot. The
 * static actorX and actorY arrays keep each character's last free position across instances, with
 * -200 marking an unset entry. returnActor removes the character from actorPool, saves its
 * position, clears the syncer entry and sends the slot clone into pendingActors, which drawContent
 * moves upward until the clone is released.
 */
package ir.bratevan.android.wonderfulkafshdoozak.stage;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation2.DummyActor;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.TouchDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A 5×2 grid of ten slots showing clones of session.syncer.characters at matching indexes. Pressing
 * and releasing over the same slot returns that actor.
 */
public class ActorContainer extends ClickableView implements TouchListener, Loadable {
    private static final String TAG = ActorContainer.class.getName();
    /**
     * Shared by all instances. Java starts these at 0, so the constructor fills them from the slot
     * layout only after resetPositions has run.
     */
    public static final float[] actorX = new float[10];
    public static final float[] actorY = new float[10];
    /**
     * Dispatcher that holds the free characters; returnActor removes a character from it.
     */
    private final TouchDispatcher<DummyActor> actorPool;
    /**
     * Top-left corner of each slot's clone, centred in its cell.
     */
    private int[] slotX = new int[10];
    private int[] slotY = new int[10];
    private boolean initialized = false;
    /**
     * Clones of returned characters; drawContent lifts each one by 100 per frame and releases it
     * once it is above -200.
     */
    private List<DummyActor> pendingActors = new ArrayList();
    private Bitmap background;
    private AppSession gameState;
    private AssetPath layer;
    private DummyActor[] slotActors = new DummyActor[10];
    /**
     * Pointer id that pressed each slot, or -1 when none did.
     */
    private int[] slotTouchIds;

    public ActorContainer(AppSession gameState, float posX, float posY, float width, float height, AssetPath layer, TouchDispatcher<DummyActor> actorPool) {
        this.slotTouchIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        this.actorPool = actorPool;
        setSize(width, height);
        setPosition(posX, posY);
        this.gameState = gameState;
        this.layer = layer;
        for (int i = 0; i < 10; i++) {
            float actorWidth = StageScreen.DRAG_WIDTH;
            float actorHeight = StageScreen.DRAG_HEIGHT;
            int x = i % 5;
            int y = i / 5;
            // Column centre minus half the actor width, plus posX. For example, width 500, actor
            // width 60, posX 0 and column 2 give (200 + 300 - 60) / 2 = 220.
            this.slotX[i] = (int) (posX + (((x * (this.width / 5.0f)) + ((x + 1) * (this.width / 5.0f))) - actorWidth) / 2.0f);
            // Row centre minus half the actor height, raised by 5 scaled units. For example,
            // height 200, actor height 60 and row 1 give (100 + 100 + 100 - 60) / 2 = 120 before
            // the lift and posY are applied.
            this.slotY[i] = (int) ((((y * (this.height / 2.0f)) + ((y * (this.height / 2.0f)) + (this.height / 2.0f))) - actorHeight) / 2.0f - Dimens.scale(5) + posY);
            // An unset saved position becomes a spot 20 scaled units left of the slot and 70 above
            // it.
            if (actorX[i] == -200.0f) {
                actorX[i] = this.slotX[i] - Dimens.scale(20);
            }
            if (actorY[i] == -200.0f) {
                actorY[i] = this.slotY[i] - Dimens.scale(70);
            }
        }
    }

    /**
     * Marks all ten saved positions unset so the next constructor derives them from its slot
     * layout.
     */
    public static void resetPositions() {
        for (int i = 0; i < 10; i++) {
            actorX[i] = -200.0f;
            actorY[i] = -200.0f;
        }
    }

    @Override
    public void onMove(float screenX, float screenY) {
    }

    /**
     * Does nothing for an empty slot. The character's current position is saved so initActors can
     * restore it later, then the character is moved back onto its slot and the slot clone floats
     * away.
     */
    public void returnActor(int slot) {
        DummyActor ca = gameState.syncer.characters[slot];
        if (ca != null) {
            actorPool.removeItem(ca);
            actorX[slot] = ca.getX();
            actorY[slot] = ca.getY();
            gameState.syncer.characters[slot] = null;
            ca.setPosition((float) this.slotX[slot], (float) this.slotY[slot]);
            pendingActors.add(slotActors[slot]);
            this.slotActors[slot] = null;
        }
    }

    /**
     * initialized is set before initActors runs so the clones and characters receive the assets.
     */
    @Override
    public void onLayoutChange(AssetManager2 assets) throws Exception {
        if (this.background == null) {
            this.background = ImageLoader.load(this.layer, assets);
        }
        this.initialized = true;
        initActors(assets);
    }

    /**
     * Slot clones are drawn and flushed before the pending clones move. A pending clone starting
     * at y 150 is drawn at 50, -50 and -150, then released on the fourth frame at -250 without
     * being drawn.
     */
    @Override
    public void drawContent(Canvas2 canvas) {
        if (visible) {
            DummyActor actor;
            canvas.drawBitmap(this.background, this.x, this.y);
            DummyActor[] actors = gameState.syncer.characters;
            for (int i = 0; i < actors.length; i++) {
                actor = slotActors[i];
                if (actor != null) {
                    actor.drawContent(canvas);
                }
            }
            canvas.flush();
            Iterator<DummyActor> pending = pendingActors.iterator();
            while (pending.hasNext()) {
                DummyActor actor2 = pending.next();
                actor2.setY(actor2.getY() - 100.0f);
                if (actor2.getY() < -200.0f) {
                    actor2.release();
                    pending.remove();
                    continue;
                }
                actor2.drawContent(canvas);
            }
        }
    }

    @Override
    public void onClick(boolean success, float offsetX, float offsetY) {
        super.onClick(success, offsetX, offsetY);
    }

    /**
     * Returns a 1-based slot number from 1 to 10, or -1 outside the bounds; callers subtract 1.
     * Columns use ceil with a minimum of 1, so the left edge and each boundary fall in the left
     * cell. Rows use floor capped at 1, so the bottom edge stays in row 2. For example, width 500,
     * height 200 and offset (250, 150) give 3 + 5 = 8.
     */
    public int slotIndexAt(float screenX, float screenY) {
        float offsetX = screenX - x;
        float offsetY = screenY - y;
        float slotWidth = width / 5.0f;
        float slotHeight = height / 2.0f;
        if (screenX < x || screenX > x + width || screenY < y || screenY > y + height) {
            return -1;
        }
        return (int) (Math.max(1.0, Math.ceil((double) (offsetX / ((float) slotWidth)))) + (5.0 * Math.min(1.0, Math.floor((double) (offsetY / ((float) slotHeight))))));
    }

    /**
     * A later press on the same slot overwrites the stored pointer.
     */
    @Override
    public boolean onTouchDown(int id, float screenX, float screenY) {
        if (!contains(screenX, screenY)) {
            return false;
        }
        slotTouchIds[slotIndexAt(screenX, screenY) - 1] = id;
        return true;
    }

    /**
     * Only the pointer that pressed a slot can release it. The touch is consumed even when
     * released elsewhere, but the character is returned only if the release lands inside the same
     * slot.
     */
    @Override
    public boolean onTouchUp(int id, float screenX, float screenY) {
        for (int i = 0; i < slotTouchIds.length; i++) {
            if (slotTouchIds[i] == id) {
                slotTouchIds[i] = -1;
                if (i == slotIndexAt(screenX, screenY) - 1 && contains(screenX, screenY)) {
                    returnActor(i);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTouchBlocked() {
        return false;
    }

    /**
     * Releases the background, the characters, the slot clones and the pending clones. Clearing
     * initialized makes a direct initActors call skip onLayoutChange until the next layout change.
     */
    @Override
    public void release() {
        if (this.background != null) {
            this.background.recycle();
        }
        this.background = null;
        for (DummyActor actor : gameState.syncer.characters) {
            if (actor != null) {
                actor.release();
            }
        }
        for (int i = 0; i < this.slotActors.length; i++) {
            if (this.slotActors[i] != null) {
                this.slotActors[i].release();
                this.slotActors[i] = null;
            }
        }
        for (DummyActor actor : this.pendingActors) {
            actor.release();
        }
        this.pendingActors.clear();
        this.initialized = false;
    }

    @Override
    public boolean isEmpty() {
        return this.background == null;
    }

    /**
     * i advances for null entries too, keeping clones aligned with character indexes. A character
     * still at (-200, -200) is moved to its saved position. A clone is kept only when its slot is
     * empty, so repeated calls create no duplicates. An exception is logged and stops the
     * remaining slots.
     */
    public void initActors(AssetManager2 assets) {
        try {
            int i = 0;
            for (DummyActor actor : gameState.syncer.characters) {
                if (actor != null) {
                    DummyActor clonedActor = new DummyActor(actor.getActor(), StageScreen.DRAG_WIDTH, StageScreen.DRAG_HEIGHT);
                    if (this.initialized) {
                        clonedActor.onLayoutChange(assets);
                        actor.onLayoutChange(assets);
                    }
                    if (actor.getX() == -200.0f && actor.getY() == -200.0f) {
                        actor.setPosition(actorX[i], actorY[i]);
                    }
                    clonedActor.setPosition((float) this.slotX[i], (float) this.slotY[i]);
                    if (this.slotActors[i] == null) {
                        this.slotActors[i] = clonedActor;
                    } else {
                        clonedActor.release();
                    }
                }
                i++;
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not initialize actor container widget", e);
        }
    }
}
