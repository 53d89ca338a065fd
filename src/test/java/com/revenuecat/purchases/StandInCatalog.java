/*
 * Adds a product to Purchases.products under its id. The product gives the id as both id and SKU,
 * and the title as both title and description; each getPrice call builds a new Price from the
 * string.
 */
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;

/**
 * Test code's products in the stand-in store's catalog.
 */
public class StandInCatalog {
    public static void offer(String id, String title, String price) {
        Purchases.products.put(id, new StoreProduct() {
            public String getId() { return id; }
            public String getSku() { return id; }
            public String getTitle() { return title; }
            public String getDescription() { return title; }
            public Price getPrice() { return new Price(price); }
        });
    }
}
