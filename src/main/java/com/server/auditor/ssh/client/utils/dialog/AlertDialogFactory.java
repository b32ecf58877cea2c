/*
 * Fills a shared AlertDialog.Builder with the title, icon, message and cancel behaviour for each
 * confirmation or warning dialog, and returns it so the caller can add buttons and show it. Every
 * method changes the same builder. Settings from an earlier call, such as an icon, a custom view
 * or cancelable, carry over unless a later call overwrites them; setBuilder swaps in another
 * builder. deleteKeysDialog builds its message from a resource format string and the display names
 * of the affected connections.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.List;

public class AlertDialogFactory {

    private AlertDialog.Builder builder;

    public AlertDialogFactory(AlertDialog.Builder builder) {
        this.setBuilder(builder);
    }

    public AlertDialog.Builder wirelessConnectingDialog() {
        builder.setTitle(R.string.title_promt_wireless_connecting)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.promt_wireless_connecting)
                .setCancelable(true);
        return builder;
    }

    public AlertDialog.Builder lockedDialog() {
        builder.setTitle(R.string.temporarily_locked)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.temporarily_locked_message);
        return builder;
    }

    public AlertDialog.Builder clearRecentDialog() {
        builder.setTitle(R.string.title_promt_clear_all_recent_connection)
                .setMessage(R.string.promt_clear_all_recent_connection)
                .setCancelable(false);
        return builder;
    }

    public AlertDialog.Builder removeHostsDialog() {
        builder.setTitle(R.string.title_promt_remove_hosts)
                .setMessage(R.string.promt_remove_hosts)
                .setCancelable(false);
        return builder;
    }

    public AlertDialog.Builder parsePrivateKeyDialog() {
        builder.setTitle(R.string.title_alert_parse_private_key)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.alert_parse_private_key)
                .setCancelable(false);
        return builder;
    }

    public AlertDialog.Builder logoutDialog() {
        builder.setTitle(R.string.logout_alert_title)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.logout_alert_message)
                .setCancelable(false);
        return builder;
    }

    public AlertDialog.Builder deleteGroupDialog() {
        builder.setTitle(R.string.dialog_title_delete_group)
                .setMessage(R.string.dialog_message_delete_group)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setCancelable(true);
        return builder;
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    public AlertDialog.Builder deleteRecentConnectionDialog(String message) {
        // The message is the resource text, a space, the given text and a question mark; "host"
        // gives "<text> host?". Title and icon keep whatever the builder already holds.
        String deleteMessage = AdapterRegistry.getInstance().getResources().getString(R.string.message_delete_recent_connection);
        builder.setMessage(deleteMessage + " " + message + "?")
                .setCancelable(false);
        return builder;
    }

    /**
     * Shows the alias when it is non-empty, otherwise the host.
     */
    private String getDisplayName(Connection connection){
        String displayName = connection.getHost();
        if(!TextUtils.isEmpty(connection.getAlias())){
            displayName = connection.getAlias();
        }
        return displayName;
    }

    public AlertDialog.Builder reloadDataDialog(View dialogView) {
        builder.setTitle(R.string.reload_data)
                .setView(dialogView)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.reload_data_warning_message);
        return builder;
    }

    /**
     * Needs at least one connection. With several, the plural message is used and each name goes
     * on its own line after " - ". With exactly one, " - name" is appended on the same line. An
     * empty list throws IllegalArgumentException.
     */
    public AlertDialog.Builder deleteKeysDialog(String nameOfKey, List<Connection> connectionList){
        String alertMessage = "";
        int attachedConnectionsCount = connectionList.size();
        if (attachedConnectionsCount > 1){
            alertMessage = AdapterRegistry.getInstance().getResources().getString(R.string.delete_key_many_auth_alert_message);
        } else if (attachedConnectionsCount == 1){
            alertMessage = AdapterRegistry.getInstance().getResources().getString(R.string.delete_key_alert_message);
        } else {
            throw new IllegalArgumentException("How can you delete 0 ssh keys?O_o");
        }

        // The chosen text is used as a format string with nameOfKey as its argument. With
        // connections aliased a and b, the plural text is followed by "\n - a\n - b".
        alertMessage = String.format(alertMessage, nameOfKey);
        StringBuilder formatMessageBuilder = new StringBuilder(alertMessage);

        if(attachedConnectionsCount > 1) {
            for (Connection connection : connectionList) {
                formatMessageBuilder
                        .append("\n - ")
                        .append(getDisplayName(connection));
            }
        } else {
            formatMessageBuilder
                    .append(" - ")
                    .append(getDisplayName(connectionList.get(0)));
        }

        return builder
                .setMessage(formatMessageBuilder.toString())
                .setCancelable(true)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setTitle(R.string.delete_key_alert_title);
    }

    public void setBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }
}
