/*
 * Wraps the Play Billing client for two subscription products, monthly and annual. The constructor
 * connects the client and registers this object for purchase results. querySkuDetails fills a map
 * of product details, which the price, label and purchase methods read through the short ids
 * "monthly" and "yearly". purchase records the chosen product id before launching the flow;
 * onPurchasesUpdated later stores that id with the purchase token in preferences, syncs it when
 * the user is logged in and notifies the registered callback. getToken, getSku and
 * refreshPurchases each re-query owned subscriptions and replace the cached list.
 */
package com.server.auditor.ssh.client.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.updater.ThanksForSubscribing;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents.PurchaseDismissReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionManager implements PurchasesUpdatedListener, BillingController {

    /**
     * Built in the constructor; every query and the purchase flow go through it.
     */
    BillingClient billingClient;
    private Long createdAt = System.currentTimeMillis();
    private Activity activity;
    /**
     * Product details keyed by product id, empty until querySkuDetails succeeds; readers fall back
     * to defaults when an entry is missing.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private SubscriptionCallback listener;
    /**
     * Result of the latest owned-subscriptions query, replaced on every query rather than merged.
     */
    private List<Purchase> purchases = new ArrayList<>();
    /**
     * Product id credited to the next purchase result; purchase overwrites it, and getSku returns
     * it when no owned subscription decides the answer.
     */
    private String selectedSku = "annual_v5_99.00";

    SubscriptionManager(Activity activity) {
        this.activity = activity;
        // The listener is set and pending purchases are enabled before build, so
        // onPurchasesUpdated receives flow results; the connection starts at once with a listener
        // bound to this manager.
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this.activity);
        billingClientBuilder.setListener(this);
        billingClientBuilder.enablePendingPurchases();
        billingClient = billingClientBuilder.build();
        billingClient.startConnection(new BillingConnectionListener(this));
    }

    @Override
    public boolean isServiceReady() {
        return true;
    }

    final void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("monthly_v5_9.99");
        skuList.add("annual_v5_99.00");
        SkuDetailsParams.Builder billingBuilder = SkuDetailsParams.newBuilder();
        billingBuilder.setSkusList(skuList);
        billingBuilder.setType("subs");
        // The map is replaced only on response code 0; on any other code the previous entries
        // stay.
        billingClient.querySkuDetailsAsync(billingBuilder.build(), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == 0) {
                skuDetailsMap.clear();
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                if (listener != null) {
                    listener.onSubscriptionError();
                }
            }
        });
    }

    final void refreshPurchases() {
        // A null purchases list leaves the cached list empty rather than stale.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
        purchases.clear();
        if (purchasesResult.getPurchasesList() != null) {
            purchases = new ArrayList<>(purchasesResult.getPurchasesList());
        }
    }

    @Override
    public String getToken() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
        purchases.clear();
        if (purchasesResult.getPurchasesList() != null) {
            purchases = new ArrayList<>(purchasesResult.getPurchasesList());
        }
        // Returns the token of the first owned subscription, or an empty string when none is
        // owned; the already-owned branch treats empty as nothing to restore.
        for (Purchase purchase : purchases) {
            return purchase.getPurchaseToken();
        }
        return "";
    }

    @Override
    public boolean isConnected() {
        return billingClient.isReady();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {
            case 0: { // OK
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // The token is read from the raw JSON field purchaseToken through
                        // PurchaseTokenHolder. Every purchase in the list is stored under the same
                        // selectedSku, so a later purchase overwrites the keys of an earlier one.
                        PurchaseTokenHolder tokenHolder = new Gson().fromJson(purchase.getOriginalJson(), PurchaseTokenHolder.class);
                        AppSettings.getInstance().getPreferences().edit()
                                .putString("sa_pro_purchase_tooken", tokenHolder.getPurchaseToken())
                                .putString("sa_pro_subscription_sku", selectedSku).apply();
                        if (AppSettings.getInstance().isLoggedIn()) {
                            // Only a logged-in user is synced here; otherwise the token stays in
                            // preferences only.
                            AdapterRegistry.getInstance().getSyncServiceHelper().updateSubscription(
                                    activity,
                                    tokenHolder.getPurchaseToken(),
                                    selectedSku);
                        }
                        // The loading flag is set only when the host activity can supply a view
                        // model store.
                        if (activity instanceof FragmentActivity) {
                            ViewModelProviders.of((FragmentActivity) activity).get(PremiumViewModel.class)
                                    .getLoadingState().setValue(true);

                        }
                        ThanksForSubscribing.start(activity);
                        if (listener != null) {
                            listener.onSubscriptionReady();
                        }
                    }
                }
                break;
            }
            case 1: { // USER_CANCELED
                ActiveSessions.getInstance().trackPurchaseDismissed(PurchaseDismissReason.USER_CANCELED);
                break;
            }
            case 3: { // BILLING_UNAVAILABLE
                ActiveSessions.getInstance().trackPurchaseDismissed(PurchaseDismissReason.BILLING_ISSUE);
                break;
            }
            case 4: { // ITEM_UNAVAILABLE
                ActiveSessions.getInstance().trackPurchaseDismissed(PurchaseDismissReason.ITEM_ISSUE);
                break;
            }
            case 6: { // ERROR
                ActiveSessions.getInstance().trackPurchaseDismissed(PurchaseDismissReason.ERROR);
                break;
            }
            case 7: { // ITEM_ALREADY_OWNED: restore the existing subscription
                ActiveSessions.getInstance().trackPurchaseDismissed(PurchaseDismissReason.ITEM_ISSUE);
                // An already-owned subscription is restored from the owned list; with no token the
                // method returns before touching the callback or preferences.
                String token = getToken();
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                if (listener != null) {
                    listener.onSubscriptionReady();
                }
                // Uses the same preference keys as the success branch, so either path leaves the
                // same stored state.
                SharedPreferences sharedPreferences = AppSettings.getInstance().getPreferences();
                sharedPreferences.edit().putString("sa_pro_purchase_tooken", token).apply();
                sharedPreferences.edit().putString("sa_pro_subscription_sku", selectedSku).apply();
                // The login screen opens in registration mode after the event is posted.
                Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                intent.setAction("sa_action_registration");
                EventBusProvider.getBus().post(new SubscriptionNotRestoredEvent("Error code 7"));
                activity.startActivity(intent);
                break;
            }
            case 8: { // ITEM_NOT_OWNED
                ActiveSessions.getInstance().trackPurchaseDismissed(PurchaseDismissReason.ITEM_ISSUE);
                break;
            }
            case 5: { // DEVELOPER_ERROR
                ActiveSessions.getInstance().trackPurchaseDismissed(PurchaseDismissReason.ERROR);
                break;
            }
            case -1: { // SERVICE_DISCONNECTED
                ActiveSessions.getInstance().trackPurchaseDismissed(PurchaseDismissReason.CONNECTION_ISSUE);
                break;
            }
            case 2: // SERVICE_UNAVAILABLE
            case -3: { // SERVICE_TIMEOUT
                ActiveSessions.getInstance().trackPurchaseDismissed(PurchaseDismissReason.CONNECTION_ISSUE);
                break;
            }
            case -2: { // FEATURE_NOT_SUPPORTED
                ActiveSessions.getInstance().trackPurchaseDismissed(PurchaseDismissReason.ITEM_ISSUE);
                break;
            }
        }
    }

    @Override
    public PriceInfo getPriceDetails(String productId) {
        SkuDetails skuDetails;
        switch (productId) {
            case "monthly": {
                skuDetails = skuDetailsMap.get("monthly_v5_9.99");
                break;
            }
            case "yearly": {
                skuDetails = skuDetailsMap.get("annual_v5_99.00");
                break;
            }
            default: {
                skuDetails = null;
            }
        }
        if (skuDetails != null) {
            return new PriceInfo(skuDetails.getPriceCurrencyCode(), skuDetails.getPriceAmountMicros() / 1000000f, skuDetails.getPrice());
        } else {
            return new PriceInfo("USD", 59.88f, "");
        }
    }

    @Override
    public boolean isSubscribed() {
        // True only when the client is connected and reports subscriptions support with code 0;
        // owned purchases are not checked.
        return billingClient.isReady() && billingClient.isFeatureSupported("subscriptions")
                .getResponseCode() == 0;
    }

    @Override
    public void purchase(String productId) {
        if (billingClient.isReady()) {
            switch (productId) {
                case "monthly": {
                    selectedSku = "monthly_v5_9.99";
                    BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
                    flowParams.setSkuDetails(skuDetailsMap.get("monthly_v5_9.99"));
                    billingClient.launchBillingFlow(activity, flowParams.build());
                    break;
                }
                case "yearly": {
                    selectedSku = "annual_v5_99.00";
                    BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
                    flowParams.setSkuDetails(skuDetailsMap.get("annual_v5_99.00"));
                    billingClient.launchBillingFlow(activity, flowParams.build());
                    break;
                }
            }
        }
    }

    @Override
    public String getSku() {
        // With several owned subscriptions the annual one wins, and with exactly one its id is
        // returned. With none, or with several that lack the annual one, selectedSku is returned;
        // for example, owning both monthly and annual gives the annual id.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
        purchases.clear();
        if (purchasesResult.getPurchasesList() != null) {
            purchases = new ArrayList<>(purchasesResult.getPurchasesList());
        }
        if (purchases.size() > 1) {
            for (Purchase purchase : purchases) {
                switch (purchase.getSku()) {
                    case "annual_v5_99.00": {
                        return purchase.getSku();
                    }
                }
            }
        } else {
            for (Purchase purchase : purchases) {
                return purchase.getSku();
            }
        }
        return selectedSku;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setStateListener(SubscriptionCallback callback) {
        // Replaces any earlier callback; null stops the success and already-owned notifications.
        listener = callback;
    }

    @Override
    public String getPriceLabel(String productId) {
        Gson gson = new Gson();
        PriceHolder priceHolder = null;
        SkuDetails skuDetails;
        switch (productId) {
            case "monthly": {
                skuDetails = skuDetailsMap.get("monthly_v5_9.99");
                if (skuDetails != null) {
                    priceHolder = gson.fromJson(skuDetails.getOriginalJson(),
                            PriceHolder.class);
                }
                break;
            }
            case "yearly": {
                skuDetails = skuDetailsMap.get("annual_v5_99.00");
                if (skuDetails != null) {
                    priceHolder = gson.fromJson(skuDetails.getOriginalJson(),
                            PriceHolder.class);
                }
                break;
            }
        }
        if (priceHolder != null) {
            return priceHolder.getPrice();
        } else {
            return "";
        }
    }

    /**
     * Gson target for the price field of the product details JSON.
     */
    private class PriceHolder {
        @SerializedName(value = "price")
        private String price;

        public String getPrice() {
            return price;
        }
    }

    /**
     * Gson target for the purchaseToken field of the purchase JSON.
     */
    private class PurchaseTokenHolder {
        @SerializedName(value = "purchaseToken")
        private String token;

        public String getPurchaseToken() {
            return token;
        }
    }
}
