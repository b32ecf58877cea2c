// Stand-in for the Play Billing Library's com.android.billingclient.api.BillingClientImpl: connects, on the main
// thread's next turn as the library does, to a store that holds no purchases and sells nothing (every purchase flow ends BILLING_UNAVAILABLE).
// Only a test's own call to setTestPurchases puts a purchase in it.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClientImpl extends BillingClient {
    private static List<Purchase> testPurchases = Collections.emptyList();

    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    BillingClientImpl(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** For tests only: the purchases the store holds and a purchase flow completes with. */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases == null ? Collections.<Purchase>emptyList() : new ArrayList<>(purchases);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Always reports OK on the main looper's next turn without contacting any store, and never
        // calls onBillingServiceDisconnected.
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : testPurchases) {
            if (SkuType.SUBS.equals(skuType)) list.add(purchase);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // Answers at once on the caller's thread with an empty list, where the library answers
        // later with the store's details.
        listener.onSkuDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                new ArrayList<SkuDetails>());
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (testPurchases.isEmpty()) {
            BillingResult unavailable = result(BillingResponseCode.BILLING_UNAVAILABLE);
            purchasesListener.onPurchasesUpdated(unavailable, null);
            return unavailable;
        }
        // No purchase screen is shown: the listener hears the outcome before this method returns.
        purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK), new ArrayList<>(testPurchases));
        return result(BillingResponseCode.OK);
    }
}
