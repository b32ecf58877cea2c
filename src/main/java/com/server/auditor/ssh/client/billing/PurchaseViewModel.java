/*
 * Screens observe the returned live data and any of them may set it; it holds null until a value
 * is first set.
 */
package com.server.auditor.ssh.client.billing;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds whether a subscription purchase has completed, for the screens of one activity.
 */
public class PurchaseViewModel extends ViewModel {

    private final MutableLiveData<Boolean> purchaseCompleted = new MutableLiveData<>();

    public MutableLiveData<Boolean> getPurchaseCompleted() {
        return purchaseCompleted;
    }
}
