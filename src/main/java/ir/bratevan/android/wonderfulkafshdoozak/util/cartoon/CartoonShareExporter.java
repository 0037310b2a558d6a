/*
 * Packs an account's animation file and its numbered sound files into a zip named by a random UUID
 * in the cache, then uploads it with upload info built either from the current user or from preset
 * Cartoon options. On a successful upload, the returned share link is offered through a text share
 * and handed to the caller's callback. Any other upload status, or an IOException while zipping,
 * is reported to the callback without a link.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.cartoon;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.ConvertServers;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ResourceStrings;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ShareHelper;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.ShareLinkResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.upload.CartoonInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.upload.CartoonUploader;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.upload.Quality;
import ir.bratevan.android.wonderfulkafshdoozak.util.zip.ZipUtil;
import ir.bratevan.frameroid.util.CacheFile;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CartoonShareExporter {
    public static final String LOG_TAG = CartoonShareExporter.class.getName();

    private Account source;
    /**
     * When null, buildParams uses the session user's name and the account name instead; it is set
     * by the two-argument constructor or by setOptions.
     */
    private Cartoon options;

    public CartoonShareExporter(Account source) {
        this.source = source;
    }

    public CartoonShareExporter(Account source, Cartoon options) {
        this(source);
        this.options = options;
    }

    // Builds the upload info from the current user when no cartoon options are set, otherwise from the options.
    private CartoonInfo buildParams() {
        CartoonInfo info = new CartoonInfo();

        if (options == null) {
            String userName = AppSession.getInstance().getUser().getName();
            // Only names of 1 to 39 characters are kept; for example, a null, empty or
            // 40-character name falls back to the localized placeholder string.
            if ((userName == null) || userName.length() >= 40 || userName.length() <= 0)
                userName = AppSession.getInstance().game.getString(R.string.user_export_empty_name);
            info.setUserName(userName);
            info.setName(source.getName());
            info.setVerified(false);
        } else {
            info.setId(options.getId());
            info.setName(options.getName());
            info.setUserName(options.getUserName());
            info.setEventId(options.getEventId());
            info.setDescription(options.getDescription());
            info.setVerified(options.getVerified());
        }

        return info;
    }

    // Zips the cartoon file together with all consecutive frame files that exist and returns the zip path.
    public String compressCartoons(String uuid) throws IOException {
        // The same uuid is also passed to the uploader in export, so the zip file name and the
        // upload id match.
        String filename = uuid.concat(".zip");
        CacheFile zipFile = new CacheFile("cache/cartoonsZip/" + filename, StorageType.EXT_FILE, true);

        List<String> zippers = new ArrayList<>();

        zippers.add(AppSession.getInstance().game.getStorage().getPath(source.getAnimationPath()));
        int count = 0;
        // Indices are probed from 0 and the loop stops at the first missing file. For example, if
        // files 0, 1 and 2 exist and 3 does not, the zip holds the animation plus three files. A
        // gap at index 1 leaves out index 2 onward even when those files exist.
        while (true) {
            CacheFile frame = source.getSoundPath(count);
            String framePath = AppSession.getInstance().game.getStorage().getPath(frame);
            if (new File(framePath).exists()) {
                zippers.add(framePath);
                count++;
            } else
                break;
        }
        ZipUtil.zip(zippers, AppSession.getInstance().game.getStorage().getPath(zipFile));
        // The returned path is the same one the zip was written to.
        return AppSession.getInstance().game.getStorage().getPath(zipFile);
    }

    public void setSource(Account source) {
        this.source = source;
    }

    public void setOptions(Cartoon options) {
        this.options = options;
    }

    /**
     * Every outcome gets a fresh TaskResult: success carries the ShareLinkResult, other upload
     * statuses carry only the status, and a compression failure carries ERROR.
     */
    public void export(final Callback<TaskResult> callback) {
        final TaskResult result = new TaskResult();

        try {
            String uuid = UUID.randomUUID().toString();
            String filePath = compressCartoons(uuid);
            CartoonUploader uploader = new CartoonUploader();
            // buildParams runs at call time, so options changed after export starts do not affect
            // this upload.
            uploader.upload(true, filePath, ConvertServers.randomConvertServer(), uuid, source.getMetadata(), Quality.HIGH, buildParams(), new Callback<TaskResult>() {
                @Override
                public void onResult(TaskResult object) {

                    switch (object.getStatus()) {
                        case SUCCESS:
                            // On SUCCESS the payload is cast to ShareLinkResult; a payload of
                            // another type would throw ClassCastException here.
                            final ShareLinkResult linkResult = (ShareLinkResult) object.getAccount();
                            String sub = ResourceStrings.getString(R.string.share_cartoon_link_subject);
                            // The share body is the description text, a newline, then the link.
                            String body = ResourceStrings.getString(R.string.share_cartoon_link_desc) + "\n" + linkResult.getLink();
                            String title = ResourceStrings.getString(R.string.export_share_video);
                            ShareHelper.shareText(sub, body, title);
                            result.setStatus(ResultStatus.SUCCESS);
                            result.setAccount(linkResult);
                            callback.onResult(result);
                            break;

                        default:
                            object.setStatus(object.getStatus());
                            // Only the status is copied; the upload's payload is not passed on for
                            // non-success results.
                            result.setStatus(object.getStatus());
                            callback.onResult(result);
                            break;
                    }
                }
            });
        } catch (IOException e) {
            // Compression failure stops before any upload is started.
            Log.e(LOG_TAG, "problem in compression of Cartoon");
            result.setStatus(ResultStatus.ERROR);
            callback.onResult(result);
        }
    }
}
