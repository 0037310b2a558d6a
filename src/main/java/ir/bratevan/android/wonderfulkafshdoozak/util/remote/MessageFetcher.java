/*
 * Talks to the game server's user-message endpoint on background threads: one task downloads the
 * inbox and parses it into an InboxList, and the other tells the server that one message was read.
 * Each public call first stores the AppSession singleton in the shared appState field. The inner
 * tasks then read that field on their worker thread to build the KafshKey auth header. Every
 * request becomes a TaskResult whose ResultStatus is chosen from the HTTP status code or from the
 * exception caught. The result is handed to the caller's Callback from onPostExecute, so on the
 * main thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.InboxList;
import ir.bratevan.frameroid.common.callback.Callback;

/**
 * Fetches the user's messages and marks a message as read.
 *
 * To read a message:
 * action=readMessage&id={message-id}
 */
public class MessageFetcher {
    private static final String TAG = MessageFetcher.class.getName() ;

    /**
     * Filled by fetchMessages and readMessage just before a task starts; the tasks are inner
     * classes and read it for the user's email and server key, so no task here runs without one of
     * those calls first.
     */
    private AppSession appState ;

    /**
     * Inbox download with no input; the result's account slot is filled with the parsed InboxList
     * only on the 200 path.
     */
    private class MessageListTask extends AsyncTask<Void, Void, TaskResult> {
        private final String TAG = MessageListTask.class.getName() ;
        private final Callback<TaskResult> callback ;

        MessageListTask(Callback<TaskResult> callback) {
            this.callback = callback ;
        }

        /**
         * Runs on the worker thread. Status 200 gives SUCCESS with the parsed inbox, 1401 gives
         * UNAUTHORIZED and any other code gives ERROR. A JSON parse failure or any other
         * unexpected throwable also ends as ERROR, while an I/O failure ends as NETWORK_ERROR.
         */
        protected TaskResult requestMessageList(Void... setOfUsers) {
            TaskResult result = new TaskResult() ;

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet get = new HttpGet("http://www.game-server.example/api/users/message") ;
            try {
                get.setHeader("KafshKey", KafshCrypto.buildAuthHeader(appState.getUser().getEmail(), appState.getUser().getServerKey()));
                get.setHeader("Content-Type", "application/json") ;
                get.setHeader("Cache-Control", "no-cache");
                get.setHeader("evaluation", "premium") ;

                HttpResponse response = httpClient.execute(get);
                switch (response.getStatusLine().getStatusCode()) {
                    case 200: // OK
                        // The body text from ResponseParser.readEntity is parsed as one JSON
                        // object; a body that isn't one raises JSONException, which is caught
                        // below.
                        String responseString = ResponseParser.readEntity(response.getEntity()) ;

                        InboxList messageList = new InboxList() ;
                        messageList.parseJson(new JSONObject(responseString)) ;

                        result.setStatus(ResultStatus.SUCCESS) ;
                        result.setAccount(messageList) ;
                        break;
                    case 1401 :
                        result.setStatus(ResultStatus.UNAUTHORIZED) ;
                        break ;
                    default: // OTHER

                        result.setStatus(ResultStatus.ERROR) ;
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Bad encoding in posting user");
                result.setStatus(ResultStatus.ERROR) ;
            } catch (JSONException e) {
                Log.e(TAG, "Cannot extract user from content");
                result.setStatus(ResultStatus.ERROR) ;
            } catch (IOException e) {
                Log.e(TAG, "IO Exception in get packs") ;
                result.setStatus(ResultStatus.NETWORK_ERROR) ;
            } catch (Throwable t) {
                Log.e(TAG, "Unknown Exception in get Packs", t);
                result.setStatus(ResultStatus.ERROR) ;
            } finally {
                // Runs on every path, success or exception, so the client built for this one
                // request releases its connections.
                httpClient.getConnectionManager().shutdown();
            }
            return result ;
        }

        protected void deliver(TaskResult taskResult) {
            callback.onResult(taskResult);
        }

        @Override
        protected TaskResult doInBackground(Void... objects) {
            return requestMessageList(objects) ;
        }

        @Override
        protected void onPostExecute(TaskResult packList) {
            deliver(packList) ;
        }
    }

    private class ReadMessageTask extends AsyncTask<Long, Void, TaskResult> {
        private final String TAG = ReadMessageTask.class.getName() ;
        private final Callback<TaskResult> callback ;

        ReadMessageTask(Callback<TaskResult> callback) {
            this.callback = callback ;
        }

        /**
         * Only the first id is used, and it is appended as it stands, so readMessage(42L, cb)
         * requests message?action=readMessage&id=42. Unlike the inbox call, 1403, 1404 and 1405
         * get their own statuses, and the response body is never read.
         */
        protected TaskResult requestReadMessage(Long... messageIds) {
            TaskResult result = new TaskResult() ;

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet get = new HttpGet("http://www.game-server.example/api/users/message?action=readMessage&id=" +  messageIds[0]);
            try {
                get.setHeader("KafshKey", KafshCrypto.buildAuthHeader(appState.getUser().getEmail(), appState.getUser().getServerKey()));
                get.setHeader("Content-Type", "application/json") ;
                get.setHeader("Cache-Control", "no-cache");
                get.setHeader("evaluation", "premium") ;

                HttpResponse response = httpClient.execute(get);
                switch (response.getStatusLine().getStatusCode()) {
                    case 200: // OK
                        result.setStatus(ResultStatus.SUCCESS) ;
                        break;
                    case 1401 :
                        result.setStatus(ResultStatus.UNAUTHORIZED) ;
                        break ;
                    case 1403 :
                        result.setStatus(ResultStatus.PERMISSION) ;
                        break ;
                    case 1404: //NOT_FOUND
                        result.setStatus(ResultStatus.NOT_FOUND) ;
                        break ;
                    case 1405: // INVALID_STATE
                        result.setStatus(ResultStatus.INVALID_STATE) ;
                        break ;
                    default: // OTHER
                        result.setStatus(ResultStatus.ERROR) ;
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Bad encoding in posting user");
                result.setStatus(ResultStatus.ERROR) ;
            } catch (IOException e) {
                Log.e(TAG, "IO Exception in get packs") ;
                result.setStatus(ResultStatus.NETWORK_ERROR) ;
            } catch (Throwable t) {
                Log.e(TAG, "Unknown Exception in get Packs", t);
                result.setStatus(ResultStatus.ERROR) ;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return result ;
        }

        protected void deliver(TaskResult result) {
            callback.onResult(result);
        }

        @Override
        protected TaskResult doInBackground(Long... objects) {
            return requestReadMessage(objects) ;
        }

        @Override
        protected void onPostExecute(TaskResult packList) {
            deliver(packList) ;
        }
    }


    public MessageFetcher() {
    }

    /**
     * Tries the serial executor first, so tasks started this way run one after another. If
     * executeOnExecutor throws, a new task object is built for execute(), because an AsyncTask
     * instance can be started only once.
     */
    public void fetchMessages(final Callback<TaskResult> callback) {
        appState = AppSession.getInstance();
        try {
            new MessageListTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            new MessageListTask(callback).execute();
        }
    }

    /**
     * message becomes the task's only parameter; a null Long is appended to the URL as the text
     * null.
     */
    public void readMessage(final Long message, final Callback<TaskResult> callback) {
        appState = AppSession.getInstance();
        try {
            new ReadMessageTask(callback).executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, message);
        } catch (Exception e) {
            new ReadMessageTask(callback).execute(message);
        }
    }
}
