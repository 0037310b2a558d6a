package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A showcase cartoon, read from the server's cartoon JSON:
 * {"id", "name", "title", "label", "description", "userId", "userEmail", "userName", "eventId",
 * "duration" (s), "viewCount", "likeCount", "imageUrl", "imagePath", "downloadUrl",
 * "verified" (true|false|null = not viewed), "top", "selected", "candidateSelection", "popular",
 * "trending"}. Two cartoons are equal when their ids are.
 */
public class Cartoon implements Account {

    private Long id;
    private String name;
    private String title;
    private String label;
    private String description;
    private String userId;
    private String userEmail;
    private String userName;
    private Long eventId;
    private long duration;
    private Long viewCount;
    private Long likeCount;
    private String imageUrl;
    private String imagePath;
    private String downloadUrl;
    private Boolean verified;
    private boolean top;
    private boolean selected;
    private boolean candidateSelection;
    private Boolean popular;
    private Boolean trending;

    public void fromJson(JSONObject json) throws JSONException {
        id = json.has("id") && !json.isNull("id") ? json.getLong("id") : null;
        name = optString(json, "name");
        title = optString(json, "title");
        label = optString(json, "label");
        description = optString(json, "description");
        userId = optString(json, "userId");
        userEmail = optString(json, "userEmail");
        userName = optString(json, "userName");
        eventId = optLong(json, "eventId");
        duration = json.optLong("duration");
        viewCount = optLong(json, "viewCount");
        likeCount = optLong(json, "likeCount");
        imageUrl = optString(json, "imageUrl");
        imagePath = optString(json, "imagePath");
        downloadUrl = optString(json, "downloadUrl");
        verified = optBoolean(json, "verified");
        top = json.optBoolean("top");
        selected = json.optBoolean("selected");
        candidateSelection = json.optBoolean("candidateSelection");
        popular = optBoolean(json, "popular");
        trending = optBoolean(json, "trending");
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    private static Long optLong(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optLong(key);
    }

    private static Boolean optBoolean(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optBoolean(key);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getDuration() {
        return duration;
    }

    public Long getViewCount() {
        return viewCount;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public Boolean getTop() {
        return top;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCandidateSelection() {
        return candidateSelection;
    }

    public void setCandidateSelection(boolean candidateSelection) {
        this.candidateSelection = candidateSelection;
    }

    public Boolean getPopular() {
        return popular;
    }

    public Boolean getTrending() {
        return trending;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Cartoon)) {
            return false;
        }
        Cartoon other = (Cartoon) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
