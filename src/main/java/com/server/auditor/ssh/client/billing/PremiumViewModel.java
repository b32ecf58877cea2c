/*
 * Holds a loading flag, false at creation, which BillingHelper sets to true before sending a
 * logged-out buyer to registration.
 */
package com.server.auditor.ssh.client.billing;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PremiumViewModel extends ViewModel {

    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    public PremiumViewModel() {
        isLoading.setValue(false);
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return isLoading;
    }
}
