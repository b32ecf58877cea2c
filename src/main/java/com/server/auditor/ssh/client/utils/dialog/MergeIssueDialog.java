/*
 * Shows an alert for one synchronization bulk error and lets the user delete the record it refers
 * to. showIssue checks the request, then builds the message by calling describeObject.
 * describeObject finds the record through the database adapter for the request's object type and
 * stores that adapter in a field as a side effect. The retry button runs resolveIssue, which
 * deletes through the stored adapter and starts a full sync with the helper saved by showIssue, so
 * showIssue must have run for the same request first. While a dialog is on screen, further
 * showIssue calls are ignored.
 */
package com.server.auditor.ssh.client.utils.dialog;

import static com.server.auditor.ssh.client.utils.dialog.MergeIssueDialog.MergeIssueSetType.*;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.utils.hostsync.HostUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MergeIssueDialog {

    /**
     * Holds the last dialog built; showIssue checks it to keep only one issue on screen at a time.
     */
    private AlertDialog dialog;

    private Context context;

    /**
     * Holds the adapter of the object type last described, or null after an unknown type;
     * resolveIssue deletes through it.
     */
    private DbAdapterAbstract<?> adapter;

    /**
     * Holds the helper passed with the latest shown issue; it is used once the retry button is
     * pressed.
     */
    private SyncServiceHelper syncHelper;

    public MergeIssueDialog(Context context) {
        this.context = context;
    }

    public void showIssue(final BulkBadRequest request, final SyncServiceHelper syncHelper) {
        // A request arriving while another issue is visible is dropped, not queued.
        if (dialog == null || !dialog.isShowing()) {
            // Requires at least one id and an error message, so describeObject's remoteId fallback
            // always has a value. Requests that fail this check are ignored without any message.
            if (request != null
                    && (request.getLocalId() != null || request.getRemoteId() != null)
                    && request.getErrorMessage() != null) {

                this.syncHelper = syncHelper;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // describeObject runs while the message is built, before the buttons are attached,
                // and the retry button later relies on its adapter side effect. The format string
                // gets the stripped type name first and the description second, and the result is
                // parsed as HTML.
                builder.setTitle(R.string.dialog_title_merge_issue)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(Html.fromHtml(String.format(context
                                .getString(R.string.dialog_message_merge_issue),
                                stripSuffix(request.getObjectType()),
                                describeObject(request.getObjectType(), request.getLocalId(), request.getRemoteId())
                        )))
                        .setPositiveButton(R.string.dialog_positive_merge_issue,
                                new MergeIssueRetryListener(this, request))
                        .setNegativeButton(R.string.cancel, new DialogCancelListener(this));
                dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Keeps the text before the first underscore: host_set gives host and hostchain_set gives
     * hostchain. Text without an underscore is returned whole. objType must not be null.
     */
    private String stripSuffix(final String objType) {
        if (objType.contains("_")) {
            return objType.split("_")[0];
        }
        return objType;
    }

    /**
     * Constant names are matched against the request's object type through toString(), which for
     * an enum returns its name, so each name must equal the type string exactly. The static import
     * lets describeObject use the names unqualified.
     */
    enum MergeIssueSetType {

        group_set,

        sshconfig_set,

        telnetconfig_set,

        host_set,

        identity_set,

        pfrule_set,

        tag_set,

        taghost_set,

        hostsnippet_set,

        proxycommand_set,

        portknocking_set,

        snippet_set,

        knownhost_set,

        hostchain_set,

        sshkeycrypt_set
    }

    /**
     * Picks a branch by exact type string, stores that type's adapter in the field, and looks the
     * record up by local id when present, otherwise by remote id. It then builds readable text
     * from the record. When the record is missing, the earlier branches return an empty string.
     * The hostsnippet, portknocking, snippet, knownhost and hostchain branches instead log to
     * Crashlytics and return the ids.
     */
    @SuppressWarnings("unchecked")
    private String describeObject(String objectType, final Long localId, final Long remoteId) {
        // Empty fallback, returned by branches whose record or related rows are missing.
        String title = "";
        if (objectType.equals(group_set.toString())) {
            DbAdapterAbstract<GroupDBModel> adapter = AdapterRegistry.getInstance().getGroupDbAdapter();
            this.adapter = adapter;
            GroupDBModel group = localId != null ? adapter.getItemByLocalId(localId) : adapter.getItemByRemoteId(remoteId);
            return group != null ? group.getTitle() : title;
        }else if (objectType.equals(host_set.toString())) {
            // A local id goes through the application-level Host model so the name comes from
            // HostUpdater; a remote id only reaches the stored title.
            HostsDBAdapter hostsDBAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();
            adapter = hostsDBAdapter;
            if (localId != null) {
                Host host = hostsDBAdapter.getApplicationModel(localId);
                if (host != null) {
                    title = HostUpdater.hostDisplayName(host);
                }
                return title;
            } else {
                HostDBModel host = hostsDBAdapter.getItemByRemoteId(remoteId);
                return host != null ? host.getTitle() : title;
            }
        } else if (objectType.equals(sshconfig_set.toString())) {
            // The ssh-config adapter is kept for deletion, but the description comes from hosts
            // that reference the config by ssh_config_id.
            adapter = AdapterRegistry.getInstance().getSshConfigDbAdapter();
            DbAdapterAbstract<HostDBModel> hostDBAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();
            List<HostDBModel> relatedList = new ArrayList<>();
            // Example: localId 7 queries with the clause ssh_config_id = 7. With only a remote id
            // the list stays empty and the not-related text is used.
            if (localId != null) {
                relatedList = hostDBAdapter.getItemList(
                        String.format("%s = %d", "ssh_config_id", localId));
            }

            if (relatedList.isEmpty()) {
                return context.getString(R.string.dialog_merge_issue_ssh_config_not_related);
            } else {
                // Only the first referencing host's address is shown, even when several hosts
                // share the config.
                return String.format(context.getString(R.string.dialog_merge_issue_ssh_config),
                        relatedList.get(0).getAddress());
            }

        } else if (objectType.equals(telnetconfig_set.toString())) {

            // Same scheme as the ssh-config branch, keyed on telnet_config_id.
            adapter = AdapterRegistry.getInstance().getTelnetConfigDbAdapter();
            DbAdapterAbstract<HostDBModel> hostDBAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();
            List<HostDBModel> relatedList = new ArrayList<>();
            if (localId != null) {
                relatedList = hostDBAdapter.getItemList(
                        String.format("%s = %d", "telnet_config_id", localId));
            }

            if (relatedList.isEmpty()) {
                return context.getString(R.string.dialog_merge_issue_telnet_config_not_related);
            } else {
                return String.format(context.getString(R.string.dialog_merge_issue_telnet_config),
                        relatedList.get(0).getAddress());
            }
        } else if (objectType.equals(proxycommand_set.toString())) {
            DbAdapterAbstract<ProxyDBModel> adapter = AdapterRegistry.getInstance().getProxyDbAdapter();
            this.adapter = adapter;
            ProxyDBModel model;
            if (localId != null) {
                model = adapter.getItemByLocalId(localId);
            } else {
                model = adapter.getItemByRemoteId(remoteId);
            }
            if (model == null) {
                return title;
            }
            String hostData = model.getHost();
            if (model.getPort() > 0) {
                hostData = hostData.concat(":").concat(String.valueOf(model.getPort()));
            }
            return hostData;
        } else if (objectType.equals(identity_set.toString())) {
            DbAdapterAbstract<IdentityDBModel> adapter = AdapterRegistry.getInstance().getIdentityDbAdapter();
            this.adapter = adapter;
            IdentityDBModel model;
            if (localId != null) {
                model = adapter.getItemByLocalId(localId);
            } else {
                model = adapter.getItemByRemoteId(remoteId);
            }
            if (model == null) {
                return title;
            }
            // Falls back to the username when the title is null or empty.
            return TextUtils.isEmpty(model.getTitle()) ? model.getUsername() : model.getTitle();
        } else if (objectType.equals(sshkeycrypt_set.toString())) {
            DbAdapterAbstract<SshKeyDBModel> adapter = AdapterRegistry.getInstance().getSshKeyDbAdapter();
            this.adapter = adapter;
            SshKeyDBModel key = localId != null ? adapter.getItemByLocalId(localId) : adapter.getItemByRemoteId(remoteId);
            return key != null ? key.getLabel() : title;
        } else if (objectType.equals(tag_set.toString())) {
            DbAdapterAbstract<TagDBModel> adapter = AdapterRegistry.getInstance().getTagDbAdapter();
            this.adapter = adapter;
            TagDBModel tag = localId != null ? adapter.getItemByLocalId(localId) : adapter.getItemByRemoteId(remoteId);
            return tag != null ? tag.getTitle() : title;

        } else if (objectType.equals(taghost_set.toString())) {
            DbAdapterAbstract<TagHostDBModel> adapter = AdapterRegistry.getInstance().getTagHostDbAdapter();
            this.adapter = adapter;
            TagHostDBModel model;
            if (localId != null) {
                model = adapter.getItemByLocalId(localId);
            } else {
                model = adapter.getItemByRemoteId(remoteId);
            }
            if (model == null) {
                return title;
            }
            // The tag and host are resolved by the local ids stored in the link record, whichever
            // id found the link itself.
            DbAdapterAbstract<TagDBModel> tagDBAdapter = AdapterRegistry.getInstance().getTagDbAdapter();
            TagDBModel tagDBModel = tagDBAdapter.getItemByLocalId(model.getTagId());
            DbAdapterAbstract<HostDBModel> hostDBAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();
            HostDBModel hostDBModel = hostDBAdapter.getItemByLocalId(model.getHostId());
            // Both sides must exist for the formatted text; otherwise the description is empty.
            if (hostDBModel == null || tagDBModel == null) {
                title = "";
            } else {
                title = String.format(context.getResources().getString(R.string.dialog_merge_issue_tag_host),
                        hostDBModel.getAddress(), tagDBModel.getTitle());
            }
            return title;
        } else if (objectType.equals(pfrule_set.toString())) {
            DbAdapterAbstract<RuleDBModel> adapter = AdapterRegistry.getInstance().getPfRulesDbAdapter();
            this.adapter = adapter;
            RuleDBModel ruleDBModel;
            if (localId != null) {
                ruleDBModel = adapter.getItemByLocalId(localId);
            } else {
                ruleDBModel = adapter.getItemByRemoteId(remoteId);
            }
            if (ruleDBModel == null) {
                return title;
            }
            // Format arguments are host, local port and remote port, in that order.
            return String.format(context.getResources().getString(R.string.dialog_merge_issue_pfrule),
                    ruleDBModel.getHost(), ruleDBModel.getLocalPort(), ruleDBModel.getRemotePort());
        } else if (objectType.equals(hostsnippet_set.toString())) {
            DbAdapterAbstract<SnippetHostDBModel> adapter = AdapterRegistry.getInstance().getSnippetHostDbAdapter();
            DbAdapterAbstract<HostDBModel> hostsAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();
            DbAdapterAbstract<SnippetDBModel> snippetAdapter = AdapterRegistry.getInstance().getSnippetDbAdapter();
            // Only the link adapter is stored; the host and snippet adapters serve the description
            // alone, so a retry deletes just the link record.
            this.adapter = adapter;
            SnippetHostDBModel model;
            if (localId != null) {
                model = adapter.getItemByLocalId(localId);
            } else {
                model = adapter.getItemByRemoteId(remoteId);
            }
            if (model != null) {
                HostDBModel host = hostsAdapter.getItemByLocalId(model.getHostId());
                SnippetDBModel snippet = snippetAdapter.getItemByLocalId(model.getSnippetId());
                if (host != null && snippet != null) {
                    return String.format("Host'n'Snippet bulk model with %1$s host and %2$s snippet", host.getAddress(), snippet.getTitle());
                } else {
                    // When either side is missing, the numeric ids from the link record replace
                    // the address and title.
                    return String.format(Locale.getDefault(), "Host'n'Snippet bulk model with %1$d host and %2$d snippet", model.getHostId(), model.getSnippetId());
                }
            } else {
                // A missing link record is reported to Crashlytics. The returned text still
                // carries both ids, and one of them may print as null.
                Crashlytics.logException(new IllegalArgumentException("MergeIssueDialog hostsnippet_set SnippetHostDBModel is null"));
                return "Host'n'Snippet bulk model with localId=" + localId + "; remoteId=" + remoteId;
            }
        } else if (objectType.equals(portknocking_set.toString())) {
            DbAdapterAbstract<PortKnockingDBModel> adapter = AdapterRegistry.getInstance().getPortKnockingDbAdapter();
            this.adapter = adapter;
            PortKnockingDBModel model;
            if (localId != null) {
                model = adapter.getItemByLocalId(localId);
            } else {
                model = adapter.getItemByRemoteId(remoteId);
            }
            if (model != null) {
                // Found records of this and the following types are described by a fixed English
                // template rather than a string resource.
                return String.format(Locale.getDefault(), "Port knocking model %1$s", model.getTitle());
            } else {
                Crashlytics.logException(new IllegalArgumentException("MergeIssueDialog portknocking_set PortKnockingDBModel is null"));
                return "Port knocking model with localId=" + localId + "; remoteId=" + remoteId;
            }
        } else if (objectType.equals(snippet_set.toString())) {
            DbAdapterAbstract<SnippetDBModel> adapter = AdapterRegistry.getInstance().getSnippetDbAdapter();
            this.adapter = adapter;
            SnippetDBModel model;
            if (localId != null) {
                model = adapter.getItemByLocalId(localId);
            } else {
                model = adapter.getItemByRemoteId(remoteId);
            }
            if (model != null) {
                return String.format(Locale.getDefault(), "Snippet model %1$s", model.getTitle());
            } else {
                Crashlytics.logException(new IllegalArgumentException("MergeIssueDialog snippet_set SnippetDBModel is null"));
                return "Snippet model with localId=" + localId + "; remoteId=" + remoteId;
            }
        } else if (objectType.equals(knownhost_set.toString())) {
            DbAdapterAbstract<KnownHostsDBModel> adapter = AdapterRegistry.getInstance().getKnownHostsDbAdapter();
            this.adapter = adapter;
            KnownHostsDBModel model;
            if (localId != null) {
                model = adapter.getItemByLocalId(localId);
            } else {
                model = adapter.getItemByRemoteId(remoteId);
            }
            if (model != null) {
                // The hostname and public key are placed on separate lines.
                return String.format(Locale.getDefault(), "Known host %1$s\n%2$s", model.getHostname(), model.getPublicKey());
            } else {
                Crashlytics.logException(new IllegalArgumentException("MergeIssueDialog knownhost_set KnownHostsDBModel is null"));
                return "Known host model with localId=" + localId + "; remoteId=" + remoteId;
            }
        } else if (objectType.equals(hostchain_set.toString())) {
            DbAdapterAbstract<ChainHostsDBModel> adapter = AdapterRegistry.getInstance().getChainHostsDbAdapter();
            this.adapter = adapter;
            ChainHostsDBModel model;
            if (localId != null) {
                model = adapter.getItemByLocalId(localId);
            } else {
                model = adapter.getItemByRemoteId(remoteId);
            }
            if (model != null) {
                return String.format(Locale.getDefault(), "Host chain %1$s", model.getChainigHosts());
            } else {
                Crashlytics.logException(new IllegalArgumentException("MergeIssueDialog hostchain_set ChainHostsDBModel is null"));
                return "Host chain model with localId=" + localId + "; remoteId=" + remoteId;
            }
        }
        // An unknown type clears the adapter, so a retry only logs and stops.
        adapter = null;
        // The log records only whether each id exists, while the returned text carries the id
        // values.
        boolean hasLocalId = localId != null;
        boolean hasRemoteId = remoteId != null;
        Crashlytics.logException(new IllegalArgumentException(
                "MergeIssueDialog Cannot handle " + objectType
                    + " object hasLocalId=" + hasLocalId
                    + "; hasRemoteId=" + hasRemoteId));
        return "Cannot handle " + objectType + " object with localId=" + localId + "; remoteId=" + remoteId;
    }

    /**
     * Called by the retry listener after the dialog is cancelled. Without an adapter, it logs the
     * error message and the object type as JSON and returns without syncing. Otherwise the local
     * id wins over the remote id when both are set, and a full sync starts after the removal
     * attempt.
     */
    void resolveIssue(final BulkBadRequest request) {
        if (adapter == null) {
            String msg = new com.google.gson.Gson().toJson(request.getObjectType());
            Crashlytics.logException(new IllegalStateException(String.format(Locale.getDefault(),
                    "Cannot handle merge issue by error: %1$s; {%2$s} ",
                    request.getErrorMessage(),
                    msg)));
            return;
        }
        if (request != null) {
            if (request.getLocalId() != null) {
                adapter.removeItemByLocalId(request.getLocalId());
            } else if (request.getRemoteId() != null) {
                adapter.removeItemByRemoteId(request.getRemoteId());
            }
        }
        syncHelper.startFullSync();
    }

}
