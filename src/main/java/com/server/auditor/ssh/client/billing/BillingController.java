/*
 * Billing backend driven by BillingHelper: it starts purchases by plan, exposes the current
 * purchase token, SKU, prices and readiness, and is released with onDestroy.
 */
package com.server.auditor.ssh.client.billing;

import android.content.Intent;

public interface BillingController {
    void setStateListener(SubscriptionCallback listener);

    void purchase(String plan);

    String getSku();

    String getToken();

    boolean isConnected();

    boolean isSubscribed();

    PriceInfo getPriceDetails(String sku);

    String getPriceLabel(String plan);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isServiceReady();

    void onDestroy();
}
