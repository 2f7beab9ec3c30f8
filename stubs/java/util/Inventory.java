package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Inventory of the in-app billing helper classes (absent from the tree): the purchases
 * owned, by SKU. The billing stand-in always hands out an empty one.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /** For tests only: no code of the app adds a purchase. */
    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
