/*
 * Keeps a purchase's raw store JSON and signature, reading only the sku from it. Its "productId"
 * comes from optString, so a missing field gives an empty sku.
 */
package com.solritro.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase made or owned: the store's JSON purchase data and its signature.
 */
public class Purchase {
    String mSku;
    String mOriginalJson;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        // Throws JSONException when the text is not a JSON object; IabHelper reports that as
        // -1002.
        mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    public String getSignature() { return mSignature; }
}
