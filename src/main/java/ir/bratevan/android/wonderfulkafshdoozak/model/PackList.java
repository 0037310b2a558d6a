package ir.bratevan.android.wonderfulkafshdoozak.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A server list (packs, artworks, events or cartoons) with the server data version it came with.
 */
public class PackList<T> implements Account {

    private List<T> items = new ArrayList<T>();
    private String version;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
