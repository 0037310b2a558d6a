package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's show options; the stand-in shows nothing, so the
 * option changes nothing.
 */
public class TapsellShowOptions {
    private boolean backDisabled;

    public void setBackDisabled(boolean backDisabled) {
        this.backDisabled = backDisabled;
    }
}
