package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import ir.bratevan.android.wonderfulkafshdoozak.model.ImageEntity;

/**
 * One image download: the file at url is stored at the entity's storage path.
 */
public class ImageRequest {

    private final String url;
    private final ImageEntity entity;

    public ImageRequest(String url, ImageEntity entity) {
        this.url = url;
        this.entity = entity;
    }

    public String getUrl() {
        return url;
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
