package util;

/**
 * Stand-in for Purchase of the in-app billing helper classes (absent from the tree): an owned item.
 * The billing stand-in never makes one; only a test creates it.
 */
public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
