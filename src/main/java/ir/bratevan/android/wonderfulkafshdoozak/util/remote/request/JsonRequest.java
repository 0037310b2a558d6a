package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import org.json.JSONObject;

/**
 * A request sent to the server as a JSON body.
 */
public interface JsonRequest {

    JSONObject toJson();
}
