/*
 * Holds metadata for an uploaded cartoon and turns it into the JSON text that CartoonUploader
 * sends as its cartoonInfo part. Values go in only through the setters and come out only through
 * toJson.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.network.upload;

import org.json.JSONObject;

public class CartoonInfo {
    private Long id;
    private String name;
    private String description;
    private Long eventId;
    private String userEmail;
    private String userName;
    private Boolean verified;

    public JSONObject toJson() throws Exception {
        // Fields are boxed and may be null; JSONObject.put with a null value removes the key, so
        // unset fields are left out of the JSON.
        JSONObject j = new JSONObject();
        j.put("id", id);
        j.put("name", name);
        j.put("description", description);
        j.put("eventId", eventId);
        j.put("userEmail", userEmail);
        j.put("userName", userName);
        j.put("verified", verified);
        return j;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
