// Stands in for the Play Store app's in-app billing service (the store itself), in process.
// Its catalogue is the data a run or test gives it (addProduct); it answers unpaid: nothing is
// owned until a run or test calls pay(sku), the user paying on the store's purchase screen. The
// purchase data it hands out is signed with signingKey (SHA1withRSA), or unsigned ("") when none.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BillingStore extends IInAppBillingService.Stub {
    public PrivateKey signingKey;
    private final Context mContext;
    private final Map<String, String> mProducts = new LinkedHashMap<String, String>();
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    public BillingStore(Context context) {
        mContext = context;
    }

    public void addProduct(String sku, String title, String description, String price) throws Exception {
        mProducts.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", description).put("price", price).toString());
    }

    // The user pays for sku: it becomes owned; answers what the purchase screen hands back.
    public synchronized Intent pay(String sku) throws Exception {
        String data = new JSONObject().put("packageName", mContext.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).toString();
        String signature = "";
        if (signingKey != null) {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(signingKey);
            s.update(data.getBytes("UTF-8"));
            signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        }
        mOwned.put(sku, new String[] {data, signature});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /**
     * Only API version 3 with type "inapp" gets 0 here, anything else 3; the Play Store's service
     * also answers 0 for subscriptions and for later API versions.
     */
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mProducts.containsKey(sku)) details.add(mProducts.get(sku));
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    /**
     * The developerPayload is ignored, and pay() writes no orderId, purchaseToken or
     * developerPayload into the purchase data, which the Play Store's purchase data carries.
     */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        if (mOwned.containsKey(sku)) {
            b.putInt("RESPONSE_CODE", 7);
            return b;
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("ITEM_ID", sku).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    /**
     * The type and continuationToken are ignored, so every owned sku is listed whatever the type,
     * where the Play Store lists only purchases of that type.
     */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] p : mOwned.values()) {
            data.add(p[0]);
            signatures.add(p[1]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.keySet()));
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }
}
