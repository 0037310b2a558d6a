package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' ecommerce product (quantity, id and price of one product).
 */
public class Product {
    private final Map<String, String> fields = new HashMap<>();

    public Product setQuantity(int quantity) {
        // Index 1 is fixed; in Google Analytics the builder numbers products.
        fields.put("&pr1qt", Integer.toString(quantity));
        return this;
    }

    public Product setId(String id) {
        fields.put("&pr1id", id);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("&pr1pr", Double.toString(price));
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(fields);
    }
}
