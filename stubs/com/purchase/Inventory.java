// Stands in for the in-app billing helper's inventory (Play billing is not here): the stand-in
// store owns nothing, so no purchase is ever found.
package com.purchase;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
