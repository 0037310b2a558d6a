/*
 * Button sprite that keeps the ItemData passed at construction and returns it from getData.
 */
package ir.bratevan.android.wonderfulkafshdoozak.chest.item;

import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.ItemData;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.ui.ButtonSprite;

public class ChestItem extends ButtonSprite {

    private ItemData data;

    public ChestItem(AssetPath file, ItemData data) {
        super(file);

        this.data = data;
    }

    public ItemData getData() {
        return data;
    }
}
