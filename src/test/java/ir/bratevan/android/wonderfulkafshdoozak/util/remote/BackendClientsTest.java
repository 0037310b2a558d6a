/*
 * Runs the app's real network clients against a local stub backend that is started once for the
 * whole class on port 80. Before each test a fresh AppSession is built on a Robolectric game
 * activity, and every test first registers an anonymous user through it. Each client is called
 * with a callback that drops its TaskResult into an AtomicReference. await then alternates short
 * sleeps with idling the main looper until that reference is filled or a timeout passes. The
 * server stays up across tests, so each test works with its own newly registered user.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendServer;

import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.CartoonList;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.AuthRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.BuyPackRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonData;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonSearch;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.PackResponse;
import ir.bratevan.frameroid.basic.AndroidGameTest;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.util.CacheFile;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The app's network clients against the backend replacement (stubs/server) on port 80. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendClientsTest {

    /**
     * Rebuilt before every test, so no user or products carry over between tests on the client
     * side.
     */
    private AppSession session;

    /**
     * Started once for the class, before any session is built, so the anonymous registration in
     * each test already has a server to reach.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start(80);
    }

    /**
     * Stopped after the last test so that the port is free again for other test classes that start
     * their own server.
     */
    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Before
    public void setUp() {
        // built as LauncherActivity.initialize builds it
        session = new AppSession(Robolectric.buildActivity(AndroidGameTest.TestGame.class).setup().get());
    }

    /** Runs the main looper until the background work has called back. */
    private static TaskResult await(AtomicReference<TaskResult> box, long millis) throws InterruptedException {
        // The deadline is in wall-clock milliseconds; each 20 ms sleep gives the background work
        // time, and idling the main looper runs whatever it has posted there, which is where the
        // callback arrives.
        long end = System.currentTimeMillis() + millis;
        while (box.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout the test fails with "no callback" here rather than with a null-pointer error
        // later.
        assertNotNull("no callback", box.get());
        return box.get();
    }

    private User registerAnonymously() throws InterruptedException {
        AtomicReference<TaskResult> registered = new AtomicReference<>();
        // refreshUser is what registers the anonymous account here; on success the session holds
        // the new user, which is then returned.
        session.refreshUser(registered::set);
        assertEquals(ResultStatus.SUCCESS, await(registered, 10000).getStatus());
        return session.getUser();
    }

    @Test
    public void anonymousRegistrationThenLogin() throws Exception {
        User user = registerAnonymously();
        assertTrue(user.getEmail().endsWith("@users.example"));
        assertFalse(user.getServerKey().isEmpty());

        AtomicReference<TaskResult> login = new AtomicReference<>();
        // Logging in with the registered credentials must yield a user with the same server key
        // that registration gave.
        new PremiumAuthenticator().authenticate(new AuthRequest(user.getEmail(), user.getPassword()), login::set);

        assertEquals(ResultStatus.SUCCESS, await(login, 10000).getStatus());
        assertEquals(user.getServerKey(), ((User) login.get().getAccount()).getServerKey());
    }

    @Test
    public void packListSyncStoresPacksWithTheirImages() throws Exception {
        registerAnonymously();
        AtomicReference<TaskResult> finished = new AtomicReference<>();
        Callback<TaskResult> ignore = r -> { };

        // Only the last of the four callbacks, the one called when the sync ends, is watched; the
        // others get a no-op, and the longer 30 s wait allows for pack images being fetched as
        // well.
        new SyncManager().startSync(session, ignore, ignore, ignore, finished::set);

        assertEquals(ResultStatus.SUCCESS, await(finished, 30000).getStatus());
        Map<String, Pack> byName = new HashMap<>();
        for (Pack pack : session.getProducts()) byName.put(pack.getName(), pack);
        assertTrue(byName.keySet().containsAll(Arrays.asList("basic", "jungle", "special_effects")));
        assertFalse("deleted and not owned", byName.containsKey("old_city"));
        Pack basic = byName.get("basic");
        // pack ids are the names the app looks packs up by
        assertSame(basic, session.dataCache.findGroup(basic.getId()));
        // The basic pack must come back owned, with two actors, its selected icon not waiting for
        // an update, and its normal icon stored as an existing file.
        assertTrue(basic.isPurchased());
        assertEquals(2, basic.getActors().size());
        assertFalse(basic.getSelectedIcon().isUpdatePending());
        assertTrue(new File(session.game.getStorage().getPath(basic.getNormalIcon())).isFile());
    }

    @Test
    public void uploadedCartoonIsFoundBySearch() throws Exception {
        registerAnonymously();
        // The upload is given a zip holding a single three-byte frame entry and a two-byte sound
        // file, both written to external storage.
        CacheFile zip = new CacheFile("upload/cartoon.zip", StorageType.EXT_FILE, true);
        try (ZipOutputStream out = new ZipOutputStream(session.game.getStorage().openOutput(zip))) {
            out.putNextEntry(new ZipEntry("cartoon_1/frame_0.png"));
            out.write(new byte[]{1, 2, 3});
        }
        CacheFile sound = new CacheFile("upload/cartoon.amrr", StorageType.EXT_FILE, true);
        try (OutputStream out = session.game.getStorage().openOutput(sound)) {
            out.write(new byte[]{4, 5});
        }
        CartoonData data = new CartoonData();
        data.setEventId(1);
        data.setName("کفش‌دوزک در باغ");
        data.setDuration(30);
        AtomicReference<TaskResult> uploaded = new AtomicReference<>();
        new CartoonUploader().upload(data, zip, sound, uploaded::set);
        assertEquals(ResultStatus.SUCCESS, await(uploaded, 10000).getStatus());

        CartoonSearch search = new CartoonSearch();
        // The query is only part of the name, so the search must match inside names; the first hit
        // must be the cartoon just uploaded, with its Persian name unchanged.
        search.setQuery("در باغ");
        search.setLimit(10);
        AtomicReference<TaskResult> found = new AtomicReference<>();
        new CartoonFinder().findCartoons(search, found::set);

        assertEquals(ResultStatus.SUCCESS, await(found, 10000).getStatus());
        Cartoon cartoon = ((CartoonList) found.get().getAccount()).getCartoons().get(0);
        assertEquals(((Cartoon) uploaded.get().getAccount()).getId(), cartoon.getId());
        assertEquals("کفش‌دوزک در باغ", cartoon.getName());
    }

    @Test
    public void packBoughtWithTooFewCoinsIsRefused() throws Exception {
        User user = registerAnonymously();
        BuyPackRequest request = new BuyPackRequest();
        request.setPackName("space");
        AtomicReference<TaskResult> bought = new AtomicReference<>();

        new PackBuyer().buyPack(user, request, bought::set);

        // Refusal for too few coins arrives as a successful call whose PackResponse has the
        // not-enough flag set and reports the account's balance of 100.
        assertEquals(ResultStatus.SUCCESS, await(bought, 10000).getStatus());
        PackResponse response = (PackResponse) bought.get().getAccount();
        assertTrue(response.isNotEnoughCoin());
        assertEquals(100, response.getBalance());
    }

    @Test
    public void spendingMoreCoinsThanOwnedIsNotEnough() throws Exception {
        registerAnonymously();
        AtomicReference<TaskResult> spent = new AtomicReference<>();

        new CoinManager().consumeCoin(101, spent::set);

        // Unlike buying a pack, spending 101 coins, one more than the 100 a new account reports,
        // comes back as the NOT_ENOUGH status itself.
        assertEquals(ResultStatus.NOT_ENOUGH, await(spent, 10000).getStatus());
    }

    @Test
    public void wrongKafshKeyIsUnauthorized() throws Exception {
        User user = registerAnonymously();
        // Only the client's copy of the key is changed, so the server still has the user but
        // answers the request's key with UNAUTHORIZED.
        user.setServerKey("not-the-key");
        AtomicReference<TaskResult> packs = new AtomicReference<>();

        new PackListLoader().loadPacks(user, false, null, null, packs::set);

        assertEquals(ResultStatus.UNAUTHORIZED, await(packs, 10000).getStatus());
    }
}
