/*
 * Drives the main menu of the running app through AppTest's helpers and checks each job's effect
 * on the backend, the settings store or the intents the activity starts. Coin tests compare the
 * account's server balance before and after the taps. Two tests write an edited copy of the stub
 * server's data file to a temp file and restart BackendServer on port 80 with it, to get a second
 * inbox prize or a newer app version. The exit test installs a SecurityManager that turns
 * System.exit into an exception, so the exit status can be read.
 */
package ir.bratevan.android.wonderfulkafshdoozak.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import ir.bratevan.android.wonderfulkafshdoozak.AppTest;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PreferenceStore;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.KafshCrypto;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;

/** The main menu's own jobs: daily reward, inbox prizes, settings, contact, about, update prompt, exit. */
public class MenuJobsTest extends AppTest {

    /** A GET on the backend as the app's account; the body as text. */
    private String get(String url) throws Exception {
        // The account is read from the settings store, with an empty string for a missing email or
        // key.
        String email = AppSession.getInstance().getSettings().getString(PrefKey.USER_EMAIL, "");
        String serverKey = AppSession.getInstance().getSettings().getString(PrefKey.SERVER_KEY, "");
        // The {email} placeholder is replaced with the URL-encoded email, so characters such as @
        // and + survive in the query string.
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("{email}", URLEncoder.encode(email, "UTF-8"))).openConnection();
        c.setRequestProperty("KafshKey", KafshCrypto.buildAuthHeader(email, serverKey));
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private JSONObject profile() throws Exception {
        return new JSONObject(get("http://www.service.example/api/users?action=getUserInfo&email={email}"));
    }

    @Test
    public void dailyRewardWithTheAdAdds200CoinsOnTheServer() throws Exception {
        startAtMainMenu();
        long coins = profile().getLong("coinCount");
        // The taps lead through the daily reward window; afterwards the server must show 200 more
        // coins and a last reward time, and the next reward time in the settings must lie in the
        // future.
        tap(740, 100);
        frames(5);
        tap(690, 440);
        frames(2);
        save("m-reward");
        tap(500, 475);
        frames(5);
        JSONObject profile = profile();
        assertEquals(coins + 200, profile.getLong("coinCount"));
        assertFalse(profile.isNull("lastDailyReward"));
        assertTrue(AppSession.getInstance().getSettings().getLong(PrefKey.NEXT_DAILY_REWARD, 0L) > System.currentTimeMillis());
    }

    @Test
    public void inboxPrizeAddsItsCoinsAndIsRead() throws Exception {
        startAtMainMenu();
        long coins = profile().getLong("coinCount");
        tap(895, 130);
        frames(2);
        save("m-inbox");
        tap(515, 385);
        frames(5);
        // The prize is worth 50 coins, the value in the stub data; once it is claimed, the
        // server's message list is empty and the local balance matches the server.
        assertEquals(coins + 50, profile().getLong("coinCount"));
        assertEquals(0, new JSONObject(get("http://www.game-server.example/api/users/message")).getJSONArray("messages").length());
        assertEquals(coins + 50, AppSession.getInstance().getUser().getCoins());
    }

    @Test
    public void withTwoPrizesTheWindowShowsTheSecondAfterTheFirst() throws Exception {
        Path data = Files.createTempFile("data", ".json");
        // The replacement inserts a second PRIZE message worth 70 right after the one worth 50, so
        // claiming both adds 120.
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
                .replace("\"value\": 50},", "\"value\": 50},\n{\"to\": \"*\", \"type\": \"PRIZE\", \"text\": \"جایزهٔ دوم: هفتاد سکه برای شما\", \"value\": 70},")
                .getBytes(StandardCharsets.UTF_8));
        // The backend restarts with the edited copy, and the stub file on disk is left as it was.
        BackendServer.start(80, data);
        startAtMainMenu();
        long coins = profile().getLong("coinCount");
        tap(895, 130);
        // frames returns the last frame as a bitmap, so the window can be compared before and
        // after the first claim.
        Bitmap first = frames(2);
        tap(515, 385);
        Bitmap next = frames(5);
        save("m-prize-next");
        // the band of the window's text, away from the coin counter
        assertFalse(Bitmap.createBitmap(first, 180, 150, 640, 90).sameAs(Bitmap.createBitmap(next, 180, 150, 640, 90)));
        tap(515, 385);
        frames(5);
        assertEquals(coins + 120, profile().getLong("coinCount"));
    }

    @Test
    public void settingsTogglesStoreMusicClickAndGuidePrefs() throws Exception {
        startAtMainMenu();
        tap(928, 531);
        assertEquals(ScreenId.SETTING, screen());
        // These three taps flip the music, sound and narration switches, which sit along y 297 at
        // 153 units apart.
        tap(330, 297);
        tap(483, 297);
        tap(636, 297);
        // each switch shows its new state, and a press between two switches changes no value
        for (String toggle : new String[] {"musicToggle", "soundToggle", "narrToggle"})
            assertFalse(ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getCurrentScreen(), toggle), "on"));
        tap(407, 297);
        save("m-settings-off");
        PreferenceStore prefs = AppSession.getInstance().getSettings();
        // Each pref is read with a default of true, so false shows the value was actually written.
        assertFalse(prefs.getBoolean(PrefKey.BACKGROUND_MUSIC, true));
        assertFalse(prefs.getBoolean(PrefKey.CLICK_SOUND, true));
        assertFalse(prefs.getBoolean(PrefKey.GUIDE_VOICE, true));
    }

    @Test
    public void contactUsSendsAnEmailToTheStudio() throws Exception {
        startAtMainMenu();
        tap(928, 531);
        tap(298, 408);
        // Settings' contact button starts a chooser around a send intent, which this tap should
        // produce at once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aboutOpensTheAboutScreen() throws Exception {
        startAtMainMenu();
        tap(928, 531);
        tap(298, 538);
        frames(2);
        assertEquals(ScreenId.ABOUT, screen());
        save("m-about");
    }

    @Test
    public void aNewerServerVersionPromptsAnUpdateInTheStore() throws Exception {
        Path data = Files.createTempFile("data", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
                .replace("\"appVersion\": \"1.0\"", "\"appVersion\": \"2.0\"").getBytes(StandardCharsets.UTF_8));
        BackendServer.start(80, data);
        // This test starts through acceptTerms rather than startAtMainMenu, then waits for the
        // NOTIFY screen brought up by the newer server version.
        acceptTerms();
        waitFor(ScreenId.NOTIFY);
        save("m-update");
        tap(470, 350);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent must target this app's own package name, read from the activity.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void backOnTheMenuEndsTheApp() throws Exception {
        startAtMainMenu();
        // The previous manager is kept so the finally block can restore it however back() ends.
        SecurityManager previous = System.getSecurityManager();
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Records the exit code and throws, so the JVM keeps running and the test can go
                // on.
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            back();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, status[0]);
    }
}
