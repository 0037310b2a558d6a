/*
 * Holds one pack of the chest both as server data and as a row of the "pack" table. readJson fills
 * it from a server entry, readCursor fills it from a stored row, and toValues writes the same
 * columns back, with the properties kept as JSON text in one column. Callers fill the actor,
 * background and utility lists through the setters. The card, sample and icon getters search the
 * utility list by name suffix. Download state lives in two flags, needsDownload and updatePending,
 * which setUpdatePending keeps in step.
 */
package ir.bratevan.android.wonderfulkafshdoozak.model;

import android.content.ContentValues;
import android.database.Cursor;

import ir.bratevan.frameroid.core.file.FileIO.StorageType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A pack of actors, backgrounds and utility images (card, samples, icons), as sold in the chest
 * and stored in the "pack" table.
 */
public class Pack implements Account {

    private String id;
    private String name;
    private String title;
    private String description;
    private long price;
    private long originalPrice;
    private String priceLabel;
    /**
     * Display order in the chest, stored in the sort_order column.
     */
    private int order;
    private int version;
    private int rev;
    private boolean hasDetail;
    private boolean purchased;
    private String purchaseToken;
    private boolean deleted;
    private boolean active = true;
    private boolean hidden;
    private boolean available;
    private boolean bundled;
    /**
     * needsDownload only lasts while updatePending is set: setUpdatePending(false) clears it, and
     * isUpdatePending reports true when either flag is set.
     */
    private boolean needsDownload;
    private boolean updatePending;
    private StorageType storageType = StorageType.EXT_FILE;
    /**
     * Never null. It starts empty, readJson replaces it only when "properties" is present, and
     * readCursor falls back to an empty map. getProperties hands out this live map.
     */
    private Map<String, String> properties = new HashMap<String, String>();
    /**
     * The item lists start empty and are replaced whole by their setters. The getters return the
     * live lists, so a caller's changes reach the pack.
     */
    private List<Actor> actors = new ArrayList<Actor>();
    private List<Background> backgrounds = new ArrayList<Background>();
    private List<CardItem> cardItems = new ArrayList<CardItem>();

    /**
     * Reads one entry of the server's "packInfos"; its actors, scenes and utils are read by the
     * caller.
     */
    public void readJson(JSONObject json) {
        // Every optX call falls back to the field's current value, so a partial entry overwrites
        // only the fields it carries.
        id = json.optString("id", id);
        name = json.optString("name", name);
        title = json.optString("title", title);
        description = json.optString("description", description);
        // price must be read before originalPrice, whose default is the newly read price; for
        // {"price": 500} both end up 500.
        price = json.optLong("price", price);
        // a pack sent without an original price is not discounted
        originalPrice = json.optLong("originalPrice", price);
        priceLabel = json.optString("priceLabel", priceLabel);
        order = json.optInt("order", order);
        version = json.optInt("version", version);
        rev = json.optInt("rev", rev);
        hasDetail = json.optBoolean("hasDetail", hasDetail);
        purchased = json.optBoolean("purchased", purchased);
        deleted = json.optBoolean("deleted", deleted);
        hidden = json.optBoolean("hidden", hidden);
        available = json.optBoolean("available", available);
        active = json.optBoolean("active", active);
        // An absent "properties", or one that is not a JSON object, leaves the earlier map in
        // place.
        JSONObject props = json.optJSONObject("properties");
        if (props != null) {
            properties = readProperties(props);
        }
    }

    /**
     * Reads a row of the "pack" table (without its items).
     */
    public void readCursor(Cursor c) {
        // Column names follow the table, not the fields (order is sort_order, originalPrice is
        // original_price). getColumnIndexOrThrow throws IllegalArgumentException when a column is
        // missing.
        id = c.getString(c.getColumnIndexOrThrow("id"));
        name = c.getString(c.getColumnIndexOrThrow("name"));
        title = c.getString(c.getColumnIndexOrThrow("title"));
        description = c.getString(c.getColumnIndexOrThrow("description"));
        price = c.getLong(c.getColumnIndexOrThrow("price"));
        originalPrice = c.getLong(c.getColumnIndexOrThrow("original_price"));
        priceLabel = c.getString(c.getColumnIndexOrThrow("price_label"));
        order = c.getInt(c.getColumnIndexOrThrow("sort_order"));
        version = c.getInt(c.getColumnIndexOrThrow("version"));
        rev = c.getInt(c.getColumnIndexOrThrow("rev"));
        // Booleans are stored as integers: any non-zero value reads as true, and toValues writes 1
        // or 0.
        hasDetail = c.getInt(c.getColumnIndexOrThrow("has_detail")) != 0;
        purchased = c.getInt(c.getColumnIndexOrThrow("purchased")) != 0;
        purchaseToken = c.getString(c.getColumnIndexOrThrow("purchase_token"));
        deleted = c.getInt(c.getColumnIndexOrThrow("deleted")) != 0;
        active = c.getInt(c.getColumnIndexOrThrow("active")) != 0;
        hidden = c.getInt(c.getColumnIndexOrThrow("hidden")) != 0;
        available = c.getInt(c.getColumnIndexOrThrow("available")) != 0;
        bundled = c.getInt(c.getColumnIndexOrThrow("bundled")) != 0;
        needsDownload = c.getInt(c.getColumnIndexOrThrow("needs_download")) != 0;
        updatePending = c.getInt(c.getColumnIndexOrThrow("update_pending")) != 0;
        // Enum.valueOf throws on a null or unknown name, so the column must hold a StorageType
        // constant name, as toValues writes it.
        storageType = StorageType.valueOf(c.getString(c.getColumnIndexOrThrow("storage_type")));
        String props = c.getString(c.getColumnIndexOrThrow("properties"));
        try {
            // A null column yields an empty map. Text that does not parse as a JSON object is also
            // replaced by an empty map instead of failing the whole read.
            properties = props == null ? new HashMap<String, String>() : readProperties(new JSONObject(props));
        } catch (org.json.JSONException e) {
            properties = new HashMap<String, String>();
        }
    }

    /**
     * The columns of this pack's row in the "pack" table.
     */
    public ContentValues toValues() {
        // Writes the same columns readCursor reads, so a pack survives a round trip through the
        // table. purchaseToken and bundled travel only through rows, as readJson never sets them.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("title", title);
        values.put("description", description);
        values.put("price", price);
        values.put("original_price", originalPrice);
        values.put("price_label", priceLabel);
        values.put("sort_order", order);
        values.put("version", version);
        values.put("rev", rev);
        values.put("has_detail", hasDetail ? 1 : 0);
        values.put("purchased", purchased ? 1 : 0);
        values.put("purchase_token", purchaseToken);
        values.put("deleted", deleted ? 1 : 0);
        values.put("active", active ? 1 : 0);
        values.put("hidden", hidden ? 1 : 0);
        values.put("available", available ? 1 : 0);
        values.put("bundled", bundled ? 1 : 0);
        values.put("needs_download", needsDownload ? 1 : 0);
        values.put("update_pending", updatePending ? 1 : 0);
        values.put("storage_type", storageType.name());
        // The map becomes one JSON object string, which readCursor parses back through
        // readProperties.
        values.put("properties", new JSONObject(properties).toString());
        return values;
    }

    /**
     * Copies a JSON object into a string map. optString turns each value into its string form, so
     * a number 3 is stored as "3".
     */
    private static Map<String, String> readProperties(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * The first utility image whose name ends with the suffix, or null.
     */
    private CardItem findItem(String suffix) {
        // Searches in list order and returns the first match, so when two utilities share a suffix
        // the earlier one wins. endsWith keeps "_icon" from matching "pack_icon_selected".
        for (CardItem item : cardItems) {
            if (item.getName() != null && item.getName().endsWith(suffix)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The pack's card image, the utility named "..._card".
     */
    public CardItem getCover() {
        return findItem("_card");
    }

    /**
     * Sample image 0..3, the utilities named "..._sample_1" to "..._sample_4".
     */
    public CardItem getSampleImage(int index) {
        // Index 0 looks for "_sample_1" and index 3 for "_sample_4". Any other index just searches
        // its own suffix and gives null when no item has it.
        return findItem("_sample_" + (index + 1));
    }

    public CardItem getNormalIcon() {
        return findItem("_icon");
    }

    public CardItem getSelectedIcon() {
        return findItem("_icon_selected");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getRev() {
        return rev;
    }

    public boolean isHasDetail() {
        return hasDetail;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** A pack can be used on the stage once it is owned and its files are downloaded. */
    public boolean isAvailable() {
        // Derived from purchased and the updatePending field, not from isUpdatePending() or the
        // stored available flag; for example, purchased with updatePending false gives true.
        return purchased && !updatePending;
    }

    public void setBundled(boolean bundled) {
        this.bundled = bundled;
    }

    public boolean needsDownload() {
        return needsDownload;
    }

    public void setNeedsDownload(boolean needsDownload) {
        this.needsDownload = needsDownload;
    }

    public boolean isUpdatePending() {
        // True while either flag is set: needsDownload true with updatePending false still reports
        // an update pending.
        return updatePending || needsDownload;
    }

    public void setUpdatePending(boolean updatePending) {
        this.updatePending = updatePending;
        // Clearing updatePending also clears needsDownload, while setting it leaves needsDownload
        // as it was; true then false leaves both false.
        needsDownload = needsDownload && updatePending;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public List<Actor> getActors() {
        return actors;
    }

    public void setActors(List<Actor> actors) {
        this.actors = actors;
    }

    public List<Background> getBackgrounds() {
        return backgrounds;
    }

    public void setBackgrounds(List<Background> backgrounds) {
        this.backgrounds = backgrounds;
    }

    public List<CardItem> getCardItems() {
        return cardItems;
    }

    public void setCardItems(List<CardItem> cardItems) {
        this.cardItems = cardItems;
    }
}
