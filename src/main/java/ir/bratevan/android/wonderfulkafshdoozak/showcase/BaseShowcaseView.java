/*
 * Gives showcase screens their shared image handling and gallery setup. onEnter loads the loading
 * animation, frame, background, separator and badge bitmaps into static fields of
 * ShowcaseView.ShowcaseImages and ShowcaseListener.Images, and suspend recycles some of them when
 * the subclass allows it. initShowcase builds a scrolling gallery through createShowcaseList and
 * adds it to a PairedGallery. addEmptySnapShots fills the gallery with blank placeholders, and
 * fillSnapShots later rebinds them to real cartoons, fetching each image through CacheManager and
 * setting counts and badges in the callback. Badge bitmaps are never recycled here, so
 * loadBitmapOrDefault keeps reusing them across screens.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheFileType;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CachedFile;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.PairedGallery;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class BaseShowcaseView extends AbstractScreen {

    private static final String TAG = BaseShowcaseView.class.getName();
    /**
     * Held per screen instance, while the Movie decoded from it is a static field shared by all
     * views.
     */
    protected InputStream loadingStream;

    public BaseShowcaseView(AppSession session) {
	super(session);
    }

    /**
     * Null Booleans count as false. Example: popular true, trending null and verified true gives
     * true; the same with verified null gives false, as does popular and trending both false.
     */
    public static boolean hasBadge(Cartoon cartoon) {
	return (cartoon.getPopular() != null && cartoon.getPopular() || cartoon.getTrending() != null && cartoon.getTrending()) && cartoon.getVerified() != null && cartoon.getVerified();
    }

    /**
     * Reuses the given bitmap while it is live and loads the named asset only when it is null or
     * already recycled, so repeated loadCommonImages calls keep one bitmap per badge.
     */
    protected Bitmap loadBitmapOrDefault(NamedResource resource, Bitmap bitmap) throws IOException {
	Bitmap ret;
	if (bitmap == null || bitmap.isRecycled()) {
	    ret =
		    ImageLoader.load(
			    session.dbHelper.getAsset(resource.getName()),
			    session.game);
	} else {
	    ret = bitmap;
	}
	return ret;
    }

    protected ShowcaseListener<ShowcaseView> createShowcaseList(Callback callback, ShowcaseTag account, ShowcaseTag frameAccount, boolean hasFrame) {

	ShowcaseListener<ShowcaseView> showcaseList;

	// Both branches pass identical geometry; hasFrame only chooses SelectionShowcase, which can
	// draw and report taps on a badge sprite taken from frameAccount.
	if (hasFrame) {
	    showcaseList = new SelectionShowcase<ShowcaseView>(
		    -Dimens.scale(115), 0, Dimens.scale(1115), Dimens.scale(300), Dimens.scale(224), Dimens.scale(134), session
		    .game, true, true, Dimens.scale(37), 3, 10, false);
	} else {
	    showcaseList = new ShowcaseListener<ShowcaseView>(
		    -Dimens.scale(115), 0, Dimens.scale(1115), Dimens.scale(300), Dimens.scale(224), Dimens.scale(134), session
		    .game, true, true, Dimens.scale(37), 3, 10, false);
	}

	showcaseList.setBackgroundColor(0xffececec);
	showcaseList.getContainer().setEnabled(false);
	// Registering in listeners hands the gallery to the screen's listener list; the callback is
	// set before bind so both tags are bound to a gallery that already has it.
	BaseShowcaseView.this.listeners.add(showcaseList);
	showcaseList.setListener(callback);
	showcaseList.bind(account, frameAccount);
	return showcaseList;
    }

    protected void recycleBitmap(Bitmap bitmap) {
	if (bitmap != null) {
	    bitmap.recycle();
	}
    }

    /**
     * For lists shorter than maxItem the gallery must already hold at least maxItem children, as
     * addEmptySnapShots leaves it, because those indexes are read without a size check. An empty
     * cartoons list changes nothing.
     */
    protected void fillSnapShots(final ShowcaseSource source, List<Cartoon> cartoons, final ShowcaseListener<ShowcaseView> showcases, int maxItem) {

	for (int i = 0; i < cartoons.size(); i++) {

	    final CartoonHolder cartoon = new CartoonHolder(cartoons.get(i));
	    // Built on every pass but only used when a long list grows the gallery.
	    final ShowcaseView showcase = new ShowcaseView(cartoon, true);
	    // reuse existing items; grow the gallery for a long list, trim surplus items for a short one
	    if (cartoons.size() >= maxItem) {
		if (i < showcases.getChildren().size()) {
		    showcases.getChildren().get(i).setCartoon(cartoon);
		} else {
		    showcases.addItem(showcase);
		}
	    } else {
		// Example: maxItem 10 and 7 cartoons rebind children 0 to 6; at i 6 children 9, 8 and 7
		// are removed, highest first, so each removal leaves the lower indexes in place.
		if (i < maxItem) {
		    showcases.getChildren().get(i).setCartoon(cartoon);
		    if (i == cartoons.size() - 1) {
			for (int j = maxItem - 1; j >= cartoons.size(); j--) {
			    showcases.remove(showcases.getChildren().get(j));
			}
		    }
		}
	    }
	    // Copied into a final local so the callback, which may run later, can read it; the child
	    // is looked up again by this index when the image arrives.
	    final int position = i;
	    CacheManager.fetchCachedFile(CacheFileType.CARTOON_IMAGE, cartoons.get(i).getImageUrl(), new ResultCallback<TaskResult>() {
		@Override
		public void onResult(TaskResult result) {
		    switch (result.getStatus()) {
		    case SUCCESS:
			CachedFile cache = (CachedFile) result.getAccount();
			AssetPath cacheFile = cache.getCacheFile();
			ShowcaseView getedShowcase = showcases.getChildren().get(position);
			if (getedShowcase != null) {
			    try {
				// Frees the view's current image before the cached file is set and onLayoutChange
				// is called on it.
				getedShowcase.release();
				getedShowcase.getCartoon().setFile(cacheFile);
				getedShowcase.setCartoonMode(true);
				getedShowcase.setViewCount(getedShowcase.getCartoon().getModel().getViewCount());
				getedShowcase.setLikeCount(getedShowcase.getCartoon().getModel().getLikeCount());
				getedShowcase.setStatus(BadgeType.TOP, getedShowcase.getCartoon().getModel().getTop());
				getedShowcase.setStatus(BadgeType.SELECTED, getedShowcase.getCartoon().getModel().getSelected());
				// The POPULAR badge uses hasBadge, so it needs verification as well as popularity
				// or trending.
				getedShowcase.setStatus(BadgeType.POPULAR, hasBadge(getedShowcase.getCartoon().getModel()));
				// Only user lists set the verified badge and verification state; other sources
				// leave them untouched.
				if (source == ShowcaseSource.USER) {
				    getedShowcase.setStatus(BadgeType.VERIFIED, getedShowcase.getCartoon().getModel().getVerified());
				    getedShowcase.setVerification(getedShowcase.getCartoon().getModel().getVerified());
				}
				getedShowcase.onLayoutChange(session.game);
				showcases.refresh();
			    } catch (Exception e) {
				Log.e(TAG, "error in initializing SnapShot " + e.getMessage(), e);
			    }
			}
			break;

		    // Every status other than SUCCESS is only logged; the item keeps its current content.
		    default:
			Log.e(TAG, "error in downloading SnapShot");
			break;

		    }

		}
	    });

	}

    }

    /**
     * Adds maxItem blank items, each with empty text fields and image URL, to both the screen's
     * images list and the gallery; maxItem 3 gives 3 items, while 0 or less still gives 1.
     */
    protected void addEmptySnapShots(ShowcaseListener<ShowcaseView> showcases, int maxItem) {
	// always adds at least one placeholder
	int i = 1;
	do {
	    Cartoon cartoon = new Cartoon();
	    cartoon.setName("");
	    cartoon.setTitle("");
	    cartoon.setUserName("");
	    cartoon.setImageUrl("");
	    CartoonHolder holder = new CartoonHolder(cartoon);
	    ShowcaseView showcase = new ShowcaseView(holder, true);
	    images.add(showcase);
	    showcases.addItem(showcase);
	} while (++i <= maxItem);
    }

    protected void initShowcase(PairedGallery paired, Callback loadingCall, ShowcaseTag showCount, ShowcaseTag commentCount) {
	// A non-null commentCount tag is what turns on the framed SelectionShowcase.
	ShowcaseListener<ShowcaseView> showcaseList = createShowcaseList(loadingCall, showCount, commentCount, (commentCount != null));
	try {
	    // A layout failure is printed and ignored, so the gallery is still added to the pair.
	    showcaseList.onLayoutChange(getGame());
	} catch (Exception e) {
	    e.printStackTrace();
	}
	paired.addGallery(showcaseList);
    }

    /**
     * Subclasses decide through isReleasable whether leaving this screen frees the shared images.
     */
    @Override
    protected void suspend() {
	if (isReleasable()) {
	    releaseCommonImages();
	}
    }

    @Override
    protected void onEnter() {
	ShowcaseHelper.playBackgroundMusic();
	loadCommonImages();
    }

    protected abstract boolean isReleasable();

    protected void loadCommonImages() {
	try {
	    AssetPath loadingfram = session.dbHelper.getAsset(ShowcaseResource.LOADING_GIF.getName());
	    // The stream stays open in loadingStream until releaseCommonImages or the next load closes it.
	    if (loadingStream != null) {
		try {
		    loadingStream.close();
		} catch (IOException e) {
		    Log.e(TAG, "IO Exception in closing the stream", e);
		}
	    }
	    loadingStream = session.game.getStorage().openInput(loadingfram);
	    ShowcaseView.ShowcaseImages.movie = Movie.decodeStream(loadingStream);
	    // Frame and loading background are scaled to the 224-wide item size used in
	    // createShowcaseList; the background's 224 by 134 matches the item size there exactly.
	    ShowcaseView.ShowcaseImages.bottomSmall = ImageLoader.load(
		    session.dbHelper.getAsset(ShowcaseResource.FRAME.getName()),
		    session.game, (int) Dimens.scale(224), (int) Dimens.scale(192));

	    ShowcaseView.ShowcaseImages.backgroundSmall =
		    ImageLoader.load(
			    session.dbHelper.getAsset(ShowcaseResource.LOADING_FRAME.getName()),
			    session.game,
			    (int) Dimens.scale(224),
			    (int) Dimens.scale(134));
	    ShowcaseListener.Images.separator =
		    ImageLoader.load(
			    session.dbHelper.getAsset(ShowcaseResource.SEPARATOR.getName()),
			    session.game);

	    // Badges only reach BadgeType if these assignments happen before BadgeType is first used,
	    // since its constants copy the references at initialization.
	    ShowcaseView.ShowcaseImages.decorTwo = loadBitmapOrDefault(ShowcaseResource.BADGE_SELECTED, ShowcaseView.ShowcaseImages.decorTwo);
	    ShowcaseView.ShowcaseImages.decorOne = loadBitmapOrDefault(ShowcaseResource.BADGE_TOP, ShowcaseView.ShowcaseImages.decorOne);
	    ShowcaseView.ShowcaseImages.decorFive = loadBitmapOrDefault(ShowcaseResource.BADGE_ADMIN_UNVERIFIED, ShowcaseView.ShowcaseImages.decorFive);
	    ShowcaseView.ShowcaseImages.decorFour = loadBitmapOrDefault(ShowcaseResource.BADGE_VERIFIED, ShowcaseView.ShowcaseImages.decorFour);
	    ShowcaseView.ShowcaseImages.decorThree = loadBitmapOrDefault(ShowcaseResource.BADGE_CANDIDATE_SELECTION, ShowcaseView.ShowcaseImages.decorThree);
	    ShowcaseView.ShowcaseImages.decorSix = loadBitmapOrDefault(ShowcaseResource.BADGE_POPULAR, ShowcaseView.ShowcaseImages.decorSix);

	} catch (IOException ioe) {
	    Log.e(TAG, "error in init common Images");
	}
    }

    /**
     * Closes the loading stream and recycles only the frame, background and separator; the Movie
     * and the badge bitmaps stay. If close throws, the three recycle calls are skipped.
     */
    protected void releaseCommonImages() {
	try {
	    if (loadingStream != null) {
		loadingStream.close();
		loadingStream = null;
	    }
	    recycleBitmap(ShowcaseView.ShowcaseImages.bottomSmall);
	    recycleBitmap(ShowcaseView.ShowcaseImages.backgroundSmall);
	    recycleBitmap(ShowcaseListener.Images.separator);

	} catch (IOException e) {
	    Log.e(TAG, "IO Exception in closing the stream", e);
	}
    }

    /**
     * Maps each shared asset to the key passed to dbHelper.getAsset.
     */
    enum ShowcaseResource implements NamedResource {
	LOADING_FRAME("showcase_loading_frame"),
	SEPARATOR("showcase_line"), FRAME("showcase_frame"),
	LOADING_GIF("event_loading"),
	BADGE_USER_UNVERIFY("showcase_badge_user_unverify"),
	BADGE_VERIFIED("showcase_badge_verified"),
	BADGE_ADMIN_UNVERIFIED("showcase_badge_admin_unverified"),
	BADGE_CANDIDATE_SELECTION("showcase_badge_candidate_selection"),
	BADGE_USER_NOT_VIEWED("showcase_badge_user_not_viewed"),
	BADGE_TOP("showcase_badge_top"),
	BADGE_POPULAR("showcase_badge_popular"),
	BADGE_SELECTED("showcase_badge_selected");

	private ShowcaseResource(String name) {
	    this.name = name;
	}

	String name;

	@Override
	public String getName() {
	    return name;
	}

    }

}
