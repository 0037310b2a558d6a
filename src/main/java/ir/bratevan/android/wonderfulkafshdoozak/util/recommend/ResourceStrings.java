/*
 * Static shortcut that resolves a string resource id through the session's game object.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;

public class ResourceStrings {
    public static String getString(int resId) {
        return AppSession.getInstance().game.getString(resId);
    }
}
