/*
 * Connects the app to the store's billing service and runs three jobs through it. Setup binds the
 * service and checks in-app support; inventory queries run on a worker thread and post their
 * answer back to the main thread; purchases start the store's screen and finish when the activity
 * result is handed to handleActivityResult. Every purchase JSON must pass an RSA signature check
 * against the constructor's key before it becomes a Purchase. All calls share mService, which is
 * set only once the connection comes up, so startSetup must have reported success first; dispose
 * unbinds and drops any pending purchase.
 */
package com.solritro.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (version 3 of its interface) for in-app products.
 * Response codes 0..8 are the store's own; the negative ones are this helper's.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 come from the store's answers. The negative codes are produced only by this
     * class, and getResponseDesc turns both kinds into text.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Passed as the item type to every service call, so queries and purchases only ever cover
     * in-app products.
     */
    static final String ITEM_TYPE_INAPP = "inapp";

    Context mContext;
    String mSignatureBase64;
    /**
     * Null until onServiceConnected runs and again after a disconnect or dispose. The query and
     * purchase methods call it directly, so setup must have connected first.
     */
    IInAppBillingService mService;
    /**
     * Set only after bindService succeeds, so dispose unbinds only a connection that was really
     * bound.
     */
    ServiceConnection mServiceConn;
    /**
     * Tied to the main looper, so inventory answers reach their listeners on the main thread
     * whatever thread did the work.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Request code and listener of the one pending purchase screen. launchPurchaseFlow sets them
     * and handleActivityResult consumes them; a null listener means nothing is pending.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** base64PublicKey: the app's public key (base64 X.509, RSA) that purchase signatures are verified with. */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context outlives any single activity, and it is the one used to bind and
        // later unbind the service.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** Binds the store's billing service; listener hears 0 once in-app billing v3 is supported, else 3. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection conn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts at 3, so a null binder, an unsupported answer and a RemoteException all
                // report billing as unavailable.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    // Asks whether API version 3 serves in-app items for this package; only an
                    // answer of 0 counts as supported.
                    if (mService != null
                            && mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP) == 0) {
                        response = BILLING_RESPONSE_RESULT_OK;
                    }
                } catch (RemoteException e) {
                }
                // Android runs connection callbacks on the main thread, so the setup listener
                // hears success or failure there.
                listener.onIabSetupFinished(new IabResult(response,
                        response == 0 ? "Setup successful." : "In-app billing v3 not supported."));
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // The bind is tried only when a service resolves for the intent. If none does, or
        // bindService returns false, the listener hears 3 at once, before startSetup returns.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = conn;
    }

    public void dispose() {
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Runs off the main thread; listener hears the owned purchases (and, if asked, the skus' details) on it. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
                                    final QueryInventoryFinishedListener listener) {
        // The thread is named "IabHelper"; the billing test finds threads by this name and joins
        // them.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                int response;
                try {
                    // Product details are asked for only after the purchase query returned 0. If
                    // purchases come back -1003, details are skipped and the listener gets the
                    // partial inventory with -1003.
                    response = queryPurchases(inv);
                    if (response == 0 && querySkuDetails) response = querySkuDetails(inv, skus);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
                final IabResult result = new IabResult(response,
                        response == 0 ? "Inventory refresh successful." : "Error refreshing inventory.");
                // The inventory is handed over even on failure, holding whatever was filled in
                // before the error.
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }, "IabHelper").start();
    }

    int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        // Any non-zero store code ends the query before the lists are read, leaving inv untouched.
        int response = owned.getInt("RESPONSE_CODE");
        if (response != 0) return response;
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The two lists are parallel: entry i of the data list is signed by entry i of the
        // signature list.
        for (int i = 0; i < data.size(); ++i) {
            // A purchase that fails verification is left out, but the loop goes on. With two
            // purchases where only the second fails, the map holds the first and the method
            // returns -1003.
            if (!verify(data.get(i), signatures.get(i))) {
                Log.w("IabHelper", "Purchase signature verification failed: " + data.get(i));
                response = IABHELPER_VERIFICATION_FAILED;
                continue;
            }
            Purchase p = new Purchase(data.get(i), signatures.get(i));
            // Keyed by sku, so a second purchase of the same sku replaces the first.
            inv.mPurchaseMap.put(p.getSku(), p);
        }
        return response;
    }

    int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // Bundle takes an ArrayList here, so the requested ids are copied into one.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response != 0) return response;
        // A malformed entry throws JSONException out of here; queryInventoryAsync turns that into
        // -1002.
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails d = new SkuDetails(json);
            inv.mSkuMap.put(d.getSku(), d);
        }
        return 0;
    }

    /** Starts the store's purchase screen for sku; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        int response;
        try {
            // extraData goes to the store with the buy request; the reply bundle carries a
            // RESPONSE_CODE and, on 0, the screen's PendingIntent.
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            response = buy.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // Recorded before the screen starts, so handleActivityResult can match the answer
                // even if it arrives quickly.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            response = IABHELPER_SEND_INTENT_FAILED;
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        // Reached on any non-zero store code (7 for an item already owned, for example) or on a
        // send failure after the listener was already recorded. Clearing it here means a stray
        // activity result is not mistaken for this purchase. The listener hears the failure at
        // once, with no Purchase.
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
    }

    /** True when the result is the purchase screen's answer (then the purchase listener hears it). */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller the result belongs to something else, including when no
        // purchase is pending.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each launch is answered once and a repeated result
        // is ignored.
        mPurchaseListener = null;
        // A result other than RESULT_OK maps to -1005. RESULT_OK with no data maps to -1002.
        // Otherwise the store's RESPONSE_CODE is used, and a missing extra counts as 0.
        int response = resultCode != Activity.RESULT_OK ? IABHELPER_USER_CANCELLED
                : data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
        Purchase purchase = null;
        if (response == 0) {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // A missing JSON or signature makes verify throw inside its own try, so it returns
                // false and the result is -1003.
                if (!verify(json, signature)) response = IABHELPER_VERIFICATION_FAILED;
                else purchase = new Purchase(json, signature);
            } catch (JSONException e) {
                // Thrown by the Purchase constructor when the verified data is not a JSON object.
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        listener.onIabPurchaseFinished(new IabResult(response,
                response == 0 ? "Success" : "Purchase failed."), purchase);
        return true;
    }

    /** Whether signature is signedData's SHA1withRSA signature under this helper's public key. */
    boolean verify(String signedData, String signature) {
        try {
            // The key is decoded and built again on every call from the stored base64 text.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Store codes index the first table directly, for example 5 gives "5:Developer Error". Helper
     * codes index the second by -1000 - code, so -1003 gives index 3, "-1003:Purchase signature
     * verification failed". Codes outside both ranges, such as -1 or 9, come back as
     * "<code>:Unknown".
     */
    public static String getResponseDesc(int code) {
        String[] store = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helper = ("0:OK/-1001:Remote exception/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled").split("/");
        if (code >= 0 && code < store.length) return store[code];
        if (code <= -1000 && -1000 - code < helper.length) return helper[-1000 - code];
        return code + ":Unknown";
    }
}
