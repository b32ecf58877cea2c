package com.server.auditor.ssh.client.billing;

import androidx.lifecycle.E;
import androidx.lifecycle.s;

/**
 * Holds a loading state that starts as false when created.
 */
public class PremiumViewModel extends E {

    private s<Boolean> isLoading = new s<>();

    public PremiumViewModel() {
        isLoading.b(false);
    }

    public s<Boolean> getLoadingState() {
        return isLoading;
    }
}
