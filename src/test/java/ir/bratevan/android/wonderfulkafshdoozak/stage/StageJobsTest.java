package ir.bratevan.android.wonderfulkafshdoozak.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import ir.bratevan.android.wonderfulkafshdoozak.AppTest;
import ir.bratevan.android.wonderfulkafshdoozak.camera.CropImage;
import ir.bratevan.android.wonderfulkafshdoozak.gallery.GalleryScreen;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Making a cartoon on the stage and keeping it: save, the gallery, the player, the avatar photo,
 * rate-us and the guide voice (shots in target/screens/).
 */
public class StageJobsTest extends AppTest {

    /** Presses at a point and holds for n frames, moving to (toX, toY) on the way, then releases there. */
    private void drag(float x, float y, float toX, float toY, int n) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(1);
        for (int i = 1; i <= n; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / n, y + (toY - y) * i / n, 0));
            frames(1);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        frames(1);
    }

    private File file(Account cartoon, int which) {
        return new File(activity.getStorage().getPath(which == 0 ? cartoon.getAnimationPath()
                : which == 1 ? cartoon.getImagePath() : cartoon.getSoundPath(0)));
    }

    /** From the main menu: the stage, the park, the boy, and recording started. */
    private void startRecording() throws Exception {
        tap(705, 560);
        assertEquals(ScreenId.STAGE, screen());
        tap(64, 147);            // the park from the scenes strip
        tap(64, 147);            // the boy from the actors strip
        tap(940, 520);           // confirm: the sliders close
        tap(440, 550);           // record
    }

    /** From the main menu: the park, the boy, a recorded walk, then saved under the name "تاب". */
    private void makeCartoon() throws Exception {
        startRecording();
        save("stage_recording");
        drag(200, 250, 600, 300, 20);  // the boy walks while recording
        frames(20);              // start, stop and resume ignore taps within 2 s of each other
        tap(494, 568);           // stop
        tap(950, 534);           // forward: save?
        save("stage_ask_save");
        tap(485, 307);           // save: the name dialog with the keyboard
        tap(590, 424);           // ت
        tap(500, 424);           // ا
        tap(320, 424);           // ب
        save("stage_name");
        tap(905, 565);           // the keyboard's done key
    }

    @Test
    public void aRecordedCartoonIsSavedUnderItsNameAndShownInTheGallery() throws Exception {
        startAtMainMenu();
        makeCartoon();
        assertEquals(ScreenId.GALLERY, screen());
        save("gallery");

        Account cartoon = new Account("تاب");
        String kaf = new String(Files.readAllBytes(file(cartoon, 0).toPath()), StandardCharsets.UTF_8);
        assertTrue(kaf, kaf.startsWith("version:") && kaf.contains("BACKGROUND:basic_park\n")
                && kaf.contains("basic_boy\n") && kaf.contains("--END-OF-ANIMATION-SEGMENT--"));
        assertTrue(file(cartoon, 1).exists());
        assertTrue(file(cartoon, 2).exists());
    }

    @Test
    public void recordingStopsAtFiveMinutesAndAnUnnamedCartoonGetsANumberedName() throws Exception {
        startAtMainMenu();
        startRecording();
        Object timer = ReflectionHelpers.getField(activity.getCurrentScreen(), "cartoonWindow");
        ReflectionHelpers.setField(timer, "elapsedMillis", 5 * 60 * 1000L - 100);
        frames(5);
        assertEquals(StageScreen.StageState.FINISHED, ReflectionHelpers.getField(activity.getCurrentScreen(), "state"));
        save("stage_finished");

        tap(950, 534);           // forward
        tap(485, 307);           // save
        tap(905, 565);           // done with no name typed
        assertEquals(ScreenId.GALLERY, screen());
        assertTrue(file(new Account("کارتون 1"), 0).exists());
        assertEquals(2, prefs().getInt(PrefKey.ANIMATION_NAME_POSTFIX, 1));
    }

    @Test
    public void anIncomingCallPausesTheRecording() throws Exception {
        startAtMainMenu();
        startRecording();
        assertEquals(StageScreen.StageState.START, ReflectionHelpers.getField(activity.getCurrentScreen(), "state"));
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "09120000000");
        frames(2);
        assertEquals(StageScreen.StageState.PAUSE, ReflectionHelpers.getField(activity.getCurrentScreen(), "state"));
    }

    @Test
    public void theBuyButtonOnTheStageOpensTheChest() throws Exception {
        startAtMainMenu();
        tap(705, 560);
        tap(900, 30);            // buy
        frames(5);
        assertEquals(ScreenId.CHEST, screen());
    }

    @Test
    public void theBackKeyLeavesTheStageForTheMainMenu() throws Exception {
        startAtMainMenu();
        tap(705, 560);
        save("stage");
        tap(125, 300);           // the left edge of the actors' box
        back();                  // the scenes strip gives way to the actors strip
        back();                  // the strips close
        back();
        assertEquals(ScreenId.LANPG, screen());

        tap(705, 560);
        tap(64, 147);            // a scene
        tap(64, 147);            // an actor on the stage
        tap(940, 520);
        back();                  // with an actor placed, the stage asks first
        save("stage_ask_exit");
        tap(465, 307);           // exit
        assertEquals(ScreenId.LANPG, screen());
    }

    private PreferenceStore prefs() {
        return AppSession.getInstance().getSettings();
    }

    /** Main menu → showcase → its gallery tab. */
    private void openGallery() throws Exception {
        tap(525, 430);
        frames(5);
        assertEquals(ScreenId.SHOW_CASE, screen());
        tap(650, 50);
        frames(2);
        assertEquals(ScreenId.GALLERY, screen());
    }

    /** Holds a finger on the first cartoon until its edit, delete and export icons show. */
    private void selectFirstCartoon() throws Exception {
        drag(175, 195, 175, 195, 14);
    }

    @Test
    public void aCartoonIsRenamedAndDeletedFromTheGallery() throws Exception {
        startAtMainMenu();
        makeCartoon();
        selectFirstCartoon();
        save("gallery_selected");
        tap(70, 140);            // the edit icon: the rename window with the keyboard
        tap(98, 422);            // a
        tap(648, 492);           // b
        save("gallery_rename");
        tap(905, 565);           // done
        assertTrue(file(new Account("ab"), 0).exists());
        assertFalse(file(new Account("تاب"), 0).exists());

        selectFirstCartoon();
        tap(280, 140);           // the delete icon: delete?
        save("gallery_delete");
        tap(605, 330);           // yes
        assertFalse(file(new Account("ab"), 0).exists());
        assertFalse(file(new Account("ab"), 1).exists());
        assertFalse(file(new Account("ab"), 2).exists());
    }

    @Test
    public void anOwnCartoonPlaysAndIsRenamedAndDeletedInThePlayer() throws Exception {
        startAtMainMenu();
        makeCartoon();
        tap(175, 195);
        frames(10);
        assertEquals(ScreenId.PLAYER, screen());
        save("player");

        tap(946, 557);           // edit
        save("player_edit");
        tap(251, 126);           // rename: the keyboard
        tap(320, 424);           // ب
        tap(500, 424);           // ا
        tap(590, 424);           // ت
        save("player_rename");
        tap(905, 565);           // done: back to the gallery
        assertEquals(ScreenId.GALLERY, screen());
        assertTrue(file(new Account("بات"), 0).exists());
        assertFalse(file(new Account("تاب"), 0).exists());

        tap(175, 195);
        frames(5);
        assertEquals(ScreenId.PLAYER, screen());
        tap(946, 557);           // edit
        tap(251, 260);           // delete?
        tap(605, 330);           // yes
        assertEquals(ScreenId.GALLERY, screen());
        assertFalse(file(new Account("بات"), 0).exists());
    }

    @Test
    public void theAvatarPhotoIsTakenByTheCameraAndCropped() throws Exception {
        startAtMainMenu();
        openGallery();
        tap(880, 72);            // the avatar
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // Robolectric's storage is not mounted, so no output Uri is passed (with one, starting the
        // camera needs the media provider); the camera app's photo is put where the app reads it
        File photo = new File(Environment.getExternalStorageDirectory(), "bratevan/kafshdoozak2/avatar/temp.pngg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(2, crop.requestCode);
        int cropped = shadowOf(Robolectric.buildActivity(CropImage.class, crop.intent).create().get()).getResultCode();
        shadowOf(activity).receiveResult(crop.intent, cropped, null);
        assertTrue(new File(photo.getParent(), "avatar.pngg").exists());
        assertFalse(photo.exists());
        assertTrue(AppSession.getInstance().active);
    }

    @Test
    public void backFromTheGalleryAsksForARatingOnItsSecondTime() throws Exception {
        // a new process: the gallery asks at most once per process
        ReflectionHelpers.setStaticField(GalleryScreen.class, "rateUsFirstTime", true);
        startAtMainMenu();
        prefs().putInt(PrefKey.RATE_US_COUNTER, 2);
        openGallery();
        back();
        assertEquals(ScreenId.RATE_US, screen());
        save("rate_us");
        assertEquals(3, prefs().getInt(PrefKey.RATE_US_COUNTER, 1));
        back();
        assertEquals(ScreenId.LANPG, screen());
    }

    @Test
    public void theGuideVoiceSpeaksOnTheFirstVisitsAndThenTurnsItselfOff() throws Exception {
        startAtMainMenu();
        openGallery();
        assertEquals(1, prefs().getInt(PrefKey.GALLERY_TUTORIAL, 0));
        back();
        for (int visit = 1; visit <= 3; visit++) {
            assertEquals(ScreenId.LANPG, screen());
            tap(705, 560);
            assertEquals(ScreenId.STAGE, screen());
            if (visit < 3)
                assertTrue(StageScreen.guidePlayer.isPlaying());
            else
                assertNull(StageScreen.guidePlayer);
            // the strips close first; the last back leaves (back on the main menu would quit)
            for (int i = 0; i < 3 && screen() == ScreenId.STAGE; i++)
                back();
        }
        assertEquals(2, prefs().getInt(PrefKey.STAGE_TUTORIAL, 0));
        assertFalse(prefs().getBoolean(PrefKey.GUIDE_VOICE, true));
    }
}
