/*
 * Parses one store product listing. optString turns missing fields into empty strings; text that
 * is not a JSON object throws JSONException, which IabHelper's query reports as -1002.
 */
package com.solritro.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it (its JSON details).
 */
public class SkuDetails {
    String mSku;
    String mTitle;
    String mDescription;
    String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public String getPrice() { return mPrice; }
}
