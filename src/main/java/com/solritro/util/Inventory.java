/*
 * Holds the results of one inventory query, filled by IabHelper on its worker thread.
 * LinkedHashMaps keep the store's answer order; every getter returns a fresh list, so callers
 * cannot change the maps.
 */
package com.solritro.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the products' details and the purchases owned.
 */
public class Inventory {
    /**
     * Keyed by sku; a later entry with the same sku replaces the earlier one.
     */
    Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public List<String> getAllSkus() {
        return new ArrayList<String>(mSkuMap.keySet());
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }
}
