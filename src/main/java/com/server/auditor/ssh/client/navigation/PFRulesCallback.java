/*
 * Port-forwarding rule presenter whose rule-loaded step opens the loaded rule through the
 * navigation activity; the context, callback and database adapter go to the base class.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.portforwarding.PortForwardingRulePresenter;

class PFRulesCallback extends PortForwardingRulePresenter {
    final SshNavigationDrawerActivity activity;

    PFRulesCallback(SshNavigationDrawerActivity activity, Context context, PortForwardingRulePresenter.PortForwardingCallback cb, PFRulesDBAdapter adapter) {
        super(context, cb, adapter);
        this.activity = activity;
    }

    @Override
    public void handleRuleLoaded(long hostId, RuleDBModel ruleDBModel) {
        activity.openRule(ruleDBModel);
    }
}
