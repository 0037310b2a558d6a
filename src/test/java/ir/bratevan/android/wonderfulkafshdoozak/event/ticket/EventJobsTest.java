/*
 * Drives the running app through AppTest's activity, view and helpers across the events screens
 * and the gallery, and checks results both in the app's state and on the backend over HTTP. The
 * tests cover the event card's external link and pack button, paying 100 coins or watching an ad
 * for a golden ticket, sending a saved cartoon to an event, exporting a cartoon to video through
 * the system download manager and sharing it, and sharing a cartoon's web link. Each test starts
 * at the main menu and reaches screens by tapping fixed coordinates of the design space. Bounded
 * frame loops wait for results that arrive asynchronously, and several tests read or preset the
 * free golden ticket time in the settings.
 */
package ir.bratevan.android.wonderfulkafshdoozak.event.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import ir.bratevan.android.wonderfulkafshdoozak.AppTest;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation2.AnimationRecorder;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.KafshCrypto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Events (golden ticket, director link and pack), sending a cartoon to an event, export to video, share link. */
public class EventJobsTest extends AppTest {

    /** A request on the backend as the app's account; the body as text. */
    private String call(String url, String jsonBody) throws Exception {
        // The email and server key come from the session's user, so the request authenticates as
        // the account the app is signed in with.
        String email = AppSession.getInstance().getUser().getEmail();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("KafshKey", KafshCrypto.buildAuthHeader(email, AppSession.getInstance().getUser().getServerKey()));
        // A null body makes this a plain GET; with a body, setDoOutput makes the connection send a
        // POST, and the JSON goes out as UTF-8.
        if (jsonBody != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request; any status other than 200 fails the test before the
        // body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads the coin balance the server holds, separate from the balance the app keeps locally.
     */
    private long serverCoins() throws Exception {
        return new JSONObject(call("http://www.service.example/api/users?action=getUserInfo&email="
                + AppSession.getInstance().getUser().getEmail(), null)).getLong("coinCount");
    }

    /** Records a short cartoon with the stage's recorder and saves it under the name, as the stage does. */
    private void makeCartoon(String name) throws Exception {
        AnimationRecorder recorder = new AnimationRecorder(AppSession.getInstance(), null);
        recorder.start();
        // The sleep gives the recorder a short span of real time to capture before the save.
        Thread.sleep(300);
        recorder.save(name);
    }

    /** Drags a finger slowly from one point to another of the design space. */
    private void drag(float x1, float y1, float x2, float y2) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        frames(1);
        // One move event per 4 units of the longer axis: a drag from y 500 to y 144 spans 356
        // units, giving 89 moves, each 50 ms apart on the event clock. Under 4 units steps is
        // zero, the loop is skipped, and the division by steps is never reached.
        int steps = (int) Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 4;
        for (int i = 1; i <= steps; i++) {
            // Each move sits at fraction i/steps of the way, so the last one lands exactly on the
            // end point.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0));
            frames(1);
        }
        // The up event comes 50 ms after the last move, and ten frames follow to let the screen
        // respond.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + steps * 50 + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        frames(10);
    }

    /**
     * Fails unless the tap on the menu's events button switches the screen id to EVENT.
     */
    private void openEvents() throws Exception {
        tap(410, 550);
        frames(10);
        assertEquals(ScreenId.EVENT, screen());
    }

    /** Main menu, showcase, its "my cartoons" tab. */
    private void openGallery() throws Exception {
        tap(525, 420);
        frames(10);
        tap(650, 40);
        frames(10);
        assertEquals(ScreenId.GALLERY, screen());
    }

    /**
     * Runs at most n frames but stops as soon as the given screen shows, so a slow transition is
     * not cut off by a fixed frame count.
     */
    private void frames(int n, ScreenId until) throws Exception {
        for (int i = 0; i < n && screen() != until; i++)
            frames(1);
    }

    @Test
    public void theEventCardOpensTheDirectorsLinkAndPack() throws Exception {
        startAtMainMenu();
        openEvents();
        save("e-events");
        // Drags upward to scroll the events list to the card that the taps below use.
        drag(500, 500, 500, 144);
        save("e-nowruz");

        tap(760, 380);
        // The link button starts an external view intent rather than an in-app screen, so it
        // appears as the shadow's next started activity.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.game-site.example/nowruz.html", link.getDataString());

        tap(890, 380);
        frames(5);
        assertEquals(ScreenId.PACK_DETAILS, screen());
        // back from pack details returns to the events screen it was opened from.
        back();
        assertEquals(ScreenId.EVENT, screen());
    }

    @Test
    public void aGoldenTicketCosts100CoinsOnTheServer() throws Exception {
        startAtMainMenu();
        // a cartoon was sent this week: the free ticket is used up
        AppSession.getInstance().getSettings().putLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, System.currentTimeMillis());
        // The balance is read from the server before the purchase so the drop can be checked there
        // as well as locally.
        long coins = serverCoins();
        openEvents();
        tap(60, 50);
        save("e-ticket");
        tap(525, 410);
        // Waits up to 100 frames for the local coin count to move off its starting value.
        for (int i = 0; i < 100 && AppSession.getInstance().getUser().getCoins() == coins; i++)
            frames(1);
        assertEquals(coins - 100, serverCoins());
        assertEquals(coins - 100, AppSession.getInstance().getUser().getCoins());
        // After the purchase the stored time must be zero; the -1 default would show instead if
        // the key had been removed.
        assertEquals(0L, AppSession.getInstance().getSettings().getLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, -1L));
    }

    @Test
    public void watchingTheAdGivesAGoldenTicket() throws Exception {
        startAtMainMenu();
        AppSession.getInstance().getSettings().putLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, System.currentTimeMillis());
        openEvents();
        tap(440, 60);
        frames(2);
        // The ad path likewise leaves the stored time at zero, checked after two frames.
        assertEquals(0L, AppSession.getInstance().getSettings().getLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, -1L));
    }

    @Test
    public void aSavedCartoonIsSentToAnEvent() throws Exception {
        startAtMainMenu();
        // The cartoon is made before the events screen opens, so the selection list has an entry
        // to tap.
        makeCartoon("کارتون من");
        AppSession.getInstance().getUser().setName("سارا");
        openEvents();
        tap(200, 370);
        frames(5);
        assertEquals(ScreenId.EVENT_SELECT_CARTOON, screen());
        tap(150, 200);
        save("c-confirm");
        tap(605, 430);
        // Polls up to 60 frames until the free golden ticket time becomes nonzero, the sign the
        // test uses that the send finished.
        for (int i = 0; i < 60 && AppSession.getInstance().getSettings().getLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, 0L) == 0L; i++)
            frames(1);
        save("c-sent");

        // Asks the server for the cartoons filtered by this account's email, to confirm the upload
        // arrived with its name and event id 1.
        JSONArray mine = new JSONObject(call("http://www.service.example/api/cartoon?action=getUserCartoons",
                new JSONObject().put("filter", AppSession.getInstance().getUser().getEmail()).toString())).getJSONArray("cartoonInfoList");
        assertEquals(1, mine.length());
        assertEquals("کارتون من", mine.getJSONObject(0).getString("name"));
        assertEquals(1, mine.getJSONObject(0).getLong("eventId"));
        // the week's free ticket is used
        assertTrue(AppSession.getInstance().getSettings().getLong(PrefKey.LAST_FREE_GOLDEN_TICKET_TIME, 0L) > 0L);
    }

    @Test
    public void aCartoonIsExportedToAVideoAndShared() throws Exception {
        startAtMainMenu();
        makeCartoon("کارتون من");
        openGallery();
        // a long press on the cartoon shows its actions; the film one exports
        long now = SystemClock.uptimeMillis();
        // Down and up are 700 ms apart on the event clock with 14 frames between them, which the
        // gallery must treat as a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 200, 0));
        frames(14);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 150, 200, 0));
        frames(2);
        tap(280, 250);
        // The export screen may take several frames to open, so this waits up to 20 and stops as
        // soon as it appears.
        frames(20, ScreenId.EXPORT);
        assertEquals(ScreenId.EXPORT, screen());

        tap(320, 340);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Polls up to 300 frames until the app has queued a request with the download manager.
        for (int i = 0; i < 300 && shadowOf(manager).getRequestCount() == 0; i++)
            frames(1);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // the silver ticket of the day is used once the upload is through
        assertTrue(AppSession.getInstance().getSettings().getLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, 0L) > 0L);

        // the system's download manager fetches the converted file and reports it done
        long id = 0;
        // The test does not know the download id, so it scans upward from zero; the assertion
        // above guarantees a request exists.
        while (shadowOf(manager).getRequest(id) == null)
            id++;
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        // Does the download manager's job by hand: fetches the request's URI and writes the bytes
        // to its destination, creating the parent folders first.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(target.toPath(), in.readAllBytes());
        }
        // The status is marked successful before the broadcast, so the app sees a finished
        // download when it handles the completion for this id.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        frames(3);
        save("x-done");

        // The share button on the finished export opens a chooser that wraps a send intent for an
        // MP4.
        tap(480, 380);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        // (Robolectric's download manager gives no local file name, so the stream's path is not checked)
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("file://"));
    }

    @Test
    public void aCartoonsLinkIsShared() throws Exception {
        startAtMainMenu();
        makeCartoon("کارتون من");
        openGallery();
        tap(940, 525);
        frames(5);
        assertEquals(ScreenId.SHARE_SELECT_CARTOON, screen());
        tap(150, 200);
        frames(3);
        tap(605, 430);
        Intent chooser = null;
        // Polls up to 60 frames, because the chooser starts some time after the confirm tap.
        for (int i = 0; i < 60 && (chooser = shadowOf(activity).getNextStartedActivity()) == null; i++)
            frames(1);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("http://"));
        // the link plays the uploaded cartoon
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, page.getResponseCode());
    }
}
