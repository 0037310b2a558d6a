/*
 * Loads the full pack tree in two stages. One query reads every pack row, ordered by sort_order.
 * Then, for each pack, three queries read its actors, backgrounds and card items by pack_id,
 * ordered by rowid. Each item is built with its pack before readCursor, so Accessory.getFileName
 * can place its file under that pack's directory. With n packs, the method runs 1 + 3n queries.
 */
package ir.bratevan.android.wonderfulkafshdoozak.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardItem;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the session's packs from the database, each with its actors, backgrounds and card
 * items.
 */
public class ProductBuilder {

    private final SQLiteDatabase database;

    public ProductBuilder(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Every stored pack in display order (sort_order), its items in insertion order.
     */
    public List<Pack> loadAll(SQLiteDatabase database) {
        List<Pack> packs = new ArrayList<Pack>();
        Cursor c = database.query("pack", null, null, null, null, null, "sort_order");
        try {
            while (c.moveToNext()) {
                Pack pack = new Pack();
                pack.readCursor(c);
                packs.add(pack);
            }
        } finally {
            c.close();
        }
        // The pack cursor is closed before this loop, so only one cursor is open at a time, and c
        // is reused for each item query.
        for (Pack pack : packs) {
            String[] packId = {pack.getId()};
            List<Actor> actors = new ArrayList<Actor>();
            // rowid normally grows with each insert, which gives insertion order. A
            // CONFLICT_REPLACE save deletes the row and inserts it again, so a replaced item moves
            // to the end.
            c = database.query("actor", null, "pack_id = ?", packId, null, null, "rowid");
            try {
                while (c.moveToNext()) {
                    // Item rows whose pack_id matches no pack row are never read.
                    Actor actor = new Actor(pack);
                    actor.readCursor(c);
                    actors.add(actor);
                }
            } finally {
                c.close();
            }
            pack.setActors(actors);
            List<Background> backgrounds = new ArrayList<Background>();
            c = database.query("background", null, "pack_id = ?", packId, null, null, "rowid");
            try {
                while (c.moveToNext()) {
                    Background background = new Background(pack);
                    background.readCursor(c);
                    backgrounds.add(background);
                }
            } finally {
                c.close();
            }
            pack.setBackgrounds(backgrounds);
            List<CardItem> cardItems = new ArrayList<CardItem>();
            c = database.query("card_item", null, "pack_id = ?", packId, null, null, "rowid");
            try {
                while (c.moveToNext()) {
                    CardItem cardItem = new CardItem(pack);
                    cardItem.readCursor(c);
                    cardItems.add(cardItem);
                }
            } finally {
                c.close();
            }
            pack.setCardItems(cardItems);
        }
        return packs;
    }
}
