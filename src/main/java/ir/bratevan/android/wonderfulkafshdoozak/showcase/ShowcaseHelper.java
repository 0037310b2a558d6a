/*
 * Opens a showcase cartoon in the player, and holds static helpers for analytics labels and
 * background music. loadCartoon drives an asynchronous chain: it fetches the cartoon's zip through
 * the cache manager and extracts it into a shared unzip directory. It then builds a
 * NavAnimationPlayer from that directory and downloads any external sprites or backgrounds the
 * animation lists. After that, ensureCartoonResources settles the holder's resources flag and
 * openCartoon switches to a new ShowcasePlayer screen. The progress indicator shown at the start
 * is hidden on each handled error branch and just before the player opens.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import android.media.MediaPlayer;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.model.PackList;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.player.ShowcasePlayer;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation.NavAnimationPlayer;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheFileType;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CachedFile;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CartoonActions;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.CartoonResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.android.wonderfulkafshdoozak.util.progress.ProgressIndicator;
import ir.bratevan.android.wonderfulkafshdoozak.util.zip.ZipUtil;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.file.FileIO;
import ir.bratevan.frameroid.util.CacheFile;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;
import java.util.List;

public class ShowcaseHelper {

    private static final String TAG = ShowcaseHelper.class.getName();

    /**
     * Builds the account the animation player loads from: the cartoon title plus the same
     * cache/cartoonsUnZip/ directory that unzipCartoon extracts into, so the two paths have to
     * change together.
     */
    public static Account createUnzipCache(ShowcaseView showcaseView){
        return new Account(showcaseView.getCartoon().getModel().getTitle(), "cache/cartoonsUnZip/");
    }

    /**
     * Casts the result payload to PackList, so any other payload type throws ClassCastException.
     */
    public static List<Cartoon> extractCartoonList(TaskResult result){
        return ((PackList)result.getAccount()).getItems();
    }

    /**
     * Plays looping music only while the session is active and the music preference is on, which
     * defaults to true. The player is created once and kept in the session; later calls only
     * restart it when it is not playing, so repeated calls reuse one player.
     */
    public static void playBackgroundMusic(){
        boolean enableSound = AppSession.getInstance().getSettings().getBoolean(PrefKey.BACKGROUND_MUSIC, true);

        if(AppSession.getInstance().active && enableSound) {
            if (AppSession.getInstance().player == null) {
                AppSession.getInstance().player = MediaPlayer.create(AppSession.getInstance().game.getApplicationContext(), R.raw.back_music);
                AppSession.getInstance().player.setLooping(true);
                AppSession.getInstance().player.start();
            }else if(!AppSession.getInstance().player.isPlaying()) {
                AppSession.getInstance().player.start();
            }
        }
    }

    /**
     * Each step runs inside the previous step's callback, so this method returns before the
     * cartoon opens, and the indicator stays up across the whole chain.
     */
    public static void loadCartoon(final ShowcaseView showcaseView, final AbstractScreen screen, final ProgressIndicator progress, final boolean editable, final List<ShowcaseView> showcaseList, final ShowcaseSource2 source) {
        // Showing only when hidden lets a caller that already shows the indicator pass it in as it
        // is.
        if (!progress.isShowing()) {
            progress.show();
        }

        // The zip is looked up by the cartoon's download URL; any status other than SUCCESS ends
        // the chain with an error message.
        CacheManager.fetchCachedFile(CacheFileType.CARTOON_ZIP, showcaseView.getCartoon().getModel().getDownloadUrl(), new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        AssetPath cartoonFile = ((CachedFile) result.getAccount()).getCacheFile();
                        try {
                            // Extraction comes first because the animation player below is built
                            // from the unzip directory.
                            unzipCartoon(cartoonFile);

                            Account unzipCache = ShowcaseHelper.createUnzipCache(showcaseView);
                            final NavAnimationPlayer animation = new NavAnimationPlayer(AppSession.getInstance(), unzipCache);

                            // A second download is needed only when the animation lists external
                            // sprites or backgrounds; with both lists empty it goes straight to
                            // the resource check.
                            if (animation.getAnimation().getExternalSprites().size() > 0 || animation.getAnimation().getExternalBackgrounds().size() > 0) {
                                CacheManager.downloadMissing(animation.getAnimation().getExternalSprites(),
                                        animation.getAnimation().getExternalBackgrounds(),
                                        null,
                                        new Callback<TaskResult>() {
                                    @Override
                                    public void onResult(TaskResult result) {
                                        switch (result.getStatus()) {
                                            case SUCCESS:
                                                // The indicator is left showing here;
                                                // ensureCartoonResources hides it.
                                                ensureCartoonResources(animation, screen, showcaseView, editable, showcaseList, source, progress);
                                                break;
                                            default:
                                                progress.hide();
                                                screen.showNotifyError(AppSession.getInstance().game.getString(R.string.download_cartoon_resources), 4000L);
                                        }

                                    }
                                });
                            } else {
                                ShowcaseHelper.ensureCartoonResources(animation, screen, showcaseView, editable, showcaseList, source, progress);
                            }
                        } catch (IOException e) {
                            progress.hide();
                            screen.showNotifyError(AppSession.getInstance().game.getString(R.string.download_cartoon_resources), 3000L);
                        }
                        break;
                    default:
                        progress.hide();
                        screen.showNotifyError(AppSession.getInstance().game.getString(R.string.download_cartoon_resources), 3000L);
                }
            }
        });
    }

    /**
     * Sends a showcase event whose value is 1 when the calling screen is the showcase screen and 0
     * otherwise. The label is "TV " plus the event name, "TV User", or "TV " plus the category
     * type; a source type not listed sends nothing.
     */
    public static void trackShowcaseSource(ShowcaseSource2 source, AnalyticsLabels.EventAction action, AbstractScreen screen) {
        long flag = screen.getScreenType() == ScreenId.SHOW_CASE ? 1l : 0;
        switch (source.getType()) {
            case EVENT:
                String eventName = source.getEvent().getName();
                AppSession.getInstance().trackEvent(AnalyticsLabels.EventCategory.SHOWCASE, action, "TV " + eventName, flag);
                break;
            case USER:
                AppSession.getInstance().trackEvent(AnalyticsLabels.EventCategory.SHOWCASE, action, "TV User", flag);
                break;
            case SELECTION:
                String selectionName = source.getCategoryType().toString();
                AppSession.getInstance().trackEvent(AnalyticsLabels.EventCategory.SHOWCASE, action, "TV " + selectionName, flag);
                break;
        }
    }

    /**
     * Both the archive and the target directory are resolved on external file storage, and every
     * cartoon extracts into the same cache/cartoonsUnZip/ directory.
     */
    public static void unzipCartoon(AssetPath cartoonFile) throws IOException {
        FileIO fileManager = AppSession.getInstance().game.getStorage();
        String unzipPath = fileManager.getPath(new CacheFile("cache/cartoonsUnZip/", FileIO.StorageType.EXT_FILE, true));
        ZipUtil.unzip(fileManager.getPath(new CacheFile(cartoonFile.getPath(), FileIO.StorageType.EXT_FILE, true)), unzipPath);
    }

    /**
     * The new player gets the calling screen as its parent, is registered with the session and
     * made current; the click is tracked against the calling screen after the switch.
     */
    private static void openCartoon(NavAnimationPlayer animation, AbstractScreen screen, ShowcaseView showcaseView, boolean editable, List<ShowcaseView> showcaseList, ShowcaseSource2 source) {
        AbstractScreen cartoonPlayer = new ShowcasePlayer(AppSession.getInstance(), animation, showcaseView, editable, showcaseList, source);
        cartoonPlayer.setParentScreen(screen);
        AppSession.getInstance().registerScreen(cartoonPlayer);
        AppSession.getInstance().game.setScreen(cartoonPlayer);
        trackShowcaseSource(source, AnalyticsLabels.EventAction.CLICK_CARTOON, screen);
    }

    /**
     * When the holder's flag is still null, asks the server whether the user liked the cartoon and
     * stores the answer as the flag; a failed request stores false. The cartoon opens in both
     * cases, so this lookup never blocks playback, and a known flag skips the request.
     */
    private static void ensureCartoonResources(final NavAnimationPlayer animation, final AbstractScreen screen, final ShowcaseView showcaseView, final boolean editable, final List<ShowcaseView> showcaseList,
                                               final ShowcaseSource2 source, final ProgressIndicator progress) {
        if (showcaseView.getCartoon().hasResources() == null) {
            new CartoonActions().isLikedByUser(AppSession.getInstance(), showcaseView.getCartoon().getModel().getId(), new Callback<TaskResult>() {
                @Override
                public void onResult(TaskResult result) {
                    // Hidden before either branch, since both go on to open the player.
                    progress.hide();

                    switch (result.getStatus()) {
                        case SUCCESS:
                            CartoonResponse cr = (CartoonResponse) result.getAccount();
                            // A null liked value counts as false; checking it first avoids
                            // unboxing null.
                            showcaseView.getCartoon().setHasResources(cr.getLiked() != null && cr.getLiked());
                            openCartoon(animation, screen, showcaseView, editable, showcaseList, source);
                            break;
                        default:
                            showcaseView.getCartoon().setHasResources(false);
                            openCartoon(animation, screen, showcaseView, editable, showcaseList, source);
                    }
                }
            });
        } else {
            progress.hide();
            openCartoon(animation, screen, showcaseView, editable, showcaseList, source);
        }
    }
}
