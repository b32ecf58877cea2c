package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.features.hostlist.models.billing.BillingPlan;
import com.server.auditor.ssh.client.models.Host;

/**
 * Keeps the selected host, the pending purchase and a loading flag across configuration changes.
 */
public class HostViewModel extends ViewModel {

    private MutableLiveData<Host> host;
    private MutableLiveData<BillingPlan> purchase;
    private MutableLiveData<Boolean> loading;

    public HostViewModel() {
        host = new MutableLiveData<Host>();
        purchase = new MutableLiveData<BillingPlan>();
        loading = new MutableLiveData<Boolean>();
        // Loading starts as false, not null, so getLoading returns false until it is set.
        loading.b(false);
    }

    public void setLoading(boolean _loading) {
        loading.b(_loading);
    }

    public void clearHost() {
        host.b((Host) null);
    }

    public void clearPurchase() {
        purchase.b((BillingPlan) null);
    }

    public void resetLoading() {
        loading.b(false);
    }

    /**
     * Returns null until setHost is called or after clearHost.
     */
    public Host getHost() {
        return host.a();
    }

    public BillingPlan getPurchase() {
        return purchase.a();
    }

    public Boolean getLoading() {
        return loading.a();
    }

    public void setPurchase(BillingPlan plan) {
        purchase.b(plan);
    }

    public void setHost(Host _host) {
        host.b(_host);
    }
}
