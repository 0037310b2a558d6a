/*
 * Asks the server's premium ping endpoint for a version string and the server's clock, without any
 * signed-in user. checkPremium starts a PremiumPingTask on the serial executor. The task sends a
 * request whose KafshKey header is built from a random email and no server key, and it checks that
 * the body is a bare version number. It returns an AppVersion holding that version and the parsed
 * Date response header, and the TaskResult reaches the callback on the main thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.AppVersion;
import ir.bratevan.frameroid.common.callback.Callback;

public class PremiumPinger {

    private static final String TAG = PremiumPinger.class.getName() ;

    public PremiumPinger() {
    }

    /**
     * If executeOnExecutor throws, a new task is started with execute(), because a task object can
     * run only once.
     */
    public void checkPremium(final Callback<TaskResult> callback) {
        try {
            new PremiumPingTask(callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            new PremiumPingTask(callback).execute();
        }
    }

    private class PremiumPingTask extends AsyncTask<Void, Void, TaskResult> {
        private final String TAG = PremiumPingTask.class.getName() ;
        private final Callback<TaskResult> callback ;

        PremiumPingTask(Callback<TaskResult> callback) {
            this.callback = callback ;
        }

        /**
         * Only status 200 with a valid body and a readable Date header gives SUCCESS; every other
         * status is ERROR, with no separate unauthorized case.
         */
        protected TaskResult requestPing(Void... setOfUsers) {
            TaskResult result = new TaskResult() ;

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet get = new HttpGet("http://www.game-server.example/api/premiumPing") ;
            try {
                get.setHeader("Content-Type", "application/json") ;
                String email = KafshCrypto.randomEmail();
                String authHeader = KafshCrypto.buildAuthHeader(email, null);
                get.setHeader("KafshKey", authHeader);
                get.setHeader("Cache-Control", "no-cache");
                get.setHeader("evaluation", "premium") ;


                // The pattern has no zone field, and DateFormat.parse(String) stops once the
                // pattern is satisfied, so a trailing zone name such as GMT is ignored; setting
                // UTC is what makes the time read as UTC.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                HttpResponse response = httpClient.execute(get);
                switch (response.getStatusLine().getStatusCode()) {
                    case 200: // OK
                        String version = ResponseParser.readEntity(response.getEntity()) ;
                        // An empty body becomes a RuntimeException, which the Throwable clause
                        // maps to ERROR.
                        if(TextUtils.isEmpty(version)) {
                            throw new RuntimeException("Error in call ping") ;
                        }

                        Pattern pattern = Pattern.compile("[0-9]+\\.[0-9]+(?:\\.[0-9]+)?");
                        Matcher matcher = pattern.matcher(version);

                        if(!matcher.matches()) {
                            throw new RuntimeException("Error in call ping") ;
                        }

                        AppVersion appVersion = new AppVersion() ;
                        appVersion.setVersion(version);
                        // A response without a Date header makes getFirstHeader return null, and
                        // the call then fails. An unparsable date throws ParseException. Both end
                        // as ERROR through the Throwable clause.
                        appVersion.setServerTime(
                                simpleDateFormat.parse(response.getFirstHeader("Date").getValue()));

                        result.setAccount(appVersion);
                        result.setStatus(ResultStatus.SUCCESS) ;
                        break;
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
            }
            return result ;
        }

        protected void deliver(TaskResult taskResult) {
            callback.onResult(taskResult);
        }

        @Override
        protected TaskResult doInBackground(Void... objects) {
            return requestPing(objects) ;
        }

        @Override
        protected void onPostExecute(TaskResult taskResult) {
            deliver(taskResult) ;
        }
    }
}
