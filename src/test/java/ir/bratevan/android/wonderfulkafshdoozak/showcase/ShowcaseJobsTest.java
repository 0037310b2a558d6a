package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ir.bratevan.android.wonderfulkafshdoozak.AppTest;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.KafshCrypto;

import backend.BackendServer;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.json.JSONObject;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The showcase ("TV"): browsing rows, watching a public cartoon, search, popular cartoons. */
public class ShowcaseJobsTest extends AppTest {

    @Test
    public void browseShowcaseRowsAndMore() throws Exception {
        openShowcase();
        save("showcase");
        tap(194, 187);
        waitFor(ScreenId.MORE_CARTOON);
        frames(20);
        save("more");
    }

    @Test
    public void watchAPublicCartoonLikeItCountTheViewAndBrowse() throws Exception {
        openShowcase();
        // the admin's "باران پاییزی" (20 s, 3 views), first card of the free event's row
        tap(461, 285);
        waitFor(ScreenId.SHOW_CASE_PLAYER);
        save("player");
        tap(955, 555);
        frames(5);
        assertEquals(1, serverCartoon("باران پاییزی").getLong("likeCount"));

        // watched for more than a third of its length, then on to the next card of the row
        Thread.sleep(7000);
        frames(2);
        // the controls have hidden themselves: a tap brings them back
        tap(500, 300);
        Object first = activity.getCurrentScreen();
        tap(975, 322);
        for (int i = 0; i < 200 && activity.getCurrentScreen() == first; i++)
            frames(1);
        save("player-next");
        assertEquals(4, serverCartoon("باران پاییزی").getLong("viewCount"));

        // the uploader's cartoons
        tap(840, 43);
        waitFor(ScreenId.MORE_CARTOON);
        frames(10);
        save("uploader-cartoons");
    }

    @Test
    public void adminVerifiesACartoonOfAnEvent() throws Exception {
        logIn("admin@studio.example", "admin-pass");
        waitFor(ScreenId.LANPG);
        tap(525, 420);
        waitFor(ScreenId.SHOW_CASE);
        frames(40);
        save("admin-showcase");
        // the "more" button of the admin's row of the free event
        tap(760, 330);
        waitFor(ScreenId.MORE_CARTOON);
        frames(20);
        save("admin-more");
        // the newest cartoon of the event, "باران پاییزی", not viewed yet: verified in the player
        tap(200, 330);
        waitFor(ScreenId.SHOW_CASE_PLAYER);
        save("admin-player");
        tap(927, 46);
        frames(10);
        assertTrue(serverCartoon("باران پاییزی").getBoolean("verified"));
    }

    /** Settings, sign-in button, "already signed up", and the log-in page filled in and sent. */
    private void logIn(String email, String password) throws Exception {
        startAtMainMenu();
        tap(928, 531);
        drag(300, 560, 300, 40);
        frames(40);
        tap(300, 280);
        frames(2);
        tap(490, 350);
        frames(2);
        assertEquals(ScreenId.LOGIN, screen());
        tap(300, 90);
        type(email);
        tap(905, 565);
        frames(2);
        type(password);
        tap(905, 565);
        for (int i = 0; i < 100 && screen() == ScreenId.LOGIN; i++)
            frames(1);
    }

    /** Types Latin letters, '@', '.' and '-' on the app's keyboard (after its layout key). */
    private void type(String text) throws Exception {
        String[] qwerty = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
        for (char ch : text.toCharArray()) {
            if (ch == '@') {
                tap(767, 561);
            } else if (ch == '.') {
                tap(678, 557);
            } else if (ch == '-') {
                tap(95, 560);
                tap(97, 419);
                tap(95, 565);
            } else {
                for (int row = 0; row < 3; row++) {
                    int col = qwerty[row].indexOf(ch);
                    if (col >= 0)
                        tap(col * 100 + new int[] {7, 57, 207}[row] + 41, 310 + row * 70 + 6 + 36);
                }
            }
        }
    }

    @Test
    public void searchFindsTheCartoonsOfAUserByName() throws Exception {
        openShowcase();
        tap(45, 65);
        waitFor(ScreenId.SEARCH);
        // "سارا" on the Persian keyboard, then the search button
        tap(140, 423);
        tap(500, 423);
        tap(410, 493);
        tap(500, 423);
        save("search");
        tap(475, 230);
        waitFor(ScreenId.MORE_CARTOON);
        frames(10);
        save("search-results");
        back();
        assertEquals(ScreenId.SEARCH, screen());
    }

    @Test
    public void popularCartoonsOpenFromTheDailyPopularRow() throws Exception {
        // two more cartoons of this week, so that the week's row has five cards
        Path data = Files.createTempFile("data", ".json");
        String extra = "{\"owner\": \"sara@mail.example\", \"name\": \"N\", \"verified\": true, \"ageHours\": 0},";
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
                .replace("\"cartoons\": [", "\"cartoons\": [" + extra.replace("N", "a") + extra.replace("N", "b"))
                .getBytes(StandardCharsets.UTF_8));
        BackendServer.start(80, data);
        openShowcase();
        drag(500, 550, 500, 150);
        frames(5);
        tap(230, 166);
        waitFor(ScreenId.POPULAR_CARTOONS);
        frames(20);
        save("popular");
        tap(530, 265);
        waitFor(ScreenId.SHOW_CASE_PLAYER);
        back();
        assertEquals(ScreenId.POPULAR_CARTOONS, screen());
        back();
        assertEquals(ScreenId.SHOW_CASE, screen());

        // opened again, the week's row scrolled to its end shows its fourth and fifth cards too:
        // across the middle of the pictures, the row's grey shows only in the gaps between cards
        tap(230, 166);
        waitFor(ScreenId.POPULAR_CARTOONS);
        drag(900, 260, 300, 260);
        Bitmap frame = frames(40);
        save("popular-again");
        for (int x = 0, grey = 0; x < 1000; x++) {
            grey = frame.getPixel(x, 265) == 0xFFECECEC ? grey + 1 : 0;
            assertTrue("a blank card at x=" + x, grey < 100);
        }
    }

    /** Slides a finger from one point to another over a few frames. */
    private void drag(float x1, float y1, float x2, float y2) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        frames(1);
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8, 0));
            frames(1);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x2, y2, 0));
        frames(1);
    }

    /** The cartoon of that name as the backend has it now, searched as the admin. */
    private JSONObject serverCartoon(String name) throws Exception {
        HttpURLConnection find = (HttpURLConnection) new URL("http://www.service.example/api/cartoon?action=find").openConnection();
        find.setRequestMethod("POST");
        find.setDoOutput(true);
        find.setRequestProperty("KafshKey", KafshCrypto.buildAuthHeader("admin@studio.example", "admin-pass"));
        find.getOutputStream().write(new JSONObject().put("query", name).toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = find.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("cartoonInfoList").getJSONObject(0);
        }
    }

    private void openShowcase() throws Exception {
        startAtMainMenu();
        tap(525, 420);
        waitFor(ScreenId.SHOW_CASE);
        frames(40);
    }
}
