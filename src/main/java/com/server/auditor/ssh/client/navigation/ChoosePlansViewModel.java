/*
 * Holds the plan chooser's page index and selected plan as LiveData; each new instance starts at
 * page 0 with no plan selected.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.billing.BillingHelper;

public class ChoosePlansViewModel extends ViewModel {

    private MutableLiveData<Integer> pageIndex = new MutableLiveData<Integer>();
    private MutableLiveData<BillingHelper> selectedPlan = new MutableLiveData<BillingHelper>();

    public ChoosePlansViewModel() {
        resetState();
    }

    private void resetState() {
        pageIndex.setValue(0);
        selectedPlan.setValue((BillingHelper) null);
    }

    /**
     * Returns the mutable LiveData itself, so callers both observe and write the selection through
     * it.
     */
    public MutableLiveData<BillingHelper> getSelectedPlan() {
        return selectedPlan;
    }

    public MutableLiveData<Integer> getPageIndex() {
        return pageIndex;
    }
}
