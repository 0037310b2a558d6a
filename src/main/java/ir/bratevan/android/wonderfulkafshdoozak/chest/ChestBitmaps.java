/*
 * Holds the price, past-price, confirm and coin bitmaps that chest cards draw, so they are decoded
 * once and shared rather than per card. The constructor resolves each image name to an asset path
 * through the session's asset catalog. load then decodes the bitmaps and release recycles them.
 * The loaded flag makes a repeated load, or a release when nothing is loaded, do nothing. Cards
 * read the package-private bitmap fields directly, so load must have succeeded before a card draws
 * them.
 */
package ir.bratevan.android.wonderfulkafshdoozak.chest;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;

import java.io.IOException;

/**
 * This class provides common images that are shared between the cards in the chest.
 */
public class ChestBitmaps {
    private static final String logTag = ChestBitmaps.class.getName();

    private final AssetCatalog imageLoader;

    private final AssetPath currentPriceSource;
    private final AssetPath pastPriceSource;
    private final AssetPath confirmSource;
    private final AssetPath coinSource;
    private final AssetPath coinSmallSource;

    /**
     * Package-private so ChestCard can read them directly; they stay null until load succeeds, and
     * release recycles them without nulling them.
     */
    Bitmap currentPriceBitmap;
    Bitmap pastPriceBitmap;
    Bitmap confirmBitmap;
    Bitmap coinBitmap;
    Bitmap coinSmallBitmap;

    private boolean loaded = false;

    public ChestBitmaps(AppSession components) {
        this.imageLoader = components.dbHelper;

        currentPriceSource = resolveImage(ChestImage.CURRENT_PRICE);
        pastPriceSource = resolveImage(ChestImage.PAST_PRICE);
        confirmSource = resolveImage(ChestImage.CONFIRM);
        coinSource = resolveImage(ChestImage.COIN);
        coinSmallSource = resolveImage(ChestImage.COIN);
    }

    private AssetPath resolveImage(ChestImage id) {
        return imageLoader.getAsset(id.getName());
    }

    /**
     * Recycles the loaded bitmaps.
     */
    public void release() {
        // Guarded so a second release, or a release after a failed load, does not touch bitmaps
        // that were never decoded or were already recycled.
        if (loaded) {
            currentPriceBitmap.recycle();
            pastPriceBitmap.recycle();
            confirmBitmap.recycle();
            coinBitmap.recycle();
            coinSmallBitmap.recycle();

            loaded = false;
        }
    }

    /**
     * Loads the images into the memory.
     *
     * @param assets The asset manager to load the bitmaps with.
     */
    public void load(AssetManager2 assets) {
        if (!loaded) {
            try {
                currentPriceBitmap = ImageLoader.load(currentPriceSource, assets);
                pastPriceBitmap = ImageLoader.load(pastPriceSource, assets);
                confirmBitmap = ImageLoader.load(confirmSource, assets);
                coinBitmap = ImageLoader.load(coinSource, assets);
                // Decodes the same coin image again at a scaled 30 by 29 target size; ChestCard
                // draws this smaller copy beside the struck-through original price.
                coinSmallBitmap = ImageLoader.load(coinSource, assets, (int) Dimens.scale(30), (int) Dimens.scale(29));
                // Set only after all five decodes succeed, so an IOException partway through
                // leaves loaded false and the next call retries every image.
                loaded = true;
            } catch (IOException e) {
                // The failure is logged and swallowed, so callers cannot assume the bitmaps exist
                // once load returns.
                Log.e(logTag, "Could not load chest's CommonWrapper images", e);
            }
        }
    }
}
