/*
 * Account status listener bound to the premium features activity. Its status-change callback has
 * an empty body, so notifications cause no work here.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.account.AccountStatusProvider;

class PremiumFeaturesListener implements AccountStatusProvider.AccountStatusListener {

    final TorsanoPremiumFeaturesListActivity activity;

    PremiumFeaturesListener(TorsanoPremiumFeaturesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusChanged() {
    }


}
