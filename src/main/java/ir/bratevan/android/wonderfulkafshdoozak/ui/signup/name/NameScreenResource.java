/*
 * Keys of the assets the name screen uses, one per constant. getResource logs the key and then
 * looks it up in the given AssetCatalog, so NameScreen builds each sprite and button from one of
 * these values.
 */
package ir.bratevan.android.wonderfulkafshdoozak.ui.signup.name;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.frameroid.core.asset.AssetPath;

enum NameScreenResource {
    BACKGOUND("name_back"), BOY("gender_pic_B"), GIRL("gender_pic_G"), TEXTBOX("name_txt"),
    DONE("btn_done"), HINT("gender_hint_name"), PROGRESS("signup_progress_2"), BACK("btn_back"), NOTIF_BOX("notify_error");

    private final String name;


    NameScreenResource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AssetPath getResource(AssetCatalog resources) {
        Log.i(NameScreenResource.class.getName(), "GETTING " + getName());
        return resources.getAsset(getName());
    }

}
