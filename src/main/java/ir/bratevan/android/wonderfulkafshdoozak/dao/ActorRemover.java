package ir.bratevan.android.wonderfulkafshdoozak.dao;

import ir.bratevan.android.wonderfulkafshdoozak.model.CardItem;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;

/**
 * Saves the card items (pack utilities) of a pack (table "card_item").
 */
public class ActorRemover extends EntitySaver<CardItem> {

    public ActorRemover(Pack pack) {
        super(pack, "card_item");
    }
}
