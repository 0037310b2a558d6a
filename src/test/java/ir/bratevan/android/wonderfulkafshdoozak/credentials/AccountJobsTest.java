/*
 * Walks the account flows by tapping through the app's screens and typing on its on-screen
 * keyboard at computed key positions. It then checks the outcome in the app session and on the
 * backend, which is asked with an auth header signed from an e-mail and a password or server key.
 * Before each test System.out is wrapped so every byte also lands in a buffer, where the tests
 * find the mails the backend prints, such as the verification link; the stream is restored
 * afterwards. Waits are bounded frame loops that end when a screen changes or a flag flips, so the
 * screen is asserted after each.
 */
package ir.bratevan.android.wonderfulkafshdoozak.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import ir.bratevan.android.wonderfulkafshdoozak.AppTest;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation2.AnimationRecorder;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.KafshCrypto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs: sign up, log in, retrieve the password, edit the profile, sign out. */
public class AccountJobsTest extends AppTest {
    /** What the backend replacement prints, where it "mails" its links. */
    private final ByteArrayOutputStream mails = new ByteArrayOutputStream();
    /**
     * The real standard output, kept so the wrapper can pass bytes through to it and restoreOut
     * can put it back.
     */
    private PrintStream out;

    @Before
    public void catchMails() {
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Every byte written to System.out goes to the saved stream and to the buffer, so
                // printed mails stay visible in the log while the test searches them.
                out.write(b);
                mails.write(b);
            }
        }, true));
    }

    @After
    public void restoreOut() {
        // Without this, later tests would keep writing through this instance's wrapper into its
        // buffer.
        System.setOut(out);
    }

    /** The account as the backend reports it, asked with its e-mail and password. */
    private JSONObject profile(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example/api/users?action=getUserInfo&email="
                + URLEncoder.encode(email, "UTF-8")).openConnection();
        // The password signs the header, so a 200 proves the backend holds that password;
        // changePassword relies on this by calling with the new one and ignoring the result.
        connection.setRequestProperty("KafshKey", KafshCrypto.buildAuthHeader(email, password));
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** From the main menu, presses the sign-in/profile button of the settings (scrolled to the middle). */
    private void pressAuthButtonInSettings() throws Exception {
        tap(928, 531);
        assertEquals(ScreenId.SETTING, screen());
        // The drag from y 560 to 40 scrolls the settings up. The tap then lands on a button that
        // leads to AUTH1 or EDIT_USER depending on the account, as the callers assert.
        drag(300, 560, 300, 40);
        frames(40);
        tap(300, 280);
        frames(2);
    }

    /** Drags a finger across the game's view in small steps, a frame after each. */
    private void drag(float x1, float y1, float x2, float y2) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i lies i tenths of the way along and 20 ms after the down. From 560 to 40 the y
            // values are 508, 456 and on down to 40, and the up comes at 250 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
            frames(1);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x2, y2, 0));
        frames(1);
    }

    /** Types on the app's keyboard: Persian letters on its first page, Latin ones after its layout key. */
    private void type(String text) throws Exception {
        for (char ch : text.toCharArray()) {
            int persian = PERSIAN.indexOf(ch);
            if (persian >= 0) {
                // PERSIAN holds rows of 11, 11 and 10 keys, 90 px wide from x 5 and 70 px apart
                // from y 319; index 12 is column 1 of row 1, so the tap lands at 140, 423.
                tap(5 + persian % 11 * 90 + 45, 310 + 9 + persian / 11 * 70 + 34);
            } else if (ch == '@') {
                tap(767, 561);
            } else if (SYMBOLS.indexOf(ch) >= 0) {
                // Symbols sit on a second page, with the key near 95, 560 tapped before and after.
                // Digits and the hyphen are here too, so each costs three taps; index 10, the
                // hyphen, is column 0 of row 1 with the 55 px row offset, tapped at 97, 419.
                int i = SYMBOLS.indexOf(ch);
                tap(95, 560);
                tap(i % 10 * 100 + (i < 10 ? 4 : 55) + 42, 310 + i / 10 * 70 + 4 + 35);
                tap(95, 565);
            } else if (ch == '.') {
                tap(678, 557);
            } else {
                // Each Latin row has its own left offset, 7, 57 or 207; the letter a is column 0
                // of row 1, tapped at 98, 422. A character found in no table, such as an
                // upper-case letter or a space, gets no tap.
                for (int row = 0; row < 3; row++) {
                    int col = QWERTY[row].indexOf(ch);
                    if (col >= 0)
                        tap(col * 100 + new int[] {7, 57, 207}[row] + 41, 310 + row * 70 + 6 + 36);
                }
            }
        }
    }

    private static final String PERSIAN = "\u0636\u0635\u062B\u0642\u0641\u063A\u0639\u0647\u062E\u062D\u062C"
            + "\u0634\u0633\u06CC\u0628\u0644\u0627\u062A\u0646\u0645\u06A9\u06AF"
            + "\u0638\u0637\u0698\u0632\u0631\u0630\u062F\u067E\u0648\u0686";
    private static final String SYMBOLS = "1234567890-/:;()$&*";
    private static final String[] QWERTY = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};

    /** The keyboard's done key. */
    private void done() throws Exception {
        tap(905, 565);
        frames(2);
    }

    /** Waits while a screen sends its request. */
    private void waitWhile(ScreenId id) throws Exception {
        // Returns after at most 100 frames even if the screen never changes, so callers tell
        // success from refusal by the screen they assert next.
        for (int i = 0; i < 100 && screen() == id; i++)
            frames(1);
    }

    /** Sign-in button of the settings, sign up, and the four steps as a boy called Sara. */
    private void signUp(String email, String password) throws Exception {
        startAtMainMenu();
        pressAuthButtonInSettings();
        assertEquals(ScreenId.AUTH1, screen());
        tap(490, 230);
        frames(2);
        assertEquals(ScreenId.GENDER, screen());
        tap(300, 280);
        frames(2);
        assertEquals(ScreenId.NAME, screen());
        type(SARA);
        done();
        assertEquals(ScreenId.BIRTHDAY, screen());
        tap(497, 477);
        frames(2);
        assertEquals(ScreenId.EMAIL, screen());
        type(email);
        done();
        type(password);
        done();
        // The form stays on EMAIL when the backend refuses, so this leaves either the next screen
        // or EMAIL for the caller to check.
        waitWhile(ScreenId.EMAIL);
    }

    private static final String SARA = "\u0633\u0627\u0631\u0627";

    @Test
    public void signUp() throws Exception {
        signUp("nika@mail.example", "secret");
        assertEquals(ScreenId.NOTIFY, screen());
        assertTrue(mails.toString().contains("[mail to nika@mail.example]"));
        tap(493, 544);
        waitFor(ScreenId.LANPG);

        JSONObject account = profile("nika@mail.example", "secret");
        assertEquals(SARA, account.getString("name"));
        assertEquals("MALE", account.getString("gender"));
        assertEquals("nika@mail.example", AppSession.getInstance().getUser().getEmail());
        assertTrue(AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, false));

        // the address confirmed from the mail, the next start takes the backend's flag over
        Matcher link = Pattern.compile("http://\\S+verifyEmail\\S+").matcher(mails.toString());
        assertTrue(link.find());
        assertEquals(200, ((HttpURLConnection) new URL(link.group()).openConnection()).getResponseCode());
        assertFalse(AppSession.getInstance().getUser().isVerified());
        launch();
        waitFor(ScreenId.LANPG);
        // Up to 100 frames are polled, since the flag arrives some time after the main menu shows.
        for (int i = 0; i < 100 && !AppSession.getInstance().getUser().isVerified(); i++)
            frames(1);
        assertTrue(AppSession.getInstance().getUser().isVerified());
    }

    @Test
    public void signingUpWithATakenEmailStaysOnTheForm() throws Exception {
        signUp("sara@mail.example", "secret");
        // The address already has an account, the one the log-in tests use, so the form stays up
        // and waitWhile runs its full 100 frames.
        assertEquals(ScreenId.EMAIL, screen());
        assertFalse(AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, false));
    }

    /** Settings, sign-in button, "already signed up", and the log-in page filled in and sent. */
    private void logIn(String email, String password) throws Exception {
        startAtMainMenu();
        pressAuthButtonInSettings();
        tap(490, 350);
        frames(2);
        assertEquals(ScreenId.LOGIN, screen());
        tap(300, 90);
        type(email);
        done();
        type(password);
        done();
        waitWhile(ScreenId.LOGIN);
    }

    @Test
    public void logIn() throws Exception {
        logIn("sara@mail.example", "sara-pass");
        waitFor(ScreenId.LANPG);
        assertEquals("sara@mail.example", AppSession.getInstance().getUser().getEmail());
        assertEquals(SARA, AppSession.getInstance().getUser().getName());
        assertTrue(AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, false));

        // the password changed on another phone leaves the saved one behind; after the next start
        // the first of the inbox's two prizes is still taken and marked read
        HttpURLConnection edit = (HttpURLConnection) new URL("http://www.service.example/api/users?action=premiumEdit").openConnection();
        edit.setRequestProperty("KafshKey", KafshCrypto.buildAuthHeader("sara@mail.example", AppSession.getInstance().getUser().getServerKey()));
        // setDoOutput with a written body makes this a POST; it is signed with the server key the
        // app got at log-in, not with the password.
        edit.setDoOutput(true);
        edit.getOutputStream().write("{\"oldPassword\": \"sara-pass\", \"newPassword\": \"new-pass\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, edit.getResponseCode());
        launch();
        waitFor(ScreenId.LANPG);
        tap(895, 130);
        frames(2);
        tap(515, 385);
        frames(5);
        HttpURLConnection inbox = (HttpURLConnection) new URL("http://www.game-server.example/api/users/message").openConnection();
        // The inbox is asked with the new password, the one the backend holds after the edit.
        inbox.setRequestProperty("KafshKey", KafshCrypto.buildAuthHeader("sara@mail.example", "new-pass"));
        try (InputStream in = inbox.getInputStream()) {
            assertEquals(1, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("messages").length());
        }
    }

    @Test
    public void aWrongPasswordKeepsTheLogInPage() throws Exception {
        logIn("sara@mail.example", "wrong");
        assertEquals(ScreenId.LOGIN, screen());
        assertFalse(AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, false));
    }

    @Test
    public void retrievePassword() throws Exception {
        startAtMainMenu();
        pressAuthButtonInSettings();
        tap(490, 350);
        frames(2);
        tap(383, 512);
        frames(2);
        assertEquals(ScreenId.RETRIEVE, screen());
        tap(300, 220);
        type("sara@mail.example");
        done();
        waitWhile(ScreenId.RETRIEVE);
        assertEquals(ScreenId.NOTIFY, screen());
        assertTrue(mails.toString().contains("[mail to sara@mail.example]"));
        tap(493, 350);
        frames(2);
        assertEquals(ScreenId.LOGIN, screen());
    }

    /** From the main menu to the profile of the signed-in user. */
    private void openProfile() throws Exception {
        pressAuthButtonInSettings();
        assertEquals(ScreenId.EDIT_USER, screen());
    }

    @Test
    public void editProfile() throws Exception {
        logIn("sara@mail.example", "sara-pass");
        waitFor(ScreenId.LANPG);
        openProfile();
        tap(280, 172);
        frames(2);
        assertEquals(ScreenId.NAME, screen());
        // The key at 950, 494 is pressed once per character of SARA, four times, before the new
        // name is typed.
        for (int i = 0; i < 4; i++)
            tap(950, 494);
        type("\u0645\u06CC\u0646\u0627");
        done();
        waitWhile(ScreenId.NAME);
        assertEquals(ScreenId.EDIT_USER, screen());
        // Backend and session must both show the new name, so an update made in only one place
        // fails.
        assertEquals("\u0645\u06CC\u0646\u0627", profile("sara@mail.example", "sara-pass").getString("name"));
        assertEquals("\u0645\u06CC\u0646\u0627", AppSession.getInstance().getUser().getName());
    }

    @Test
    public void theBirthdayColumnsStepTheDate() throws Exception {
        logIn("sara@mail.example", "sara-pass");
        waitFor(ScreenId.LANPG);
        openProfile();
        tap(280, 250);
        frames(2);
        assertEquals(ScreenId.BIRTHDAY, screen());
        tap(250, 250);
        tap(500, 360);
        tap(750, 360);
        // Three taps move the date columns, then 497, 477 confirms, the same point the sign-up
        // uses to accept its birthday step.
        tap(497, 477);
        waitWhile(ScreenId.BIRTHDAY);
        assertEquals(ScreenId.EDIT_USER, screen());
        assertEquals("1386-4-11", profile("sara@mail.example", "sara-pass").getString("birthday"));
    }

    @Test
    public void changePassword() throws Exception {
        logIn("sara@mail.example", "sara-pass");
        waitFor(ScreenId.LANPG);
        openProfile();
        tap(430, 440);
        frames(2);
        assertEquals(ScreenId.EMAIL, screen());
        type("sara-pass");
        done();
        done();                  // no new password: refused
        assertEquals(ScreenId.EMAIL, screen());
        assertEquals("sara-pass", AppSession.getInstance().getUser().getPassword());
        type("newpass");
        done();
        waitWhile(ScreenId.EMAIL);
        assertEquals(ScreenId.EDIT_USER, screen());
        // profile asserts the 200 itself, so this line checks that the backend now accepts the new
        // password.
        profile("sara@mail.example", "newpass");
        assertEquals("newpass", AppSession.getInstance().getUser().getPassword());
    }

    @Test
    public void resendVerificationMail() throws Exception {
        signUp("nika@mail.example", "secret");
        tap(493, 544);
        waitFor(ScreenId.LANPG);
        openProfile();
        // Clearing the buffer drops the sign-up mail, so only the resent one can satisfy the check
        // below.
        mails.reset();
        tap(200, 380);
        // Polls at most 40 frames for the resent mail to be printed.
        for (int i = 0; i < 40 && !mails.toString().contains("[mail to nika@mail.example]"); i++)
            frames(1);
        assertTrue(mails.toString().contains("[mail to nika@mail.example]"));
    }

    @Test
    public void signOut() throws Exception {
        logIn("sara@mail.example", "sara-pass");
        waitFor(ScreenId.LANPG);
        openProfile();
        tap(400, 518);
        frames(2);
        // The first tap opens the sign-out prompt and the second confirms it.
        tap(350, 330);
        waitFor(ScreenId.LANPG);
        assertFalse(AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, false));
        // After signing out the session holds a different account, so only inequality with the old
        // address is asserted.
        assertFalse("sara@mail.example".equals(AppSession.getInstance().getUser().getEmail()));
    }

    /** A saved cartoon sent to the event without a name: the gender, name and birthday steps as a girl called Sara. */
    private void registerForEvent() throws Exception {
        startAtMainMenu();
        // A recorder on the session is started, run for 300 ms of real time and saved under a
        // name, so the event screen has a saved cartoon to choose.
        AnimationRecorder recorder = new AnimationRecorder(AppSession.getInstance(), null);
        recorder.start();
        Thread.sleep(300);
        recorder.save("\u06a9\u0627\u0631\u062a\u0648\u0646");
        tap(410, 550);
        frames(10);
        tap(200, 370);
        frames(5);
        assertEquals(ScreenId.EVENT_SELECT_CARTOON, screen());
        tap(150, 200);
        frames(3);
        tap(605, 430);
        frames(3);
        assertEquals(ScreenId.GENDER, screen());
        // The tap at 610, 330 picks the gender the test later reads back as FEMALE; the name and
        // birthday steps follow as in sign-up.
        tap(610, 330);
        frames(2);
        type(SARA);
        done();
        assertEquals(ScreenId.BIRTHDAY, screen());
        tap(497, 477);
        waitWhile(ScreenId.BIRTHDAY);
    }

    @Test
    public void quickEventRegistration() throws Exception {
        registerForEvent();
        assertEquals(ScreenId.EVENT_SELECT_CARTOON, screen());
        assertTrue(AppSession.getInstance().getUser().isBasicRegistered());
        String email = AppSession.getInstance().getUser().getEmail();
        // The account is asked with the session's server key in the password's place.
        JSONObject account = profile(email, AppSession.getInstance().getUser().getServerKey());
        assertEquals(SARA, account.getString("name"));
        assertEquals("FEMALE", account.getString("gender"));
    }

    @Test
    public void completeBasicRegistration() throws Exception {
        registerForEvent();
        // Two back presses lead from the event screens to the main menu.
        back();
        back();
        assertEquals(ScreenId.LANPG, screen());
        openProfile();
        // On the profile of this basic account the tap opens the e-mail form, where the sign-up
        // finishes with an address and a password.
        tap(400, 324);
        frames(2);
        assertEquals(ScreenId.EMAIL, screen());
        type("nika@mail.example");
        done();
        type("secret");
        done();
        waitWhile(ScreenId.EMAIL);
        assertEquals(ScreenId.NOTIFY, screen());
        // The name given at the event step must carry over to the full account.
        assertEquals(SARA, profile("nika@mail.example", "secret").getString("name"));
        assertTrue(AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, false));
    }
}
