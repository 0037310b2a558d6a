package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's show options (obfuscated name f_2); the stand-in shows nothing, so the
 * option changes nothing.
 */
public class f_2 {
    private boolean backDisabled;

    public void a(boolean backDisabled) {
        this.backDisabled = backDisabled;
    }
}
