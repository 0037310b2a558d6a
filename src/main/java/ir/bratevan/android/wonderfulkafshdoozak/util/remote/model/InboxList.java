/*
 * Keeps one reusable list of InboxMessage objects. parseJson clears and refills it from the
 * "messages" array, and getMessages returns that same list rather than a copy.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import java.util.ArrayList;
import java.util.List;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's inbox, from {"messages": [message...]}; a missing list reads as empty.
 */
public class InboxList implements Account {

    private final List<InboxMessage> messages = new ArrayList<InboxMessage>();

    public void parseJson(JSONObject json) throws JSONException {
        messages.clear();
        JSONArray items = json.optJSONArray("messages");
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            InboxMessage message = new InboxMessage();
            // getJSONObject throws JSONException for an element that is not an object, and the
            // messages read before it stay in the list.
            message.fromJson(items.getJSONObject(i));
            messages.add(message);
        }
    }

    public List<InboxMessage> getMessages() {
        return messages;
    }
}
