package com.server.auditor.ssh.client.billing;

import com.android.billingclient.api.r;
import com.android.billingclient.api.v;

import l.a.b_2;

class BillingConnectionListener implements r {
  final SubscriptionManager owner;

  BillingConnectionListener(SubscriptionManager owner) {
    this.owner = owner;


  }

  /**
   * Queries SKU details and refreshes purchases only when both the connection result and the
   * "subscriptions" check report 0.
   */
  @Override
  public void a(v billingResult) {
    if (billingResult.a() == 0) {
      if (this.owner.billingClient.a("subscriptions").a() == 0) {
                this.owner.querySkuDetails();
                this.owner.refreshPurchases();
      }

    }
  }

  /**
   * Disconnection is only logged; nothing reconnects here.
   */
  @Override
  public void a() {
    b_2.a("Billing service disconnected", new Object[0]);
  }
}
