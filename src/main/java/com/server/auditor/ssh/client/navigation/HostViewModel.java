/*
 * Keeps the selected host, a purchase suggestion and a loading flag as LiveData, exposing plain
 * getters and setters over their current values.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.Suggestion;
import com.server.auditor.ssh.client.models.Host;

public class HostViewModel extends ViewModel {

    private MutableLiveData<Host> host;
    private MutableLiveData<Suggestion> purchase;
    private MutableLiveData<Boolean> loading;

    public HostViewModel() {
        host = new MutableLiveData<Host>();
        purchase = new MutableLiveData<Suggestion>();
        loading = new MutableLiveData<Boolean>();
        // Loading starts false, while host and purchase stay null until set, so their getters can
        // return null.
        loading.setValue(false);
    }

    public void setLoading(boolean _loading) {
        loading.setValue(_loading);
    }

    /**
     * Clearing writes null, which observers receive like any other value.
     */
    public void clearHost() {
        host.setValue((Host) null);
    }

    public void clearPurchase() {
        purchase.setValue((Suggestion) null);
    }

    public void resetLoading() {
        loading.setValue(false);
    }

    /**
     * Returns the current value only, not the LiveData, so callers cannot observe changes through
     * it.
     */
    public Host getHost() {
        return host.getValue();
    }

    public Suggestion getPurchase() {
        return purchase.getValue();
    }

    public Boolean getLoading() {
        return loading.getValue();
    }

    public void setPurchase(Suggestion plan) {
        purchase.setValue(plan);
    }

    public void setHost(Host _host) {
        host.setValue(_host);
    }
}
