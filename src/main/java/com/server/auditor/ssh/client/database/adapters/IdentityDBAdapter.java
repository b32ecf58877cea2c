/*
 * Reads identity rows and turns them into Identity models, attaching the SSH key row through
 * SshKeyDBAdapter. SshConfigDBAdapter and TelnetConfigDBAdapter call getApplicationModel to
 * resolve their identity ids. The keychain listing and the duplicate-title check both look only at
 * rows with the visible flag "1" and a status other than 2.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;

import java.util.ArrayList;
import java.util.List;

/**
 * The identities; the keychain lists the visible ones, the others belong to one host or group.
 */
public class IdentityDBAdapter extends DbAdapterAbstract<IdentityDBModel> {

    private final SshKeyDBAdapter mSshKeyDBAdapter;

    public IdentityDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.SSH_IDENTITY);
        mSshKeyDBAdapter = new SshKeyDBAdapter(contentResolver);
    }

    @Override
    protected IdentityDBModel createItemFromCursor(Cursor cursor) {
        return new IdentityDBModel(cursor);
    }

    /**
     * The identity of a row with its SSH key, or null when there is no such row.
     */
    public Identity getApplicationModel(long id) {
        IdentityDBModel model = getItemByLocalId(id);
        return model == null ? null : toIdentity(model);
    }

    private Identity toIdentity(IdentityDBModel model) {
        // A null key id, or a key id with no row behind it, leaves the identity without a key.
        SshKeyDBModel sshKey = model.getSshKeyId() == null ? null
                : mSshKeyDBAdapter.getItemByLocalId(model.getSshKeyId());
        return new Identity(model.getTitle(), model.getUsername(), model.getPassword(), sshKey,
                model.getIdInDatabase(), model.isVisible());
    }

    /**
     * Whether another visible identity that is not deleted has the same title.
     */
    public boolean checkOnRepeatInNotDeletedItems(IdentityDBModel identity) {
        // String.valueOf turns a null title into the text "null", so a null title is matched
        // against titles stored as that text.
        for (IdentityDBModel other : query(Column.IS_VISIBLE + "=? AND " + Column.STATUS + "!=? AND "
                + Column.TITLE + "=?", new String[]{"1", "2", String.valueOf(identity.getTitle())}, null)) {
            // The identity's own row matches its own title, so it is skipped by local id. Only a
            // different row counts as a repeat.
            if (other.getIdInDatabase() != identity.getIdInDatabase()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The visible identities that are not deleted, as the keychain lists them.
     */
    public List<Identity> getItemsForBaseAdapter() {
        List<Identity> identities = new ArrayList<>();
        // "1" selects visible identities and "2" is the excluded status; each row also costs one
        // key lookup in toIdentity.
        for (IdentityDBModel model : query(Column.IS_VISIBLE + "=? AND " + Column.STATUS + "!=?",
                new String[]{"1", "2"}, null)) {
            identities.add(toIdentity(model));
        }
        return identities;
    }
}
