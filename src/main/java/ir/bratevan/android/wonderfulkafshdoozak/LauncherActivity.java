/*
 * Game launcher that prepares the app session and drives activity lifecycle work. initialize
 * creates the AppSession, applies the bundled SQL script once per app version, refreshes the
 * database helper, prepares cache folders with .nomedia markers, registers the main menu and
 * loading screens, and restores a saved user. appContext is assigned only in initialize, and every
 * other callback reads it. Those callbacks therefore depend on initialize having run first. The
 * lifecycle methods start and stop the music, click sounds, analytics and remote store.
 * onActivityResult chains a camera capture into a crop, then renames or deletes the temporary
 * avatar file.
 */
package ir.bratevan.android.wonderfulkafshdoozak;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import co.ronash.pushe.Pushe;

import com.google.android.gms.analytics.GoogleAnalytics;

import ir.bratevan.android.wonderfulkafshdoozak.camera.CropImage;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.screen.loading.LoadingDialog;
import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.splash.SplashScreen;
import ir.bratevan.android.wonderfulkafshdoozak.db.ScriptRunner;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticHelper;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.frameroid.basic.AndroidGame;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.engine.path.BasePathProvider;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.util.CacheFile;
import ir.bratevan.frameroid.util.sound.SoundPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * This class is used to set some initial settings to the app
 */
public class LauncherActivity extends AndroidGame {
    private static final String TAG = LauncherActivity.class.getName();
    /**
     * Obtained in onResume and stopped in onPause.
     */
    SoundPlayer soundPlayer;
    private AppSession appContext;

    /**
     * Walks the external cache tree and adds a .nomedia file to each directory that lacks one. The
     * argument is a relative path that is either empty or ends with a slash. For example, ""
     * targets the root and ".nomedia" in it, and a subfolder named avatar recurses as "/avatar/",
     * producing "/avatar/.nomedia".
     */
    private void createNoMediaFiles(String directory) {
        String fullPath = appContext.game.getStorage().getPath(new CacheFile(directory, StorageType.EXT_FILE, true));
        String noMediaAddr = appContext.game.getStorage().getPath(new CacheFile(directory + ".nomedia", StorageType.EXT_FILE, true));
        File directoryFile = new File(fullPath);
        File noMediaFile = new File(noMediaAddr);

        if (directoryFile.isDirectory() && !noMediaFile.exists()) {
            try {
                if (!noMediaFile.createNewFile())
                    Log.e(TAG, "cannot create nomedia file on address : " + noMediaAddr);
            } catch (IOException e) {
                Log.e(TAG, "Error in creating nomedia file");
            }
        }
        // listFiles returns null when the path is not a directory or cannot be read, hence the
        // null check.
        File[] listFiles = directoryFile.listFiles();
        if (directoryFile.isDirectory() && listFiles != null && listFiles.length > 0) {
            for (File item : listFiles) {
                if (item.isDirectory()) {
                    createNoMediaFiles(directory + "/" + item.getName() + "/");
                }
            }
        }
    }

    /**
     * Start crop function
     */
    private void startImageCrop() {
        Intent intent = new Intent(this, CropImage.class);
        // This temp path string matches the one that request code 2 renames or deletes in
        // onActivityResult.
        CacheFile cacheFile = new CacheFile("/bratevan/kafshdoozak2/avatar//temp.pngg", StorageType.EXT_FILE, false);
        String path = appContext.game.getStorage().getPath(cacheFile);
        File file = new File(path);

        intent.putExtra("image-path", file.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("circleCrop", "true");
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);

        // Request code 2 sends the crop result to the second branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    public void initialize() {
        appContext = new AppSession(this);

        boolean scriptFailed = false;

        // RUN_SCRIPT holds the app version for which the script last completed without error. Any
        // other value runs the whole script again.
        String runScript = appContext.getSettings().getString(PrefKey.RUN_SCRIPT, "");
        if (!runScript.equals(appContext.getVersion())) {
            Scanner scanner = new Scanner(getResources().openRawResource(R.raw.script));

            ScriptRunner runner = new ScriptRunner();

            // Each line is passed to the runner as one statement. A nonzero return marks failure,
            // but the remaining lines still run.
            while (scanner.hasNextLine()) {
                String script = scanner.nextLine();
                if (runner.run(appContext.database, script) != 0)
                    scriptFailed = true;
            }
            scanner.close();


            // The version is stored only when every line returned 0. After any failure, the whole
            // script runs again on the next launch.
            if (!scriptFailed) {
                appContext.getSettings().putString(PrefKey.RUN_SCRIPT, appContext.getVersion());
            }
        }
        // The image catalog is read only after the script has been applied.
        appContext.dbHelper.refresh();

        // Directories are created before expired caches are cleared and before the .nomedia walk,
        // so that walk finds the folders.
        CacheManager.createCacheDirectories();
        CacheManager.clearExpiredCaches();
        createNoMediaFiles("");

        MainMenuScreen mainMenuScreen = new MainMenuScreen(appContext);
        appContext.registerScreen(mainMenuScreen);

        LoadingDialog loadingDialog = new LoadingDialog(appContext);
        appContext.registerScreen(loadingDialog);

        //Start login flow
        User user = appContext.getUser();

        // When the session user is missing or lacks an email or password, the persisted user is
        // loaded. It replaces the session user only when both fields are non-empty.
        if (user == null || TextUtils.isEmpty(user.getEmail()) || TextUtils.isEmpty(user.getPassword())) {
            user = appContext.loadUser();
            if (!(TextUtils.isEmpty(user.getEmail()) || TextUtils.isEmpty(user.getPassword())))
                appContext.replaceUser(user);
        }

    }

    @Override
    public BasePathProvider getAssetPathProvider() {
        return new BasePathProvider() {
            @Override
            public String getBasePath() {
                return "/bratevan/kafshdoozak2/";
            }
        };
    }

    @Override
    public Dialog getStartScreen() {
        SplashScreen splashScreen = new SplashScreen(appContext);
        // Registers the splash under ScreenId.SPLASH in the session's screen map.
        appContext.screens.put(ScreenId.SPLASH, splashScreen);
        return splashScreen;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		
        // request codes
        // pick image from camera 1 
        // crop captured image 2
        // Pay intent 3

        switch (requestCode) {
            // After a successful capture the crop step starts. A cancelled capture reactivates the
            // session. Other result codes leave active unchanged.
            case 1:
                if (resultCode == RESULT_OK) {
                    startImageCrop();
                } else if (resultCode == RESULT_CANCELED)
                    appContext.active = true;
                break;
            case 2:
                // The first crop result of any outcome sets the persisted CAMERA_USED flag. The
                // capture event is therefore sent only once.
                boolean cameraUsed = appContext.getSettings().getBoolean(PrefKey.CAMERA_USED, false);
                if (!cameraUsed) {
                    appContext.getSettings().putBoolean(PrefKey.CAMERA_USED, true);
                    appContext.trackEvent(AnalyticsLabels.EventCategory.GALLERY, AnalyticsLabels.EventAction.CAPTURE_IMAGE, null, 0L);
                }
                if (resultCode == RESULT_OK) {
                    File root = Environment.getExternalStorageDirectory();
                    File tempAvatar = new File(root, "/bratevan/kafshdoozak2/avatar//temp.pngg");
                    File afterCropFile = new File(root, "/bratevan/kafshdoozak2/avatar//avatar.pngg");
                    // On success the cropped temp file becomes the avatar file.
                    tempAvatar.renameTo(afterCropFile);
                } else {
                    // On any other result the temp file is deleted, so no partial crop remains.
                    File root = Environment.getExternalStorageDirectory();
                    File config = new File(root, "/bratevan/kafshdoozak2/avatar//temp.pngg");
                    if (config != null) {
                        config.delete();
                    }
                }
                // The session becomes active after every crop result. onResume starts music only
                // when active is true.
                appContext.active = true;
                break;
            case 3:
                // Payment results with request code 3 are handed to the remote store.
                appContext.getRemoteStore().onActivityResult2(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is delegated to whichever screen is current.
        getCurrentScreen().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ir.tapsell.sdk.Tapsell.initialize(this, "YOUR_TAPSELL_APP_KEY");
        // The tracker is created through the Application object, which must be an AnalyticHelper
        // or this cast throws.
        AnalyticHelper app = (AnalyticHelper) getApplication();
        app.getTracker(AnalyticHelper.TrackerType.APP_TRACKER);
        appContext.getRemoteStore().setup();
        Pushe.initialize(this, true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from dispose are logged so that teardown continues past them.
        try {
            appContext.getRemoteStore().dispose();
        } catch (Exception e) {
            Log.e(TAG, "Fatal exception in on destroy method", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // The player is released and set to null so that onResume creates a fresh one.
            if (appContext.player != null) {
                appContext.player.pause();
                appContext.player.release();
                appContext.player = null;
            }
            soundPlayer.stop();
        } catch (Exception e) {
            Log.e(TAG, "Problem in playing sound", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Click sounds load only when CLICK_SOUND is on, which is the default. An IOException
            // is logged and the resume continues.
            soundPlayer = SoundPlayer.getInstance();
            if (appContext.getSettings().getBoolean(PrefKey.CLICK_SOUND, true))
                soundPlayer.load(appContext.game.getAssets());
        } catch (IOException e) {
            Log.e(TAG, "Cannot open sound file", e);
        }
        boolean MusicOn = appContext.getSettings().getBoolean(PrefKey.BACKGROUND_MUSIC, true);
        // Music plays only when the session is active and BACKGROUND_MUSIC is on, which is the
        // default. The null check keeps a second player from starting.
        if (appContext.active && MusicOn) {
            try {
                if (appContext.player == null) {
                    appContext.player = MediaPlayer.create(this, R.raw.back_music);
                    appContext.player.setLooping(true);
                    appContext.player.start();
                }
            } catch (Exception e) {
                Log.e(TAG, "Problem in playing sound", e);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This call is paired with reportActivityStop in onStop so analytics tracks the visible
        // period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
