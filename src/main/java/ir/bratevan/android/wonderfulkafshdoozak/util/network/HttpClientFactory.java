/*
 * Builds Apache HttpClient instances with connect and socket-read timeouts in milliseconds. Each
 * call returns a new DefaultHttpClient, and the callers here shut down its connection manager once
 * their request ends.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientFactory {
    /**
     * 10 seconds to open a connection and 120 seconds of read inactivity.
     */
    private static final Integer CONNECT_TIMEOUT = 10 * 1000;
    private static final Integer SOCKET_TIMEOUT = 120 * 1000;

    public static HttpClient createClient() {
        BasicHttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

        return new DefaultHttpClient(httpParameters);
    }

    /**
     * Takes the socket timeout first and the connect timeout second, the reverse of the setter
     * order below; the uploader passes 240000 then 20000.
     */
    public static HttpClient createClient(int socketTimeout, int connectionTimeout) {
        BasicHttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

        return new DefaultHttpClient(httpParameters);
    }

}
