/*
 * Deletes an SSH key after checking which remote hosts use it. deleteKey scans the stored hosts.
 * If none uses the key it deletes at once through deleteKeyById; otherwise it shows a dialog
 * listing those hosts and deletes only when the user confirms. Deletion loads the stored key by
 * local id and hands it to the API adapter, and when asked it then notifies the callback set with
 * setCallback.
 */
package com.server.auditor.ssh.client.keydelete;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.ArrayList;
import java.util.List;

public class SshKeyDeleter {

    private SshKeyDBAdapter keyDbAdapter;
    private SshKeyApiAdapter keyApiAdapter;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Set through setCallback, and it must be non-null before any deletion that notifies, or
     * deleteKeyById throws a NullPointerException.
     */
    private DeleteCallback callback;

    public SshKeyDeleter(AlertDialog.Builder dialogBuilder) {
        AdapterRegistry adapterRegistry = AdapterRegistry.getInstance();
        this.keyDbAdapter = adapterRegistry.getSshKeyDbAdapter();
        this.keyApiAdapter = adapterRegistry.getSshKeyApiAdapter();
        this.dialogBuilder = dialogBuilder;
    }

    public void deleteKey(SshKeyInfo keyInfo, boolean showNotification) {
        if (keyInfo == null) {
            throw new IllegalArgumentException("I can not delete null ssh key");
        }
        // This is null when no remote host uses the key, which is handled the same as an empty
        // list.
        List<Connection> connections = findConnectionsUsingKey(keyInfo.getId());
        if (connections == null || connections.isEmpty()) {
            deleteKeyById(keyInfo.getId(), showNotification);
        } else {
            // The confirmed path always passes true, so the callback runs even when
            // showNotification was false; cancelling deletes nothing.
            AlertDialog dialog = new AlertDialogFactory(dialogBuilder).deleteKeysDialog(keyInfo.getLabel(), connections)
                    .setPositiveButton(R.string.ok, (dialog1, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteKeyById(keyInfo.getId(), true);
                        }
                        dialog1.cancel();
                        dialog1.dismiss();
                    }).setNegativeButton(R.string.cancel, (dialog1, which) -> {
                        dialog1.cancel();
                        dialog1.dismiss();
                    }).create();
            dialog.show();
        }
    }

    /**
     * Groups every remote host by the database id of its identity's SSH key, then returns the
     * group for keyId, or null if no host uses it.
     */
    private List<Connection> findConnectionsUsingKey(int keyId) {
        SparseArray<List<Connection>> connectionsForKeys = new SparseArray<>();
        List<Host> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        for (Host host : hosts) {
            Authentication identity = null;
            // Only remote hosts are read; other host types keep a null identity and are skipped.
            if (host.getHostType() == HostType.remote) {
                identity = host.getSafeSshProperties().getIdentity();
            }
            if (identity == null || identity.getSshKey() == null) {
                continue;
            }
            // The stored long id is narrowed to int to index the SparseArray.
            int sshKeyId = (int) identity.getSshKey().getIdInDatabase();
            List<Connection> connectionsForKey = connectionsForKeys.get(sshKeyId);
            if (connectionsForKey == null) {
                connectionsForKey = new ArrayList<>();
                connectionsForKeys.put(sshKeyId, connectionsForKey);
            }
            connectionsForKey.add(host);
        }
        return connectionsForKeys.get(keyId);
    }

    /**
     * If showNotification is true, setCallback must have been called first.
     */
    public void deleteKeyById(long localKeyId, boolean showNotification) {
        keyApiAdapter.deleteItem(keyDbAdapter.getItemByLocalId(localKeyId));
        if (showNotification) {
            callback.onKeyDeleted();
        }
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    public DeleteCallback getCallback() {
        return callback;
    }

    public interface DeleteCallback {
        void onKeyDeleted();
    }
}
