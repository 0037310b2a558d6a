package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

/**
 * A coin-shop plan; the item code is its market SKU.
 */
public enum ItemData {

    CONSUMABLE_PLAN_1("consumable_plan_1"),

    CONSUMABLE_PLAN_2("consumable_plan_2"),

    CONSUMABLE_PLAN_3("consumable_plan_3"),

    CONSUMABLE_PLAN_4("consumable_plan_4");

    private final String itemCode;

    ItemData(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemCode() {
        return itemCode;
    }
}
