/*
 * Reads one inbox message and its nested content. InboxMessage.fromJson creates a Content only
 * when "content" is an object, and Content.fromJson then reads the type, text and value.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import org.json.JSONObject;

/**
 * One inbox message, from {"id", "content": {"type": RewardType name, "text", "value"}}.
 */
public class InboxMessage {

    private Long id;
    private Content content;

    public void fromJson(JSONObject json) {
        // optLong gives 0 for a missing id, so getId returns 0 rather than null after fromJson.
        id = json.optLong("id");
        JSONObject body = json.optJSONObject("content");
        if (body != null) {
            content = new Content();
            content.fromJson(body);
        }
    }

    public Long getId() {
        return id;
    }

    public Content getContent() {
        return content;
    }

    /**
     * What a message carries: for PRIZE the value is the encoded coin count.
     */
    public static class Content {

        private RewardType type;
        private String text;
        private String value;

        void fromJson(JSONObject json) {
            String typeName = json.isNull("type") ? null : json.optString("type", null);
            try {
                // valueOf matches the exact constant name, so "PRIZE" gives RewardType.PRIZE.
                // "prize" or any unknown name throws, is caught below, and leaves the type null.
                type = typeName == null ? null : RewardType.valueOf(typeName);
            } catch (IllegalArgumentException e) {
                type = null;
            }
            text = json.isNull("text") ? null : json.optString("text");
            value = json.isNull("value") ? null : json.optString("value");
        }

        public RewardType getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }
    }
}
