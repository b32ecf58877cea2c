/*
 * Handles the billing client's connection callbacks for SubscriptionManager. Once setup succeeds
 * and subscriptions are supported, it asks the owner to load product details and then current
 * purchases; a disconnect is only logged.
 */
package com.server.auditor.ssh.client.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import timber.log.Timber;

class BillingConnectionListener implements BillingClientStateListener {
  final SubscriptionManager owner;

  BillingConnectionListener(SubscriptionManager owner) {
    this.owner = owner;


  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    // Response code 0 is BillingClient's OK; any other result leaves the owner without product
    // details or purchases.
    if (billingResult.getResponseCode() == 0) {
      if (this.owner.billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0) {
                this.owner.querySkuDetails();
                this.owner.refreshPurchases();
      }

    }
  }

  @Override
  public void onBillingServiceDisconnected() {
    Timber.d("Billing service disconnected", new Object[0]);
  }
}
