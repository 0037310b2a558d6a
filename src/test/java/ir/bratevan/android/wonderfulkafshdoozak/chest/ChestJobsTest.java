/*
 * Drives the shop screens from the main menu with taps, swipes and game frames, and checks each
 * outcome twice. In the app it reads partly through private screen fields by reflection, and on
 * the backend it queries over HTTP as the app's user. Backend calls also set up state between
 * steps, such as adding coins before a second purchase. Music is switched off before each test,
 * and the helper methods supply the gestures, the bounded polling waits and the backend reads that
 * the tests share.
 */
package ir.bratevan.android.wonderfulkafshdoozak.chest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import ir.bratevan.android.wonderfulkafshdoozak.AppTest;
import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.KafshCrypto;
import ir.bratevan.frameroid.ui.gallery.Carousel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The shop jobs: chest, pack details, coin shop, redeem code, recommend-the-app gift (shots in target/screens/). */
public class ChestJobsTest extends AppTest {

    /** No music: Robolectric's looping player floods the main looper once a screen has been up a while. */
    @Before
    public void noMusic() {
        AppSession session = AppSession.getInstance();
        session.getSettings().putBoolean(PrefKey.BACKGROUND_MUSIC, false);
        // Turning the preference off does not touch a player that already exists, so it is also
        // released and the shared field cleared.
        if (session.player != null) {
            session.player.release();
            session.player = null;
        }
    }

    @Test
    public void theChestShowsThePacksWithTheirSamplesAndPrices() throws Exception {
        startAtMainMenu();
        openChest();
        save("chest");

        ChestCard card = selected();
        assertTrue(card.isCardReady());
        assertEquals(4, card.getCardImages().size());
        // anyOwned and the carousel are private screen fields named by string, so renaming them on
        // the screen breaks these tests only when they run.
        assertTrue(ReflectionHelpers.getField(activity.getCurrentScreen(), "anyOwned"));
        // a pack the server sends without an original price shows no discount
        assertEquals(card.getCard().getPrice(), card.getCard().getOriginalPrice());
    }

    @Test
    public void aPackBoughtWithEnoughCoinsIsDownloadedAndTooFewCoinsOpenTheCoinShop() throws Exception {
        startAtMainMenu();
        openChest();
        // The selection moves with each leftward swipe: four reach the pack named jungle here, and
        // one reaches the prize pack in a later test.
        for (int i = 0; i < 4; i++)
            swipe(900, 400);
        assertEquals("jungle", selected().getCard().getName());
        tap(420, 220);
        assertEquals(ScreenId.PACK_DETAILS, screen());
        save("pack-details");

        // The first attempt is made with the starting balance and is refused with the
        // not-enough-coin notice on the coin shop; back then returns to the same pack.
        tap(930, 518);
        waitFor(ScreenId.COIN);
        assertEquals(activity.getString(R.string.not_enough_coin), notice());
        back();
        assertEquals(ScreenId.PACK_DETAILS, screen());

        // Fifty coins are added through the backend, not the app, before the same buy key is
        // pressed again.
        server("http://www.appserver.example/api/consumable?action=addCoin&count=50");
        tap(930, 518);
        // the loading indicator shows until the bought pack is downloaded
        awaitLoading();
        assertEquals(ScreenId.PACK_DETAILS, screen());
        save("pack-bought");
        assertTrue(serverPack("jungle").getBoolean("purchased"));
        assertEquals(0, AppSession.getInstance().getUser().getCoins());
        // Both the backend purchase flag and the local cache are checked, since a bought pack that
        // failed to download would pass the first check alone.
        assertFalse(AppSession.getInstance().dataCache.findGroup("jungle").needsDownload());
    }

    @Test
    public void reDownloadingABoughtPackRestoresItsDeletedImageAndKeepsItOnTheStage() throws Exception {
        startAtMainMenu();
        openChest();
        for (int i = 0; i < 4; i++)
            swipe(900, 400);
        tap(420, 220);
        server("http://www.appserver.example/api/consumable?action=addCoin&count=50");
        tap(930, 518);
        awaitLoading();
        // The file of the pack's first actor is deleted, and the assertion makes sure it existed,
        // so the re-download has something to restore.
        File image = new File(activity.getStorage().getPath(AppSession.getInstance().dataCache.findGroup("jungle").getActors().get(0)));
        assertTrue(image.delete());
        back();             // the signup invite
        back();             // the chest, the pack still selected
        tap(420, 220);
        assertEquals(ScreenId.PACK_DETAILS, screen());

        tap(930, 518);      // re-download
        awaitLoading();
        assertTrue(image.exists());
        AppSession session = AppSession.getInstance();
        // The pack must still be among the session's available products, looked up by the group
        // held in the data cache.
        assertTrue(session.getAvailableProducts().contains(session.dataCache.findGroup("jungle")));
    }

    @Test
    public void thePrizePackOfTheFirstCartoonIsNotGivenBeforeACartoon() throws Exception {
        startAtMainMenu();
        openChest();
        swipe(900, 400);
        assertEquals("agha_jalal", selected().getCard().getName());
        tap(420, 220);
        assertEquals(ScreenId.PACK_DETAILS, screen());

        tap(930, 518);
        frames(5);
        assertEquals(activity.getString(R.string.cartoon_first), notice());
        assertFalse(serverPack("agha_jalal").getBoolean("purchased"));
    }

    @Test
    public void theCoinShopCannotSellThroughTheStoreButGivesFreeCoinsForAnAd() throws Exception {
        startAtMainMenu();
        tap(850, 50);
        assertEquals(ScreenId.COIN, screen());
        save("coin-shop");

        tap(540, 230);
        frames(5);
        assertEquals(activity.getString(R.string.error_purchase), notice());
        // A second tap gives the same refusal, and the backend balance staying at 100 shows that
        // no failed attempt added coins.
        tap(540, 230);
        frames(5);
        assertEquals(activity.getString(R.string.error_purchase), notice());
        assertEquals(100, serverCoins());

        tap(260, 200);
        frames(5);
        // the ad is shown over the game, which comes back when it is over
        pauseAndResume();
        // The reward arrives some frames after the resume, so this polls at most 100 frames for
        // the local balance to move off 100; both balances must then read 150.
        for (int i = 0; i < 100 && AppSession.getInstance().getUser().getCoins() == 100; i++)
            frames(1);
        assertEquals(150, serverCoins());
        assertEquals(150, AppSession.getInstance().getUser().getCoins());
    }

    @Test
    public void aRedeemCodeGivesItsCoinsAndPack() throws Exception {
        startAtMainMenu();
        openChest();
        tap(940, 515);
        assertEquals(ScreenId.REDEEM, screen());
        tap(675, 165);
        for (char c : "1111222233334444".toCharArray()) {
            int d = c - '0';
            // Keys 1 to 9 sit 100 px apart from x 46 and 0 follows at 946, all on y 348; for
            // example 3 taps x 246 and 4 taps x 346.
            tap(d == 0 ? 946 : 46 + 100 * (d - 1), 348);
            frames(1);
        }
        save("redeem-code");
        tap(780, 165);
        frames(40);
        save("redeem-gift");
        tap(480, 530);
        waitFor(ScreenId.CHEST);
        assertEquals(200, serverCoins());
        assertTrue(serverPack("space").getBoolean("purchased"));
    }

    @Test
    public void recommendingTheAppGivesTheSpecialEffectsPack() throws Exception {
        startAtMainMenu();
        // the welcome prize waiting in the inbox is taken first, then the recommend button shows
        tap(895, 130);
        tap(490, 390);
        frames(20);
        save("menu-recommend");
        tap(895, 130);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The app starts a chooser, so the send intent itself is unwrapped from its EXTRA_INTENT
        // before its action and text are checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://link.example/share"));

        // Wall-clock time, not game frames, passes here: 10.5 s between the share and the pause
        // and resume that bring the game back.
        Thread.sleep(10500);
        pauseAndResume();
        waitFor(ScreenId.LANPG);
        assertTrue(AppSession.getInstance().getSettings().getBoolean(PrefKey.KAFSHDOOZAK_RECOMMENDATION, false));
        assertTrue(serverPack("special_effects").getBoolean("purchased"));
    }

    /** Runs frames while the pack details screen shows its loading indicator, as until a download is over. */
    private void awaitLoading() throws Exception {
        // Two frames run before the first check, so a check made at once cannot end the wait
        // before the indicator has had a frame to appear.
        frames(2);
        // The loop stops after 600 frames even if the indicator stays up, leaving the next
        // assertions to fail. The showing flag is read from the screen's updateLoop field and
        // unboxed, so both names must match the screen's fields.
        for (int i = 0; i < 600 && (boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getCurrentScreen(), "updateLoop"), "showing"); i++)
            frames(1);
    }

    private void openChest() throws Exception {
        tap(120, 540);
        frames(40);
        assertEquals(ScreenId.CHEST, screen());
    }

    private ChestCard selected() {
        Carousel<ChestCard> carousel = ReflectionHelpers.getField(activity.getCurrentScreen(), "carousel");
        return carousel.getSelectedItem();
    }

    /** The text of the notice the screen shows last. */
    private String notice() {
        Object banner = ReflectionHelpers.getStaticField(AbstractScreen.class, "notifyImage");
        if (banner == null)
            banner = ReflectionHelpers.getStaticField(AbstractScreen.class, "secondaryNotifyImage");
        return banner == null ? null : ReflectionHelpers.getField(banner, "message");
    }

    /** Drags a finger across the chest's strip from x1 to x2, slowing at the end, and lets it settle. */
    private void swipe(float x1, float x2) throws Exception {
        long now = SystemClock.uptimeMillis();
        float y = 220;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y, 0));
        frames(1);
        float x = x1;
        // With 900 to 400 the step is -50: nine moves reach 450, the tenth moves -49 to 401, and a
        // last one-pixel move reaches 400, so the finger ends nearly still before lifting.
        float step = (x2 - x1) / 10;
        for (int i = 0; i < 10; i++) {
            x += i == 9 ? step - Math.signum(step) : step;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
            frames(1);
        }
        x += Math.signum(step);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        frames(1);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        frames(20);
    }

    /** The game's activity leaves the front and comes back, as when another app showed meanwhile. */
    private void pauseAndResume() throws Exception {
        // onPause and onResume are called directly on the activity by reflection, without
        // Robolectric's lifecycle controller.
        ReflectionHelpers.callInstanceMethod(activity, "onPause");
        ReflectionHelpers.callInstanceMethod(activity, "onResume");
        frames(2);
    }

    private JSONObject serverPack(String id) throws Exception {
        // Only the first entry of packInfos is read, so the id must match a pack; an empty array
        // makes getJSONObject throw.
        return new JSONObject(server("http://www.game-server.example/api/packs?showHidden=true&id=" + id))
                .getJSONArray("packInfos").getJSONObject(0);
    }

    private long serverCoins() throws Exception {
        String email = AppSession.getInstance().getUser().getEmail();
        return new JSONObject(server("http://www.game-server.example/api/users?action=getUserInfo&email="
                + URLEncoder.encode(email, "UTF-8"))).getLong("coinCount");
    }

    /** A request to the backend as the app's user. */
    private String server(String url) throws Exception {
        String email = AppSession.getInstance().getSettings().getString(PrefKey.USER_EMAIL, "");
        String serverKey = AppSession.getInstance().getSettings().getString(PrefKey.SERVER_KEY, "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("KafshKey", KafshCrypto.buildAuthHeader(email, serverKey));
        // The code is asserted before reading because getInputStream throws on an error status,
        // which would hide the status behind an IOException.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
