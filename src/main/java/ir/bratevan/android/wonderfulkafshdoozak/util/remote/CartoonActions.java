package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.CartoonResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.HttpClientFactory;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

/**
 * This class is responsible in setting user's action effects on a cartoon.
 */
public class CartoonActions {

    private String baseUrl = "http://www.appserver.example/api/cartoon?action=";
    private AppSession app;

    /**
     * Increases the view count of a cartoon by 1.
     *
     * @param app      pointer to AppSession
     * @param id       id of the cartoon to be increased
     * @param callback Callback receiving the result
     */
    public void increaseView(AppSession app, long id, Callback<TaskResult> callback) {
        enqueue(app, callback,
                baseUrl + "increaseCartoonView&cartoonId=" + id,
                CartoonActionType.INCREASE_VIEW);
    }

    /**
     * Sets like, if the parameter like is true it is same as increaseLike and vice versa.
     *
     * @param app      pointer to AppSession
     * @param id       id of the cartoon to be liked
     * @param like     a boolean value declares if you want to set the like or dislike actions.
     * @param callback Callback receiving the result
     */
    public void setLike(AppSession app, long id, boolean like, Callback<TaskResult> callback) {
        if (like)
            increaseLike(app, id, callback);
        else
            decreaseLike(app, id, callback);
    }

    /**
     * Increases the like count of a cartoon by 1.
     *
     * @param app      pointer to AppSession
     * @param id       id of the cartoon to be liked
     * @param callback Callback receiving the result
     */
    public void increaseLike(AppSession app, long id, Callback<TaskResult> callback) {
        enqueue(app, callback,
                baseUrl + "increaseCartoonLike&cartoonId=" + id,
                CartoonActionType.INCREASE_LIKE);
    }

    /**
     * Decreases the like count of a cartoon by 1.
     *
     * @param app      pointer to AppSession
     * @param id       id of the cartoon whose dislike to be set
     * @param callback Callback receiving the result
     */
    public void decreaseLike(AppSession app, long id, Callback<TaskResult> callback) {
        enqueue(app, callback,
                baseUrl + "decreaseCartoonLike&cartoonId=" + id,
                CartoonActionType.DECREASE_LIKE);
    }


    /**
     * Checks whether the cartoon is liked by the user.
     *
     * @param app      pointer to AppSession
     * @param id       id of the cartoon
     * @param callback Callback receiving the result
     */
    public void isLikedByUser(AppSession app, long id, Callback<TaskResult> callback) {
        enqueue(app, callback,
                baseUrl + "isCartoonLikeByUser&cartoonId=" + id,
                CartoonActionType.IS_LIKED_BY_USER);
    }

    private void enqueue(AppSession app, Callback<TaskResult> callback, String url, CartoonActionType actionType) {
        this.app = app;
        try {
            new CartoonActionTask(callback, url, actionType).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            new CartoonActionTask(callback, url, actionType).execute(new Void[0]);
        }

    }

    private enum CartoonActionType {
        INCREASE_VIEW, INCREASE_LIKE, DECREASE_LIKE, IS_LIKED_BY_USER
    }

    private class CartoonActionTask extends AsyncTask<Void, Void, TaskResult> {

        private final String tag = CartoonActionTask.class.getName();

        private final String url;
        private final Callback<TaskResult> callback;
        private final CartoonActionType actionType;

        public CartoonActionTask(Callback<TaskResult> callback, String url, CartoonActionType actionType) {
            this.url = url;
            this.callback = callback;
            this.actionType = actionType;
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            TaskResult result = sendRequest(params);
            return result;
        }

        /**
         * Performs the cartoon action request on network.
         *
         * @param params Nothing
         * @return An instance of TaskResult representing the result of execution
         * @see CartoonActions
         */
        protected TaskResult sendRequest(Void... params) {
            TaskResult result = new TaskResult();
            HttpClient httpClient = HttpClientFactory.createClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("KafshKey", KafshCrypto
                    .buildAuthHeader(app.getUser().getEmail(),
                            app.getUser().getServerKey()));
            httpPost.setHeader("Cache-Control", "no-cache");
            httpPost.setHeader("evaluation", "premium");
            result.setStatus(ResultStatus.ERROR);
            try {
                HttpResponse response = httpClient.execute(httpPost);
                switch (response.getStatusLine().getStatusCode()) {
                    case 200:
                        String stringResponse = ResponseParser.readEntity(response
                                .getEntity());
                        CartoonResponse cartoonResponse = new CartoonResponse();
                        switch (actionType){
                            case INCREASE_VIEW:
                                cartoonResponse.setViewCount(Long.parseLong(stringResponse));
                                break;
                            case INCREASE_LIKE:
                            case DECREASE_LIKE:
                                cartoonResponse.setLikeCount(Long.parseLong(stringResponse));
                                break;
                            case IS_LIKED_BY_USER:
                                cartoonResponse.setLiked(Boolean.parseBoolean(stringResponse));
                                break;
                        }
                        result.setAccount(cartoonResponse);
                        result.setStatus(ResultStatus.SUCCESS);
                        break;
                    case 1403:
                        result.setStatus(ResultStatus.PERMISSION);
                        break;
                    case 1404:
                        result.setStatus(ResultStatus.NOT_FOUND);
                        break;
                    case 1409:
                        result.setStatus(ResultStatus.DUPLICATED_ENTITY);
                        break;
                    default:
                        result.setStatus(ResultStatus.ERROR);
                }
            } catch (IOException e) {
                result.setStatus(ResultStatus.NETWORK_ERROR);
                Log.e(tag, "IO Exception in CartoonActions", e);
            } catch (Throwable e) {
                Log.e(tag, "Unknown Exception in CartoonActions", e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliverResult(result);
        }


        protected void deliverResult(TaskResult result) {
            super.onPostExecute(result);
            callback.onResult(result);
        }
    }
}
