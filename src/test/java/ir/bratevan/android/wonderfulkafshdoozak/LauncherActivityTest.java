/*
 * Drives a first start from the terms to the main menu, saving a shot at each stage. It then
 * checks over HTTP that the anonymous account the app set up exists on the backend under the
 * e-mail and server key the app stored. The other test opens the settings from the main menu and
 * expects the back key to return there.
 */
package ir.bratevan.android.wonderfulkafshdoozak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.KafshCrypto;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The start: splash, terms, the anonymous account on the backend, the main menu (shots in target/screens/). */
public class LauncherActivityTest extends AppTest {

    @Test
    public void agreeingToTheTermsMakesAnAnonymousAccountAndShowsTheMainMenu() throws Exception {
        save("terms");
        acceptTerms();
        save("splash");
        waitFor(ScreenId.LANPG);
        save("mainmenu");

        // The empty default makes a missing preference fail the suffix check instead of throwing,
        // and the address also serves as that assertion's message.
        String email = AppSession.getInstance().getSettings().getString(PrefKey.USER_EMAIL, "");
        String serverKey = AppSession.getInstance().getSettings().getString(PrefKey.SERVER_KEY, "");
        assertTrue(email, email.endsWith("@users.example"));
        HttpURLConnection profile = (HttpURLConnection) new URL("http://www.service.example/api/users?action=getUserInfo&email="
                + URLEncoder.encode(email, "UTF-8")).openConnection();
        // The header is built from the app's own stored pair, so a 200 and a matching email field
        // show the backend accepts those credentials.
        profile.setRequestProperty("KafshKey", KafshCrypto.buildAuthHeader(email, serverKey));
        assertEquals(200, profile.getResponseCode());
        try (InputStream in = profile.getInputStream()) {
            assertEquals(email, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("email"));
        }
    }

    @Test
    public void theBackKeyOnTheSettingsReturnsToTheMainMenu() throws Exception {
        startAtMainMenu();
        tap(928, 531);
        assertEquals(ScreenId.SETTING, screen());
        save("settings");

        back();
        assertEquals(ScreenId.LANPG, screen());
    }
}
