/*
 * Deletes and starts port-forwarding rules for a screen that supplies a PortForwardingCallback. A
 * single delete only looks up the rule and hands it to the subclass's handleRuleLoaded. A bulk
 * delete disconnects each rule's session, deletes the rule through the API adapter, then notifies
 * the callback and starts a full sync. connectRule refuses a rule that already has a session,
 * loads the rule and its host, and calls connectWithConfirmation. That method shows a Wi-Fi dialog
 * when offline and opens the session when online. context is package-visible so that
 * WifiSettingsClickListener can start the settings screen.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.app.AlertDialog;
import android.content.Context;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.contracts.DeleteCallback;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.synchronization.api.adapters.PFApiAdapter;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;
import com.server.auditor.ssh.client.utils.groupconfig.HostItemLoader;

public abstract class PortForwardingRulePresenter implements DeleteCallback {
    Context context;
    private final PFApiAdapter apiAdapter;

    private final PortForwardingCallback callback;
    private final PFRulesDBAdapter rulesAdapter;

    /**
     * Nothing is disconnected or deleted here; the looked-up rule, which may be null, goes to
     * handleRuleLoaded.
     */
    @Override
    public void delete(long localId) {
        handleRuleLoaded(
                localId,
                AdapterRegistry.getInstance().getPfRulesDbAdapter().getItemByLocalId(localId)
        );
    }

    @Override
    public void delete(long[] localIds) {
        // Each session is disconnected before its rule is deleted. The callback and sync run once
        // after the loop, not once per id.
        for (long localId : localIds) {
            SessionManager.getInstance().disconnectPFSession(localId);
            RuleDBModel rule = rulesAdapter.getItemByLocalId(localId);
            apiAdapter.deleteItem(rule);
        }

        callback.onDataChanged();
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
    }

    public PortForwardingRulePresenter(Context context, PortForwardingCallback callback, PFRulesDBAdapter adapter) {
        this.callback = callback;
        this.context = context;
        this.rulesAdapter = adapter;
        this.apiAdapter = AdapterRegistry.getInstance().getPfApiAdapter();
    }

    public abstract void handleRuleLoaded(final long ruleId, final RuleDBModel rule);

    public void connectRule(final Connection connection, final long ruleId) {
        // Integer session ids are unboxed and compared with the long rule id. A match reports an
        // error through the callback and stops. A rule id with no database row does nothing.
        for (Integer localId : SessionManager.getInstance().getPFSessionsIds()) {
            if (localId == ruleId) {
                callback.onError("This Rule already started");
                return;
            }
        }
        RuleDBModel rule = rulesAdapter.getItemByLocalId(ruleId);
        if (rule != null) {
            Host host = AdapterRegistry.getInstance().getHostsDbAdapter().getApplicationModel(rule.getHostId());
            ActiveSessions.getInstance().trackConnectionStarted(host, EventTracker.ConnectionType.PORT_FORWARDING.toString());
            connectWithConfirmation(host, rule, ruleId);
        }
    }

    public void connectWithConfirmation(final Host host, final IPFRule rule, final long ruleId) {
        ConnectionCheckKt.checkConnection(context, isConnected -> {
            if (!isConnected) {
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                AlertDialogFactory alertDialogFactory = new AlertDialogFactory(b);
                WifiSettingsClickListener listener = new WifiSettingsClickListener(PortForwardingRulePresenter.this);
                alertDialogFactory.wirelessConnectingDialog()
                        .setPositiveButton(android.R.string.yes, listener)
                        .setNegativeButton(android.R.string.no, listener)
                        .create()
                        .show();

                ActiveSessions.getInstance().trackConnectionDeferred(host, EventTracker.ConnectionType.PORT_FORWARDING.toString());
            } else {
                // Before the session opens, the host is flagged for port forwarding, loaded
                // through HostItemLoader, and its telnet config is set to null.
                host.getSafeSshProperties().setPortForwarding(true);
                HostItemLoader.load(host);
                host.setConfig(ConnectionType.telnet, null);
                SessionManager.getInstance().connectPFSession(host, rule, ruleId);
            }
            // The Java lambda must return a value for the callback type, and there is no result to
            // give, so it returns null.
            return null;
        });
    }

    public interface PortForwardingCallback {
        void onError(String message);
        void onDataChanged();
    }
}
