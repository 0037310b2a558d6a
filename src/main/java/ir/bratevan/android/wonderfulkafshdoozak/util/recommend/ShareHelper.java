package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import android.content.Intent;
import android.net.Uri;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.basic.AndroidGame;

/**
 * Opens Android's share chooser and the app's store page from the running game.
 */
public class ShareHelper {

    public static void shareText(String subject, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        AppSession.getInstance().game.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Shows this app in the market app, to update it.
     */
    public static void openStorePage() {
        AndroidGame game = AppSession.getInstance().game;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.getPackageName()));
        game.startActivity(intent);
    }
}
