package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

/**
 * Result of the conversion poll. The poll body is "true" while the converter is still busy, so a
 * result that is still converted=true when polling stops means the video is not ready.
 */
public class ConvertResult implements Account {

    private boolean converted;

    public void setConverted(boolean converted) {
        this.converted = converted;
    }

    public boolean isConverted() {
        return converted;
    }
}
