/*
 * Tests Solritro's billing glue on Robolectric. A BillingStore is registered as the store's bound
 * service, and Solritro's static billing entry points are driven directly. The shadow replaces the
 * three native callbacks with recorders, so each test checks the exact list of callbacks the game
 * would receive. Inventory answers come from the helper's worker threads, so tests call settle
 * before asserting.
 */
package com.solritro.Solritro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import com.android.vending.billing.BillingStore;
import com.solritro.util.IabHelper;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingTest.ShadowFree.class)
public class BillingTest {
    /**
     * The game asks with UNLOCK, and the store knows only STORE_UNLOCK. idMapping expects the
     * com.solritro.Solritro prefix to become com.solritro.app, while ids without that prefix pass
     * unchanged.
     */
    static final String UNLOCK = "com.solritro.Solritro.unlock", STORE_UNLOCK = "com.solritro.app.unlock";

    @Implements(Solritro.class)
    public static class ShadowFree extends ShadowActivity {
        /**
         * Static because the shadowed callbacks are static; the list therefore outlives each test
         * and is cleared in setUp.
         */
        static List<String> calls = new ArrayList<>();
        @Implementation protected static void nativeIABInfoCallback(String[] id, String[] title, String[] desc, String[] price) {
            calls.add("info " + Arrays.toString(id) + Arrays.toString(title) + Arrays.toString(desc) + Arrays.toString(price));
        }
        @Implementation protected static void nativeIABPurchaseCallback(String id, String sig) { calls.add("purchase " + id + " " + sig); }
        @Implementation protected static void nativeIABRestoreCallback(String id, String sig) { calls.add("restore " + id + " " + sig); }
    }

    Application app;
    BillingStore store;
    List<String> calls = ShadowFree.calls;

    @Before
    public void setUp() throws Exception {
        calls.clear();
        app = RuntimeEnvironment.getApplication();
        store = new BillingStore(app);
        // Every test's store lists the unlock product; tests add more products as they need them.
        store.addProduct(STORE_UNLOCK, "Unlock", "All levels", "$1.99");
    }

    // The host's part: the store's billing service resolves for the intent and binds to the stand-in.
    void installStore(boolean answers) {
        // Same action and package that startSetup looks up, so queryIntentServices finds the
        // registered ResolveInfo.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = "com.android.vending";
        ri.serviceInfo.name = "BillingStore";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, ri);
        // With answers false the service still resolves but no binder is registered for it;
        // setupWithoutStore expects setup to report code 3.
        if (answers) shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "BillingStore"), store);
    }

    ActivityController<Solritro> start() {
        ActivityController<Solritro> c = Robolectric.buildActivity(Solritro.class).setup();
        // Runs the queued main-thread work, including the service connection callback, so setup
        // has finished before a test proceeds.
        idle();
        return c;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    // Lets the helper's query threads finish, then runs their answers on the main thread.
    static void settle() throws InterruptedException {
        Thread[] all = new Thread[Thread.activeCount() + 16]; // a started thread is in its group at once
        int n = Thread.currentThread().getThreadGroup().enumerate(all);
        // Each matching worker is given up to five seconds; by then its answer has been posted to
        // the main looper.
        for (int i = 0; i < n; i++) if (all[i].getName().equals("IabHelper")) all[i].join(5000);
        // Runs the listener calls the workers posted.
        idle();
    }

    // Starts a purchase of UNLOCK; answers the store's purchase screen request.
    ShadowActivity.IntentSenderRequest buy(Solritro a) {
        Solritro.iabPurchaseProduct(UNLOCK);
        // Null when no purchase screen was started, as when the store already reports the item
        // owned.
        return shadowOf(a).getLastIntentSenderRequest();
    }

    @Test
    public void b1_setupAtStartBindsStore_destroyDisposes() {
        installStore(true);
        ActivityController<Solritro> c = start();
        // The activity logs "Successful!" under the SOLRITRO tag when setup reports 0.
        assertTrue(ShadowLog.getLogsForTag("SOLRITRO").stream().anyMatch(l -> l.msg.equals("Successful!")));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        c.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // After destroy the activity reports purchases impossible again, because disposing drops
        // the helper's service.
        assertFalse(Solritro.iabCanMakePurchases());
    }

    @Test
    public void b2_canMakePurchasesOnceSetUp() {
        installStore(true);
        start();
        assertTrue(Solritro.iabCanMakePurchases());
    }

    @Test
    public void b3_queryProductsGivesStoreCatalogue() throws Exception {
        installStore(true);
        start();
        Solritro.iabQueryProducts(new String[] {UNLOCK});
        settle();
        assertEquals(List.of("info [" + UNLOCK + "][Unlock][All levels][$1.99]"), calls);
    }

    @Test
    public void b4_purchaseRunsStoreFlow_freeKeyLeavesItUnverified() throws Exception {
        installStore(true);
        Solritro a = start().get();
        ShadowActivity.IntentSenderRequest req = buy(a);
        // The activity launches its purchases with request code 4097.
        assertEquals(4097, req.requestCode);
        Intent screen = shadowOf(((RoboIntentSender) req.intentSender).getPendingIntent()).getSavedIntent();
        // The store's buy screen receives the store id, which shows the id mapping happens before
        // launchPurchaseFlow.
        assertEquals(STORE_UNLOCK, screen.getStringExtra("ITEM_ID"));
        // Nothing reaches the game until the screen's result comes back.
        assertTrue(calls.isEmpty());
        shadowOf(a).callOnActivityResult(4097, Activity.RESULT_OK, store.pay(STORE_UNLOCK));
        // BillingStore's signatures do not verify under the key Solritro gives its helper, so the
        // purchase callback gets null id and signature.
        assertEquals(List.of("purchase null null"), calls);
    }

    @Test
    public void b5_restoreWithNothingOwned() throws Exception {
        installStore(true);
        start();
        Solritro.iabRestorePurchases(new String[] {UNLOCK});
        settle();
        assertEquals(List.of("restore null null"), calls);
    }

    @Test
    public void alreadyOwned7_answersRestored() throws Exception {
        installStore(true);
        // Paying before start makes the store answer the later buy request with 7. The test
        // expects no screen and a purchase callback carrying the game id with "restored" as its
        // signature.
        store.pay(STORE_UNLOCK);
        Solritro a = start().get();
        assertNull(buy(a));
        assertEquals(List.of("purchase " + UNLOCK + " restored"), calls);
    }

    @Test
    public void cancelledPurchase_answersNull() throws Exception {
        installStore(true);
        Solritro a = start().get();
        // RESULT_CANCELED maps to -1005 in handleActivityResult, which the game sees as nulls.
        shadowOf(a).callOnActivityResult(buy(a).requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("purchase null null"), calls);
    }

    @Test
    public void unverifiedSignature_freeKeyFailsQueries() throws Exception {
        installStore(true);
        store.pay(STORE_UNLOCK);
        start();
        Solritro.iabRestorePurchases(new String[] {UNLOCK});
        Solritro.iabQueryProducts(new String[] {UNLOCK});
        settle();
        // The restore gets one null answer and the failed product query sends no info callback at
        // all.
        assertEquals(List.of("restore null null"), calls);
    }

    @Test
    public void signaturesVerifyOnlyAgainstHelpersKey() throws Exception {
        installStore(true);
        Solritro a = start().get();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair keys = gen.generateKeyPair();
        store.signingKey = keys.getPrivate();
        // The helper gets the public half of a fresh key pair whose private half now signs the
        // store's purchases, so verification succeeds.
        IabHelper helper = new IabHelper(a, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        List<Object> got = new ArrayList<>();
        helper.startSetup(r -> got.add(r.getResponse()));
        idle();
        // Called on the helper directly, so the store id is used without the game's mapping.
        helper.launchPurchaseFlow(a, STORE_UNLOCK, 4097, (r, p) -> got.add(r.getResponse() + " " + p.getSku() + " " + p.getSignature()), "");
        Intent paid = store.pay(STORE_UNLOCK);
        assertTrue(helper.handleActivityResult(4097, Activity.RESULT_OK, paid));
        helper.queryInventoryAsync(false, List.of(STORE_UNLOCK), (r, inv) -> got.add(r.getResponse() + " " + inv.getAllOwnedSkus() + " " + inv.getAllPurchases().get(0).getSignature()));
        settle();
        String sig = paid.getStringExtra("INAPP_DATA_SIGNATURE");
        // Expects setup 0, then a verified purchase with the store's own signature, then an
        // inventory holding that purchase.
        assertEquals(List.of(0, "0 " + STORE_UNLOCK + " " + sig, "0 [" + STORE_UNLOCK + "] " + sig), got);

        // A purchase signed with an unrelated key fails verification, so the next query reports
        // -1003.
        store.signingKey = gen.generateKeyPair().getPrivate();
        store.pay("com.solritro.app.hints");
        helper.queryInventoryAsync(false, List.of(), (r, inv) -> got.add(r.getResponse()));
        settle();
        assertEquals(-1003, got.get(3));
    }

    @Test
    public void setupWithoutStore_dropsHelper() throws Exception {
        start();
        installStore(false);
        // The first start has no store at all and the second has one that never answers; the test
        // expects each to log a setup problem with description 3.
        start();
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("SOLRITRO").forEach(l -> logs.add(l.msg));
        assertEquals(2, logs.stream().filter(m -> m.startsWith("Problem setting up") && m.contains("3:Billing Unavailable")).count());
        assertFalse(Solritro.iabCanMakePurchases());
        Solritro.iabQueryProducts(new String[] {UNLOCK});
        Solritro.iabPurchaseProduct(UNLOCK);
        Solritro.iabRestorePurchases(new String[] {UNLOCK});
        settle();
        // With setup failed, queries, purchases and restores reach no callbacks at all.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void idMapping_solritroInGameIdIsAppInStoreId() throws Exception {
        installStore(true);
        store.addProduct("hints", "Hints", "Ten hints", "$0.99");
        store.addProduct("com.solritro.app.extra", "Extra", "Not asked", "$5");
        start();
        Solritro.iabQueryProducts(new String[] {UNLOCK, "hints", "com.solritro.Solritro.missing"});
        settle();
        assertEquals(1, calls.size());
        // Only the two requested products the store knows are reported, in request order. The
        // unknown id is dropped, and the extra store product was never asked for.
        assertTrue(calls.get(0).startsWith("info [" + UNLOCK + ", hints][Unlock, Hints]"));
    }
}
