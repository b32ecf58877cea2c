/*
 * Holds the plan screen's state across configuration changes. Observable live data carries the
 * page index, the billing helper and the title, subtitle, label, button and price texts, while
 * plain fields keep the premium-first flag, product id and selected period. Each getter hands out
 * the mutable holder itself, so views both observe these values and push new ones into them.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.billing.BillingHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ChoosePlanViewModel extends ViewModel {

    /**
     * Starts with no value, so observers are not called until something sets it.
     */
    private final MutableLiveData<Integer> pageIndex = new MutableLiveData<>();
    private MutableLiveData<BillingHelper> billingState = new MutableLiveData<>();
    /**
     * Defaults to true, which makes the page observer jump to page 1 from the first page instead
     * of finishing the activity.
     */
    private boolean premiumFirst = true;
    /**
     * Starts null and only setProductId changes it; no getter exposes it in this class.
     */
    private String productId;
    /**
     * Starts as an empty string rather than null, so getSelectedPeriod does not return null.
     */
    private String selectedPeriod = "";
    private final MutableLiveData<String> titleData = new MutableLiveData<>();
    private final MutableLiveData<String> subtitleData = new MutableLiveData<>();
    private final MutableLiveData<String> labelData = new MutableLiveData<>();
    private final MutableLiveData<String> buttonData = new MutableLiveData<>();
    private final MutableLiveData<String> priceData = new MutableLiveData<>();

    public final void setPremiumFirst(boolean premiumFirst) {
        this.premiumFirst = premiumFirst;
    }

    public final void setSelectedPeriod(String selectedPeriod) {
        // Throws on a null argument, so selectedPeriod stays non-null.
        Intrinsics.checkParameterIsNotNull(selectedPeriod, "<set-?>");
        this.selectedPeriod = selectedPeriod;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final MutableLiveData<Integer> getPageIndexLiveData() {
        return pageIndex;
    }

    public final MutableLiveData<BillingHelper> getBillingStateLiveData() {
        return billingState;
    }

    public final boolean isPremiumFirst() {
        return premiumFirst;
    }

    public final String getSelectedPeriod() {
        return selectedPeriod;
    }

    public final MutableLiveData<String> getTitleLiveData() {
        return titleData;
    }

    public final MutableLiveData<String> getSubtitleLiveData() {
        return subtitleData;
    }

    public final MutableLiveData<String> getButtonLiveData() {
        return buttonData;
    }

    public final MutableLiveData<String> getPriceLiveData() {
        return priceData;
    }

    public final MutableLiveData<String> getLabelLiveData() {
        return labelData;
    }
}
