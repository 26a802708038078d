// Stand-in for the inventory of Google's in-app billing helper (IabHelper sample, util package):
// the purchases that the billing service holds for this user.
package com.fenrenix.webeecamtrial.InAppPurchase.util;

import java.util.HashMap;
import java.util.Map;

/**
 * No SKU details, unlike Google's Inventory.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() { }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
