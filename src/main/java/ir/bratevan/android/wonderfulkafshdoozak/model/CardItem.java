package ir.bratevan.android.wonderfulkafshdoozak.model;

/**
 * A pack utility image (the server's "packUtils"): the pack card ("_card"), its samples
 * ("_sample_1".."_sample_4"), icons and the sticker page.
 */
public class CardItem extends Accessory {

    public CardItem(Pack pack) {
        super(pack);
    }
}
