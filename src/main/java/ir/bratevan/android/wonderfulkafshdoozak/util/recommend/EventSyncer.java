/*
 * Loads the valid events from the server, after first running the ad check. The loaded event ids
 * are stored in the settings under DOWNLOADED_EVENTS as one string with "###" between ids.
 * serializeEvents compares the loaded events with the ids stored last time. Syncable events not
 * seen before are marked synced and set the session's new-events flag. syncEvents reports to
 * EventsCallback whether events loaded, together with the ad result and server time from the
 * check.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import ir.bratevan.android.wonderfulkafshdoozak.model.PackList;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.EventClient;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;
import ir.bratevan.frameroid.common.callback.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventSyncer {
    private static String tag = EventSyncer.class.getName();


    public String serializeEvents(List<Event> events) {
        // The previous id list is read before the new one is built. For example, a stored
        // "a###b###" splits into ["a","b"] because split drops trailing empty strings.
        String[] googleEvents = AppSession.getInstance().getSettings()
                .getString(PrefKey.DOWNLOADED_EVENTS, "").split("###");
        List<String> listEvents = new ArrayList<String>(Arrays.asList(googleEvents));

        String downloadedEvents = "";
        if (events != null && !events.isEmpty()) {
            boolean newEvents = false;
            for (Event event : events) {
                // An event whose id was stored last time is left unchanged. A new event is marked
                // synced only if it is syncable.
                if (!listEvents.contains(event.getId())) {
                    if (event.isSyncable()) {
                        event.setSynced(true);
                        newEvents = true;
                    }

                }
                // Every event's id is appended, new or not, so the stored list is replaced by the
                // current set. For example, ids x and y give "x###y###".
                downloadedEvents += event.getId() + "###";
            }
            // The session flag is set only when events is non-empty. A null or empty list leaves
            // the flag as it was and returns "".
            if (newEvents) {
                AppSession.getInstance().setNewEvents(true);
            } else {
                AppSession.getInstance().setNewEvents(false);
            }
        }
        return downloadedEvents;

    }

    public void syncEvents(final EventsCallback callback) {
        AdAvailabilityChecker checker = new AdAvailabilityChecker();
        checker.checkAd(new RecommendationCallback() {
            @Override
            public void onRecommendationResult(boolean connect, final boolean recommend, final long serverTime) {
                // recommend and serverTime from the ad check are passed through unchanged on both
                // event outcomes.
                if (connect) {
                    EventClient eventClient = new EventClient();
                    eventClient.loadValidEvents(new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult result) {
                            switch (result.getStatus()) {
                                case SUCCESS:
                                    List<Event> events = ((PackList) result.getAccount())
                                            .getItems();
                                    String downloadEvents = serializeEvents(events);
                                    // An empty result keeps the previously stored ids instead of
                                    // clearing them.
                                    if (!downloadEvents.equals("")) {
                                        AppSession.getInstance().getSettings()
                                                .putString(PrefKey.DOWNLOADED_EVENTS, downloadEvents);
                                    }
                                    callback.onEventsLoaded(true, recommend, serverTime, events);
                                    break;
                                default:
                                    callback.onEventsLoaded(false, recommend, serverTime, null);


                            }
                        }
                    });
                } else {
                    // Without a connection the event request is skipped entirely.
                    callback.onEventsLoaded(false, false, 0, null);
                }
            }

        });
    }


}
