/*
 * Static helpers for reading HTTP response bodies into strings and picking single values out of
 * JSON text. The remote loaders call readEntity on each 200 reply before parsing the body as JSON.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ResponseParser {
    public static final String TAG = ResponseParser.class.getName();

    /**
     * Returns null instead of throwing when the text is not a JSON object or the key is missing,
     * since JSONObject.get throws JSONException for an absent key.
     */
    public static Object getJsonValue(String jsonString, String key) {
        Object result = null;
        JSONTokener tokener = new JSONTokener(jsonString);
        try {
            JSONObject json = new JSONObject(tokener);
            result = json.get(key);
        } catch (JSONException e) {
            Log.i(TAG, "Could not parse " + jsonString, e);
        }
        return result;
    }

    public static String readEntity(HttpEntity entity) {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = null;
        try {
            InputStream inputStream = entity.getContent();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            // Lines are joined without separators, so "{\n\"a\":1\n}" comes back as {"a":1}. This
            // suits JSON but drops the line breaks from any other text.
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            entity.consumeContent();

        } catch (IOException e) {
            Log.e(TAG, "Error in consuming HTTP_ENTITY", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error in closing HTTP_ENTITY stream", e);
                }
            }
        }
        return output.toString();
    }
}
