/*
 * Fetches the list of content packs from the game server off the main thread and hands the parsed
 * result to a callback. loadPacks bundles its arguments into a PackQuery and starts a PackListTask
 * on the serial executor. The task's doInBackground calls fetchPacks, which builds a GET URL from
 * the query, sends it with an auth header, and turns the JSON reply into Pack objects, optionally
 * with their actors, scenes and card items. onPostExecute then passes the TaskResult to the
 * callback on the main thread, so outcomes reach the caller as a result status rather than as a
 * thrown exception.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardItem;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.model.PackList;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.frameroid.common.callback.Callback;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackListLoader {
    private static final String TAG = PackListLoader.class.getName();

    /**
     * id and showHidden may be null, in which case they are left out of the request URL, while
     * hasDetail is always sent. If scheduling on the serial executor throws an Exception, a second
     * task is built and started with execute(), so the fetch is still attempted.
     */
    public void loadPacks(User user, boolean hasDetail, Long id, Boolean showHidden, Callback<TaskResult> callback) {
        PackQuery query = new PackQuery();
        query.setUser(user);
        query.setHasDetail(hasDetail);
        query.setId(id);
        query.setShowHidden(showHidden);
        try {
            new PackListTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, query);
        } catch (Exception e) {
            new PackListTask(callback).execute(query);
        }
    }

    /**
     * Background task for one query; its result goes to the callback given at construction.
     */
    private class PackListTask extends AsyncTask<PackQuery, Void, TaskResult> {

        private final String tag = PackListTask.class.getName();
        private final Callback<TaskResult> callback;

        PackListTask(Callback<TaskResult> callback) {
            this.callback = callback;
        }

        /**
         * Only the first query is read, and loadPacks passes exactly one. The URL grows by
         * appending optional parameters: with hasDetail true, id 5 and showHidden null, the query
         * string becomes hasDetail=true&id=5.
         */
        protected TaskResult fetchPacks(PackQuery...packQueries) {
            TaskResult result = new TaskResult();
            PackQuery packQuery = packQueries[0];

            HttpClient client = new DefaultHttpClient();
            String url = "http://www.game-server.example/api/packs?hasDetail=" + String.valueOf(packQuery.hasDetail);
            url += packQuery.id == null ? "" : "&id=" + packQuery.getId();
            url += packQuery.showHidden == null ? "" : "&showHidden=" + String.valueOf(packQuery.showHidden);
            HttpGet get = new HttpGet(url);
            try {
                // The header value is built from the query user's email and server key. A null
                // user throws here, inside the try, and ends up as an ERROR result through the
                // Throwable handler.
                get.setHeader("KafshKey", KafshCrypto.buildAuthHeader(
                        packQuery.getUser().getEmail(),
                        packQuery.getUser().getServerKey()));
                get.setHeader("Content-Type", "application/json");
                get.setHeader("Cache-Control", "no-cache");
                get.setHeader("evaluation", "premium");

                HttpResponse response = client.execute(get);
                // A 200 reply is parsed into packs, a status of 1401 becomes UNAUTHORIZED, and any
                // other code becomes ERROR.
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK : {
                        List<Pack> packList = new ArrayList<>();
                        String content = ResponseParser.readEntity(response.getEntity());
                        JSONObject result1 = new JSONObject(content);
                        // A missing or null packInfos entry is not an error: the loop is skipped
                        // and the result is SUCCESS with an empty pack list.
                        if (result1.isNull("packInfos") == false) {
                            JSONArray packInfos = result1.getJSONArray("packInfos");
                            for (int i = 0; i < packInfos.length(); ++i) {
                                Pack pack = new Pack();
                                pack.readJson(packInfos.getJSONObject(i));
                                // In detail mode each pack object must contain actors, scenes and
                                // packUtils arrays. getJSONArray throws JSONException when one is
                                // absent, which turns the whole result into ERROR rather than
                                // skipping that one pack.
                                if (packQuery.hasDetail) {
                                    JSONArray actors = packInfos.getJSONObject(i).getJSONArray("actors");
                                    // An empty array leaves the pack's setter uncalled, so the
                                    // pack keeps whatever value it held after readJson.
                                    if (actors.length() > 0) {
                                        List<Actor> actorList = new ArrayList<>();
                                        for (int j = 0; j < actors.length(); ++j) {
                                            // Each child object is constructed with the pack it
                                            // belongs to before reading its own JSON; scenes and
                                            // packUtils below follow the same pattern.
                                            Actor actor = new Actor(pack);
                                            actor.readJson(actors.getJSONObject(j));
                                            actorList.add(actor);
                                        }
                                        pack.setActors(actorList);
                                    }
                                    JSONArray scenes = packInfos.getJSONObject(i).getJSONArray("scenes");
                                    if (scenes.length() > 0) {
                                        List<Background> backgroundList = new ArrayList<>();
                                        for (int j = 0; j < scenes.length(); ++j) {
                                            Background background = new Background(pack);
                                            background.readJson(scenes.getJSONObject(j));
                                            backgroundList.add(background);
                                        }
                                        pack.setBackgrounds(backgroundList);
                                    }
                                    JSONArray cardItems = packInfos.getJSONObject(i).getJSONArray("packUtils");
                                    if (cardItems.length() > 0) {
                                        List<CardItem> cardItemList = new ArrayList<>();
                                        for (int j = 0; j < cardItems.length(); ++j) {
                                            CardItem cardItem = new CardItem(pack);
                                            cardItem.readJson(cardItems.getJSONObject(j));
                                            cardItemList.add(cardItem);
                                        }
                                        pack.setCardItems(cardItemList);
                                    }
                                }
                                packList.add(pack);
                            }
                        }

                        // The list is wrapped in a PackList and stored through setAccount, which
                        // is where callers read the payload from the TaskResult.
                        result.setStatus(ResultStatus.SUCCESS);
                        PackList pl = new PackList();
                        pl.setItems(packList);
                        result.setAccount(pl);
                        break;
                    }
                    case 1401: {
                        result.setStatus(ResultStatus.UNAUTHORIZED);
                        break;
                    }
                    default: {
                        result.setStatus(ResultStatus.ERROR);
                    }
                }

            } catch (UnsupportedEncodingException e) {
                Log.e(tag, "Bad encoding in posting user");
                result.setStatus(ResultStatus.ERROR);
            } catch (JSONException e) {
                Log.e(tag, "Cannot extract user from content");
                result.setStatus(ResultStatus.ERROR);
            } catch (IOException e) {
                Log.e(tag, "IO Exception in get packs");
                result.setStatus(ResultStatus.NETWORK_ERROR);
            } catch (Throwable e) {
                Log.e(tag, "Unknown Exception in get Packs", e);
                result.setStatus(ResultStatus.ERROR);
            } finally {
                // Runs on every path, shutting the client's connection manager down whether the
                // request succeeded or threw.
                client.getConnectionManager().shutdown();
            }

            return result;
        }

        protected void deliver(TaskResult result) {
            callback.onResult(result);
        }

        @Override
        protected TaskResult doInBackground(PackQuery... params) {
            return fetchPacks(params);
        }

        /**
         * Runs on the main thread after doInBackground returns, so the callback is invoked on that
         * thread.
         */
        @Override
        protected void onPostExecute(TaskResult taskResult) {
            deliver(taskResult);
        }
    }

    /**
     * Carries the request parameters from loadPacks to the background task. fetchPacks reads
     * hasDetail and showHidden directly, since they have no getters.
     */
    private class PackQuery {
        private User user;
        private boolean hasDetail = false;
        /**
         * Null leaves the id parameter out of the URL.
         */
        private Long id;
        private Boolean showHidden;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public void setShowHidden(Boolean showHidden) {
            this.showHidden = showHidden;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setHasDetail(boolean hasDetail) {
            this.hasDetail = hasDetail;
        }

        public Long getId() {
            return id;
        }
    }
}
