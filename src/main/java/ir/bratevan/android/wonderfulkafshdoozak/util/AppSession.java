/*
 * Process-wide application state shared by every screen: the game, paints, database and asset
 * catalog, the registered screens, the loaded packs, the current user, the purchase helper and
 * preferences, plus static flags and a counter. The constructor stores itself as the singleton
 * that `getInstance` returns. The user is read from the database on first access, and
 * `replaceUser`/`reloadUser` save and reread it. Pack lists are filtered and ordered from the
 * items loaded by `loadData`. Analytics methods send hits through the application's tracker, and a
 * separate JSON file on external storage can hold a copy of the user.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import ir.bratevan.android.wonderfulkafshdoozak.common.PaintFactory;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.db.DatabaseFactory;
import ir.bratevan.android.wonderfulkafshdoozak.db.ProductBuilder;
import ir.bratevan.android.wonderfulkafshdoozak.db.UserRepository;
import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.UserRegistrar;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticHelper;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation.SoundIndex;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation2.Stage;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback.ListCallback;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback.PurchaseHelper;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PreferenceStore;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.frameroid.basic.AndroidGame;
import ir.bratevan.frameroid.util.CacheFile;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class AppSession {

    private static final String logTag = AppSession.class.getName();
    /**
     * Shared by all sessions; `incrementCounter` returns the new value, and `clearSession` resets
     * it to zero.
     */
    private static int pendingCount = 0;
    private static int counter = 0;
    /**
     * Overwritten by each constructor call, so `getInstance` returns the most recently created
     * session.
     */
    private static AppSession instance;
    public static boolean isReady = false;
    public static boolean isTrackingDisabled = false;
    public static boolean isFirstLaunch = false;
    public static boolean isSyncing = false;
    public static boolean isUpdating = false;

    public final AndroidGame game;
    public final PaintFactory paints;
    public final Map<ScreenId, AbstractScreen> screens;
    public final AssetCatalog dbHelper;
    public final SQLiteDatabase database;
    public MediaPlayer player;
    public Stage syncer;
    public boolean active = true;
    public SoundIndex dataCache;
    private boolean newPacks = false;
    private boolean newEvents = false;
    private User user;
    private List<Pack> items;
    private List<String> pending;
    /**
     * Stays empty if the package lookup fails.
     */
    private String version = "";
    private List<String> syncedPackIds = new ArrayList<String>();
    private List<String> remoteKeys = new ArrayList<String>();
    private PurchaseHelper remoteStore;
    private PreferenceStore settings;

    public AppSession(AndroidGame game) {
        // `instance` is assigned before the rest of construction finishes. `loadData` runs after
        // the database is opened but before `remoteStore` and `settings` are set, so both are
        // still null while it runs.
        instance = this;
        this.game = game;
        paints = new PaintFactory(game.getApplicationContext());
        screens = new HashMap<ScreenId, AbstractScreen>();
        database = DatabaseFactory.open(game.getApplicationContext());
        dbHelper = new AssetCatalog(database);
        syncer = new Stage(this);
        loadData();
        remoteStore = new PurchaseHelper(game);
        settings = new PreferenceStore(game.getApplicationContext());

        try {
            version = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "cannot find version of app");
        }
    }

    public static AppSession getInstance() {
        // Fails fast when no session has been constructed yet, instead of returning null.
        if (instance == null) {
            throw new RuntimeException("KSession is null");
        }
        return instance;
    }

    public static int getCounter() {
        return counter;
    }

    public static int incrementCounter() {
        counter++;
        return counter;
    }

    public static void resetCounter() {
        counter = 0;
    }

    /**
     * Builds a screen-view hit carrying the product and its action, then sends it under the given
     * screen name through the app tracker.
     */
    public void trackProductAction(Product product,
                                   ProductAction pAction,
                                   AnalyticsLabels.ScreenName screenName) {
        HitBuilders.ScreenViewBuilder viewBuilder = new HitBuilders.ScreenViewBuilder().addProduct(product)
                .setProductAction(pAction);
        Tracker purchaseTracker = ((AnalyticHelper) game.getApplication())
                .getTracker(AnalyticHelper.TrackerType.APP_TRACKER);

        purchaseTracker.setScreenName(screenName.getScreenName());
        purchaseTracker.send(viewBuilder.build());
    }

    public void registerScreen(AbstractScreen screen) {
        this.screens.put(screen.getScreenType(), screen);
    }

    /**
     * A null label and a zero value are left out of the hit, so an explicit value of 0 is never
     * sent. Any failure, including the application not being an `AnalyticHelper`, is logged
     * instead of thrown.
     */
    public void trackEvent(AnalyticsLabels.EventCategory catagory,
                           AnalyticsLabels.EventAction action,
                           String label,
                           long value) {
        try {
            Tracker gTracker = ((AnalyticHelper) game.getApplication())
                    .getTracker(AnalyticHelper.TrackerType.APP_TRACKER);
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                    .setCategory(catagory.getCategory())
                    .setAction(action.getActions());
            if (label != null) {
                event = event.setLabel(label);
            }
            if (value != 0) {
                event = event.setValue(value);
            }
            gTracker.send(event.build());
        } catch (Throwable e) {
            Log.e(logTag, "Exception in sending Analytic " + e.getMessage(), e);
        }
    }

    public void trackScreen(AnalyticsLabels.ScreenName screenName) {
        try {
            Tracker gTracker = ((AnalyticHelper) game.getApplication())
                    .getTracker(AnalyticHelper.TrackerType.APP_TRACKER);
            gTracker.setScreenName(screenName.getScreenName());
            gTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Throwable e) {
            Log.e(logTag, "Exception in sending Analytic " + e.getMessage(), e);
        }
    }


    /**
     * A non-null user is saved first; the cached user is then always replaced by what the database
     * returns, so passing null just reloads it.
     */
    public void replaceUser(User user) {
        if (user != null)
            UserRepository.save(user, database);
        this.user = UserRepository.load(database);

    }

    public void refreshUser(Callback<TaskResult> onFetchDataCompleted) {
        UserRegistrar task = new UserRegistrar(this, onFetchDataCompleted);

        task.register();
    }

    public void trackPurchase(String sku,
                              double value,
                              String currency,
                              AnalyticsLabels.ScreenName screenName
    ) {
        // Reports a single unit of the SKU at the given price as a purchase action.
        trackProductAction(new Product().setQuantity(1).setId(sku).setPrice(value),
                new ProductAction("purchase").setTransactionId(currency),
                screenName);

    }

    public void setNewPacks(boolean newPacks) {
        this.newPacks = newPacks;
    }


    /**
     * Throws a NullPointerException for a null argument.
     */
    public boolean matchesVersion(String currentVersion) {
        return currentVersion.equals(version);
    }


    /**
     * Returns the live list itself, so any change a caller makes is seen by every other caller.
     */
    public List<String> getSyncedPackIds() {
        return syncedPackIds;
    }

    public void setNewEvents(boolean newEvents) {
        this.newEvents = newEvents;
    }

    public List<Pack> getProducts() {
        return items;
    }

    public void clearSession() {
        AppSession.resetCounter();
        AppSession.isFirstLaunch = false;
        AppSession.isSyncing = false;
        if (MainMenuScreen.pendingPrizes != null)
            MainMenuScreen.pendingPrizes.clear();
    }

    /**
     * Keeps only items that are not hidden and are available, in their loaded order.
     */
    public List<Pack> getAvailableProducts() {
        List<Pack> availableProducts = new ArrayList<Pack>();
        for (Pack item : items) {
            if (!item.isHidden()) {
                if (item.isAvailable()) {
                    availableProducts.add(item);
                }
            }
        }
        return availableProducts;
    }

    /**
     * Hidden items are not filtered here. Every item lands in exactly one group because the last
     * branch covers all unavailable items that have a token. Example: loaded order A (available),
     * B (no token), C (token), D (no token) gives C, D, B, A.
     */
    public List<Pack> getSortedProducts() {
        List<Pack> featured = new ArrayList<Pack>();
        List<Pack> latest = new ArrayList<Pack>();
        List<Pack> owned = new ArrayList<Pack>();
        for (Pack item : items) {
            if (item.isAvailable()) {
                featured.add(item);
            } else if (TextUtils.isEmpty(item.getPurchaseToken())) {
                latest.add(item);
            } else if (!TextUtils.isEmpty(item.getPurchaseToken())) {
                owned.add(item);
            }
        }
        // Items with a purchase token first, then those without in reverse order, available ones last
        List<Pack> sortedProducts = new ArrayList<Pack>();
        sortedProducts.addAll(owned);
        Collections.reverse(latest);
        sortedProducts.addAll(latest);
        sortedProducts.addAll(featured);
        return sortedProducts;
    }

    public List<String> getPending() {
        // Created lazily and returned live, so callers add and remove entries directly.
        if (pending == null) {
            pending = new ArrayList<String>();
        }
        return pending;
    }

    public boolean hasNewPacks() {
        return newPacks;
    }

    public boolean hasNewEvents() {
        return newEvents;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Replaces `items` with every pack in the database and rebuilds `dataCache`. Callers of
     * `getProducts` that still hold the old list keep the old contents.
     */
    public void loadData() {
        ProductBuilder builder = new ProductBuilder(database);

        items = builder.loadAll(database);
        dataCache = new SoundIndex(this);
    }

    /**
     * Acts only on a loaded user with rank above zero. It deletes the database row, blanks the
     * in-memory account fields, sets level and rank to zero and clears both registration
     * preference flags. A user of rank zero or less, or no cached user, is left unchanged.
     */
    public void resetUser() {
        if (user != null) {
            if (user.getRank() > 0) {
                new UserRepository().delete(user, database);
                user.setServerKey("");
                user.setVerified(false);
                user.setEmail("");
                user.setLevel(0);
                user.setBirthday("");
                user.setMale(true);
                user.setName("");
                user.setPassword("");
                user.setRegistered(false);
                user.setRank(0);
                getSettings().putBoolean(PrefKey.IS_REGISTERED, false);
                getSettings().putBoolean(PrefKey.IS_BASIC_REGISTERED, false);
            }
        }
    }

    public User getUser() {
        if (user == null) {
            user = UserRepository.load(database);
        }
        return user;
    }

    /**
     * Saves the cached user, if any, then rereads it, so the object returned by `getUser` is
     * replaced by a fresh one.
     */
    public void reloadUser() {
        if (user != null)
            UserRepository.save(user, database);
        user = UserRepository.load(database);
    }

    public PurchaseHelper getRemoteStore() {
        return remoteStore;
    }

    public PreferenceStore getSettings() {
        return settings;
    }

    public void loadRemoteKeys()
            throws Exception {
        // Queries only when the cached key list is empty and billing setup is done; a non-empty
        // list or an unfinished setup returns at once. The query result is asynchronous and
        // replaces `remoteKeys` only on success, so a failed query leaves the list empty and a
        // later call queries again.
        if (remoteKeys != null &&
                (!remoteKeys.isEmpty() || !getRemoteStore().isSetupDone())
                ) {
            return;
        }
        getRemoteStore().queryPurchases("", new ListCallback() {
            @Override
            public void onResult(boolean status, List<String> data) {
                if (status) {
                    remoteKeys = data;
                }
            }
        });
    }

    /**
     * Writes the current user as one JSON line. An I/O failure is only logged, and the writer is
     * closed in every case, which also closes the output stream.
     */
    public void saveUser() {
        PrintWriter fDataOut = null;
        try {
            CacheFile cacheFile = new CacheFile("user/user_premium.dat", StorageType.EXT_FILE, true);
            OutputStream outputStream = game.getStorage().openOutput(cacheFile);
            fDataOut = new PrintWriter(outputStream);
            fDataOut.print(getUser().toJson());

        } catch (IOException exception) {
            Log.e(logTag, "error in save user to file");
        } finally {
            if (fDataOut != null)
                fDataOut.close();
        }

    }

    /**
     * Reads only the first line. A missing file, an empty first line or bad JSON all end in the
     * catch block, which returns a fresh `User` with blank name, server key, email and birthday
     * rather than null.
     */
    public User loadUser() {
        User userFromFile = new User();
        Scanner scanner = null;
        try {
            CacheFile cacheFile = new CacheFile("user/user_premium.dat", StorageType.EXT_FILE, true);
            InputStream inputStream = game.getStorage().openInput(cacheFile);
            scanner = new Scanner(inputStream);
            String jsonData = scanner.nextLine();
            if (TextUtils.isEmpty(jsonData)) {
                throw new RuntimeException("user file is empty");
            } else {
                userFromFile = User.fromJson(new JSONObject(jsonData));
            }

        } catch (Exception exception) {
            Log.e(logTag, "error in opening user info file");
            userFromFile.setName("");
            userFromFile.setServerKey("");
            userFromFile.setEmail("");
            userFromFile.setBirthday("");
        } finally {
            if (scanner != null)
                scanner.close();
        }
        return userFromFile;
    }

    /**
     * Uses the same path and storage type as `saveUser` and `loadUser`.
     */
    public void deleteUserFile() {
        CacheFile cacheFile = new CacheFile("user/user_premium.dat", StorageType.EXT_FILE, true);
        game.getStorage().delete(cacheFile);
    }

}
