package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

/**
 * Result of the conversion poll. The poll body is "true" while the converter is still busy, so a
 * result that is still converting when polling stops means the video is not ready.
 */
public class ConvertResult implements Account {

    private boolean converting;

    public void setConverting(boolean converting) {
        this.converting = converting;
    }

    public boolean isConverting() {
        return converting;
    }
}
