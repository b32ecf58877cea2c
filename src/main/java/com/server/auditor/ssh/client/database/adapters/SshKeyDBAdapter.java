/*
 * Reads SSH key rows: it checks whether a label is already in use and lists the non-deleted keys
 * as SshKeyInfo for the keychain. IdentityDBAdapter reads key rows through it by local id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSH keys of the keychain.
 */
public class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {

    public SshKeyDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.SSH_KEY);
    }

    @Override
    protected SshKeyDBModel createItemFromCursor(Cursor cursor) {
        return new SshKeyDBModel(cursor);
    }

    public boolean isSshKeyExists(String label) {
        // Only rows whose status is not 2 count, so a label used only by such a row is free to
        // reuse.
        return getFirst(Column.TITLE + "=? AND " + Column.STATUS + "!=?", label, "2") != null;
    }

    /**
     * The keys the keychain lists: those not deleted.
     */
    public List<SshKeyInfo> getStorageKeysItemListView() {
        List<SshKeyInfo> keys = new ArrayList<>();
        // One SshKeyInfo per row, in the order the base query returns them.
        for (SshKeyDBModel key : getItemListWhichNotDeleted()) {
            keys.add(new SshKeyInfo(key));
        }
        return keys;
    }
}
