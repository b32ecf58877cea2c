/*
 * Static helpers for the recent-connections history. They show a delete confirmation for a used
 * host, build a Bundle of display strings for a history entry, wrap database rows as UsedHost
 * objects, and test whether two last-connection rows describe the same target.
 */
package com.server.auditor.ssh.client.history;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsedHostHelper {
    /**
     * The one ConnectionDeleteListener is given to both the OK and the Cancel button, so a single
     * object handles either choice for this usedHost and fragment.
     */
    public static void showRecentConnectionDeleteDialog(Fragment fragment, UsedHost usedHost) {
        AlertDialogFactory factory = new AlertDialogFactory(new AlertDialog.Builder(fragment.getContext()));
        ConnectionDeleteListener deleteListener = new ConnectionDeleteListener(usedHost, fragment);
        factory.deleteRecentConnectionDialog(usedHost.getAlias())
                .setPositiveButton(R.string.ok, deleteListener)
                .setNegativeButton(R.string.cancel, deleteListener)
                .create().show();
    }

    public static Bundle createHistoryArguments(Context context, Connection connection) {
        Bundle itemBundle = new Bundle();
        Date createdAt = DateTimeUtils.parseDateTime(connection.getCreatedAt());
        String relativeDate = DateTimeUtils.getRelativeTime(createdAt.getTime()).toString();
        itemBundle.putString("relative_date", relativeDate);
        // FORMAT_SHOW_TIME makes the formatted value include the time of day. The same string is
        // stored under "history_time" and reused in the title below.
        String date = DateUtils.formatDateTime(context, createdAt.getTime(), DateUtils.FORMAT_SHOW_TIME);
        itemBundle.putString("history_time", date);
        String alias = connection.getAlias();
        // TextUtils.isEmpty is true for both null and "", so a connection with no alias is titled
        // by its host.
        if (TextUtils.isEmpty(alias)) {
            alias = connection.getHost();
        }
        // The format arguments are passed in the order alias, absolute time, relative time.
        String fullTitle = String.format(context.getString(R.string.history_item_title_related), alias, date, relativeDate);
        itemBundle.putCharSequence("history_item_title", fullTitle);
        return itemBundle;
    }

    public static List<UsedHost> toUsedHosts(List<LastConnectionDbModel> lastConnectionDbModels) {
        List<UsedHost> usedHosts = new ArrayList<>();
        for (LastConnectionDbModel lastConnectionDbModel : lastConnectionDbModels) {
            usedHosts.add(new UsedHost(lastConnectionDbModel));
        }
        return usedHosts;
    }

    public static boolean isSameConnection(LastConnectionDbModel first, LastConnectionDbModel second) {
        // TextUtils.equals treats two nulls as equal, so a missing title, user name or host on
        // both sides still matches.
        if (!TextUtils.equals(first.getTitle(), second.getTitle())) return false;
        if (!TextUtils.equals(first.getUserName(), second.getUserName())) return false;
        if (!TextUtils.equals(first.getHost(), second.getHost())) return false;
        // Ports match when both are null, or when the first is non-null and equals the second. For
        // example, 22 and 22 match, 22 and null do not, and null and 22 do not.
        if (first.getPort() != null) return first.getPort().equals(second.getPort());

        return second.getPort() == null;
    }
}
