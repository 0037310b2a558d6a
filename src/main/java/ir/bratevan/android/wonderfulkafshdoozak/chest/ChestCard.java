/*
 * Draws one pack as a clickable card in the chest: its cover, then either a confirm image for a
 * purchased pack or a price area with an optional discount tag, discount percent and new-pack tag.
 * onLayoutChange decodes images once. A pack that is purchased and already downloaded uses its
 * stored cover and sample images. Any other pack shows a placeholder and starts a download of its
 * card and sample files, swapping in the real cover when the callback reports success. Until then
 * drawContent draws the placeholder with a spinning loading icon. Shared price and coin images
 * come from a ChestBitmaps that must be loaded separately.
 */
package ir.bratevan.android.wonderfulkafshdoozak.chest;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardFrame;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardItem;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.util.coin.CoinConverter;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each pack in the chest is represented as a {@link ChestCard}. The objects of this class are fixed shaped, but other
 * data like pictures, texts, etc. may change according to the pack data provided by the constructor.
 */
public class ChestCard extends ClickableView implements Loadable {
    private static final String logTag = ChestCard.class.getName();
    /**
     * Horizontal offset of the cover inside the view; the loading icon uses its own offset of 30
     * scaled units instead.
     */
    private static final float cardMarginX = Dimens.scale(25f);

    private static final float priceIconX = Dimens.scale(87f);
    private static final float priceIconY = Dimens.scale(244f);
    /**
     * Price text starts 112 scaled units to the right of the price icon.
     */
    private static final float priceTextX = priceIconX + Dimens.scale(112f);
    private static final float priceTextY = Dimens.scale(286f);

    private static final float pastPriceX = Dimens.scale(120f);
    private static final float pastPriceY = Dimens.scale(298f);
    /**
     * The struck-through original price sits 46 scaled units below the current price text, plus 3
     * more where it is drawn.
     */
    private static final float pastPriceTextY = priceTextY + Dimens.scale(46f);

    private static final float redeemX = Dimens.scale(144f);
    private static final float redeemY = Dimens.scale(244f);

    private static final float newPackTagX = Dimens.scale(285f);
    private static final float newPackTagY = Dimens.scale(-35f);

    private static final float discountTagX = Dimens.scale(5f);
    private static final float discountTagY = Dimens.scale(247f);

    private final Paint pricePaint;
    private final Paint priceTextPaint;
    private final Paint oldPricePaint;
    private final Paint discountPaint;

    private Bitmap cardBitmap;
    private Bitmap newPackTagBitmap;
    private Bitmap discountTagBitmap;
    private final ChestBitmaps chest;
    private boolean loaded = false;
    /**
     * True once the real cover can be drawn; until then drawContent shows the placeholder and
     * spinner. The five-argument constructor can preset it, and onLayoutChange may overwrite it.
     */
    private boolean cardReady = false;
    private Bitmap loadingBitmap = null;


    private Pack card;

    /**
     * Asset paths of the four sample images. They are filled from the pack when its files are
     * already present, or from the downloaded frames after a successful download. getCardImages
     * returns this same list object.
     */
    private List<AssetPath> cardImages = new ArrayList<AssetPath>();

    private boolean showNewPackTag = false;
    /**
     * Rotation of the loading icon in degrees, advanced by 10 on each frame drawn while the card
     * is not ready.
     */
    private float loadingRotation = 0;
    /**
     * Set while a download is in flight, so another onLayoutChange before loaded is true does not
     * start a second download.
     */
    private boolean downloading = false;
    /**
     * Prices in coins, decoded once in the constructor; any difference between the two turns on
     * the discount display.
     */
    private int currentPrice;
    private int originalPrice;
    private AppSession appComponents;

    /**
     * Creates a {@link ChestCard} instance based on the given pack data object.
     *
     * @param card     The pack data
     * @param chest    Images shared between the chest cards
     * @param sessions Useful app components
     */
    public ChestCard(Pack card, ChestBitmaps chest, AppSession sessions) {
        this.card = card;
        this.chest = chest;
        this.appComponents = sessions;

        // Copies the session's shared paint so the colour and size changes here leave it
        // untouched; the other three paints are then copied from this one.
        pricePaint = new Paint(sessions.paints.getPaint());
        pricePaint.setColor(0xFFB31925);
        pricePaint.setTextSize(Dimens.scale(45));

        priceTextPaint = new Paint(pricePaint);
        priceTextPaint.setColor(0xFFB31925);
        priceTextPaint.setTextSize(Dimens.scale(25));

        oldPricePaint = new Paint(pricePaint);
        oldPricePaint.setColor(0xFFB41825);
        oldPricePaint.setTextSize(Dimens.scale(25));
        // Adds strike-through while keeping whatever flags the base paint already had.
        oldPricePaint.setFlags(oldPricePaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        oldPricePaint.setTextAlign(Paint.Align.LEFT);


        discountPaint = new Paint(pricePaint);
        discountPaint.setColor(0xFFB41825);
        discountPaint.setTextSize(Dimens.scale(20));

        //Current and original price in coins
        currentPrice = (int) CoinConverter.decode(card.getPrice());
        originalPrice = (int) CoinConverter.decode(card.getOriginalPrice());
    }

    /**
     * Creates a {@link ChestCard} instance based on the given pack data object,
     * also parameters for showing new card tag and determine if this card is ready or not.
     *
     * @param card         The pack to bind this object with
     * @param showTag      Determine if <code>new card</code> tag should be shown above the card or not
     * @param isCardLoaded Determine if the card is ready to be drawn
     */
    public ChestCard(Pack card, ChestBitmaps chest, AppSession sessions, boolean showTag, boolean isCardLoaded) {
        // isCardLoaded marks the card ready at once, but onLayoutChange may later set cardReady
        // again depending on the pack's state and the download result.
        this(card, chest, sessions);
        this.showNewPackTag = showTag;
        this.cardReady = isCardLoaded;
    }

    /**
     * Builds a downloadable frame for one pack item, stored as an external file and carrying the
     * item's name and version. It is passed to the cache manager for download and later given to
     * ImageLoader as an asset path.
     */
    private CardFrame createSampleCard(CardItem imageSet) {
        CardFrame sampleCard = new CardFrame();
        sampleCard.setStorageType(StorageType.EXT_FILE);
        sampleCard.setName(imageSet.getName());
        sampleCard.setDownloadable(true);
        sampleCard.setPack(card);
        sampleCard.setVersion(imageSet.getVersion());
        return sampleCard;
    }

    private AssetPath resolveTagImage(CardImage image) {
        return appComponents.dbHelper.getAsset(image.getName());
    }

    public List<AssetPath> getCardImages() {
        return cardImages;
    }

    @Override
    public void onMove(float rate, float degree) {
    }

    @Override
    public void onLayoutChange(AssetManager2 imageLoader) throws Exception {
        // The body runs once until release. loaded is set only at the end, so an exception from
        // any decode leaves the card unloaded and a later call starts over.
        if (!loaded) {
            // Only a purchased pack whose files are already present is ready at once; an
            // unpurchased pack also takes the placeholder-and-download path.
            if (card.isPurchased() && !card.needsDownload()) {
                cardBitmap = ImageLoader.load(card.getCover(), imageLoader);

                // Exactly four sample images, indices 0 to 3, are taken from the pack.
                cardImages.add(card.getSampleImage(0));
                cardImages.add(card.getSampleImage(1));
                cardImages.add(card.getSampleImage(2));
                cardImages.add(card.getSampleImage(3));

                cardReady = true;
                downloading = false;
            } else {
                cardBitmap = ImageLoader.load(resolveTagImage(CardImage.NOT_DOWNLOAD_CARD), imageLoader);
                Set<CardFrame> missingCards = new HashSet<CardFrame>();
                // The local variable card shadows the pack field; this.card below still refers to
                // the pack.
                CardFrame card = null, sampleCard1 = null, sampleCard2 = null, sampleCard3 = null, sampleCard4 = null;
                for (CardItem item : this.card.getCardItems()) {
                    // Items are matched by name suffix. The one ending in _card becomes the cover
                    // frame, and _sample_1 to _sample_4 become the samples. Other items are
                    // ignored, and a suffix with no item leaves its frame null. If two items share
                    // a suffix, the later one is kept in the variable, but both are in the
                    // download set.
                    if (item.getName().endsWith("_card")) {
                        card = createSampleCard(item);
                        missingCards.add(card);
                    } else if (item.getName().endsWith("_sample_1")) {
                        sampleCard1 = createSampleCard(item);
                        missingCards.add(sampleCard1);
                    } else if (item.getName().endsWith("_sample_2")) {
                        sampleCard2 = createSampleCard(item);
                        missingCards.add(sampleCard2);
                    } else if (item.getName().endsWith("_sample_3")) {
                        sampleCard3 = createSampleCard(item);
                        missingCards.add(sampleCard3);
                    } else if (item.getName().endsWith("_sample_4")) {
                        sampleCard4 = createSampleCard(item);
                        missingCards.add(sampleCard4);
                    }
                }

                // Skipped while an earlier download is still running; cardReady then stays as it
                // is.
                if (!downloading) {
                    downloading = true;

                    try {
                        // Final copies let the anonymous callback capture the frames built above.
                        final CardFrame cardCopy = card,
                                sampleCard1Copy = sampleCard1, sampleCard2Copy = sampleCard2,
                                sampleCard3Copy = sampleCard3, sampleCard4Copy = sampleCard4;

                        // Requests every collected frame. The result comes back through the
                        // callback, which swaps in the cover and fills the sample list only on
                        // SUCCESS.
                        CacheManager.downloadMissing(null, null, missingCards, new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult taskResult) {
                                // Cleared first, so both a failed and a successful result allow a
                                // later download attempt.
                                downloading = false;
                                try {
                                    if (taskResult.getStatus() == ResultStatus.SUCCESS) {
                                        //Put new card here
                                        cardBitmap = ImageLoader.load(cardCopy, imageLoader);

                                        // A sample suffix with no matching item adds null here, so
                                        // users of getCardImages may see null entries.
                                        cardImages.add(sampleCard1Copy);
                                        cardImages.add(sampleCard2Copy);
                                        cardImages.add(sampleCard3Copy);
                                        cardImages.add(sampleCard4Copy);

                                        cardReady = true;
                                    } else {
                                        // On failure the placeholder stays, and drawContent keeps
                                        // spinning the loading icon.
                                        cardReady = false;
                                    }
                                } catch (Exception e) {
                                    // If decoding the downloaded cover fails, the placeholder is
                                    // loaded again; cardReady keeps its earlier value, because the
                                    // exception comes before it is set.
                                    Log.e(logTag, "error in create bitmap", e);
                                    try {
                                        cardBitmap = ImageLoader.load(resolveTagImage(CardImage.NOT_DOWNLOAD_CARD), imageLoader);
                                    } catch (IOException e1) {
                                        Log.e(logTag, "error in create bitmap", e1);
                                    }
                                }

                            }
                        });
                    } catch (Throwable t) {
                        // Any failure while starting the download is logged, and the flag is
                        // cleared so a later call can try again.
                        Log.e(logTag, "error in starting download", t);
                        downloading = false;
                    }
                }
            }

            // These three decodes run on both paths; a failure here throws out of the method
            // before loaded is set.
            loadingBitmap = ImageLoader.load(resolveTagImage(CardImage.LOADING), imageLoader);
            newPackTagBitmap = ImageLoader.load(resolveTagImage(CardImage.NEW_PACK_TAG), imageLoader);
            discountTagBitmap = ImageLoader.load(resolveTagImage(CardImage.DISCOUNT_TAG), imageLoader);

            // The view's size is taken from whatever bitmap is in cardBitmap at this point, which
            // is the stored cover or the placeholder.
            width = cardBitmap.getWidth();
            height = cardBitmap.getHeight();
            loaded = true;
        }
    }

    @Override
    public void drawContent(Canvas2 d) {
        // Not ready: the placeholder is drawn with a loading icon that turns 10 degrees further
        // each frame. The icon is centred on the cover and shifted 30 scaled units right.
        if (!cardReady) {
            d.drawBitmap(cardBitmap, x + cardMarginX, y + 0);
            if (loadingBitmap != null && cardBitmap != null) {
                loadingRotation += 10;

                d.drawBitmap(loadingBitmap,
                        x + cardBitmap.getWidth() / 2 - loadingBitmap.getWidth() / 2 + Dimens.scale(30),
                        y + cardBitmap.getHeight() / 2 - loadingBitmap.getHeight() / 2,
                        loadingRotation);
            }
        } else {
            d.drawBitmap(cardBitmap, x + cardMarginX, y + 0);

            // A purchased pack shows only the confirm image; the price, discount and new-pack tag
            // are drawn only for an unpurchased pack.
            if (card.isPurchased()) {
                d.drawBitmap(chest.confirmBitmap, x + redeemX, y + redeemY);
            } else {
                // A non-empty price label together with a PRICE_TAG property replaces the numeric
                // price and discount with that tag's text.
                if (!TextUtils.isEmpty(card.getPriceLabel()) && card.getProperties().get("PRICE_TAG") != null) {
                    d.drawBitmap(chest.currentPriceBitmap, x + priceIconX, y + priceIconY);
                    d.drawText((String) card.getProperties().get("PRICE_TAG"), x + priceTextX, y + priceTextY, priceTextPaint);
                } else {
                    // Any difference between the prices, including a current price higher than the
                    // original, triggers the discount display.
                    if (currentPrice != originalPrice) {
                        d.drawBitmap(discountTagBitmap, x + discountTagX, y + discountTagY);

                        d.drawBitmap(chest.pastPriceBitmap, x + pastPriceX, y + pastPriceY);
                        d.drawText("" + originalPrice, x + priceTextX, y + pastPriceTextY + Dimens.scale(3), oldPricePaint);
                        d.drawBitmap(chest.coinSmallBitmap, x + priceIconX + Dimens.scale(75), y + priceIconY + Dimens.scale(70));

                        String discount = appComponents.game.getApplicationContext().getString(R.string.discount);
                        d.drawRotatedText(discount, x + Dimens.scale(40), y + Dimens.scale(340), discountPaint, -70f);

                        // The percent is truncated toward zero and then cut to a multiple of 5.
                        // For example, original 1000 and current 730 give 27, and 27 minus 27 % 5
                        // gives 25%. A higher current price gives a negative value, so -13 becomes
                        // -10.
                        int percent = (int) ((originalPrice - currentPrice) / (float) originalPrice * 100);
                        percent -= percent % 5;
                        discount = percent + "%";
                        d.drawRotatedText(discount, x + Dimens.scale(60), y + Dimens.scale(348), discountPaint, -70f);
                    }

                    d.drawBitmap(chest.currentPriceBitmap, x + priceIconX, y + priceIconY);
                    // The current price is drawn 20 scaled units further right than priceTextX,
                    // and the full-size coin is placed after it.
                    d.drawText("" + currentPrice, x + priceTextX + Dimens.scale(20), y + priceTextY, pricePaint);
                    d.drawBitmap(chest.coinBitmap, x + priceIconX + Dimens.scale(60), y + priceIconY + Dimens.scale(12));
                }

                // Drawn only for a ready, unpurchased card; the negative Y offset puts the tag
                // above the card's top edge.
                if (showNewPackTag) {
                    d.drawBitmap(newPackTagBitmap, x + newPackTagX, y + newPackTagY);
                }
            }

        }

    }

    @Override
    public void onClick(boolean up, float x, float y) {
        super.onClick(up, x, y);
    }

    @Override
    public void release() {
        // Recycles only this card's own bitmaps; the shared ChestBitmaps images are released
        // separately. Clearing loaded lets the next onLayoutChange decode them again.
        if (loaded) {
            loadingBitmap.recycle();
            loadingBitmap = null;

            cardBitmap.recycle();
            cardBitmap = null;

            newPackTagBitmap.recycle();
            newPackTagBitmap = null;

            discountTagBitmap.recycle();
            discountTagBitmap = null;

            loaded = false;
        }
    }

    @Override
    public boolean isEmpty() {
        // A card counts as empty until onLayoutChange has finished decoding its images.
        return !loaded;
    }

    /**
     * @return true if the card image is ready to be drawn.
     */
    public boolean isCardReady() {
        return cardReady;
    }

    public Pack getCard() {
        return card;
    }
}
