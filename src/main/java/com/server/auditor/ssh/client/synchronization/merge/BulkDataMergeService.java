/*
 * Subclasses supply the table, the server ids deleted from it, and the conversion of one server
 * object into a row; merge runs the rest. Each object is decrypted and Base64-decoded, matched to
 * a local row, and compared by updated-at time. It is then written, skipped, or only linked to its
 * server id. Deletions come after all objects. References into other tables resolve through
 * localIdOf, so those tables must already be merged for the links to be found.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import android.content.ContentValues;
import android.util.Base64;

import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.crypto.EncryptedFieldsProcessor;
import com.server.auditor.ssh.client.crypto.StringCipher;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Merges one set of a bulk download into its table. A server object is matched to a local row by
 * the local id the server echoes for objects this device sent, else by server id. The newer side
 * wins: a row changed (or deleted) here later than the server's copy keeps its local state and
 * is sent with the next upload; otherwise the server's copy replaces it and the row counts as
 * synced. Objects deleted on the server are removed here. Encrypted fields are decrypted first;
 * an object that fails to decrypt is left out.
 */
public abstract class BulkDataMergeService<T> {

    private final EncryptedFieldsProcessor mProcessor =
            new EncryptedFieldsProcessor(new StringCipher());

    protected abstract DbAdapterAbstract getDbAdapter();

    protected abstract List<Long> getDeletedIds(DeleteSet deleteSet);

    protected abstract Long getLocalId(T item);

    protected abstract String getUpdatedAt(T item);

    /**
     * The server's object as a row: the local row changed in place, or a new row when there is
     * none. Null leaves the object out.
     */
    protected abstract SyncableModel toDbModel(T item, SyncableModel local);

    /**
     * Objects are merged before deletions are applied, so an object that is both sent and deleted
     * in one download ends up removed. A null list skips its part.
     */
    @SuppressWarnings("unchecked")
    public void merge(List<T> items, DeleteSet deleteSet, SyncIntentService.MergeType mergeType) {
        DbAdapterAbstract adapter = getDbAdapter();
        if (items != null) {
            for (T item : items) {
                mergeItem(adapter, item);
            }
        }
        List<Long> deleted = deleteSet != null ? getDeletedIds(deleteSet) : null;
        if (deleted != null) {
            for (Long id : deleted) {
                // Deletion matches by server id alone and removes the row whatever its sync status
                // is.
                SyncableModel local = (SyncableModel) adapter.getItemByRemoteId(id);
                if (local != null) {
                    adapter.removeItemByLocalId(local.getIdInDatabase());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void mergeItem(DbAdapterAbstract adapter, T item) {
        // A null result means the object could not be decrypted, so it is dropped before it can
        // touch the table.
        if (mProcessor.decryptFields(item, item.getClass()) == null) {
            return;
        }
        // Must follow decryption, because the decrypted text is still Base64.
        decodeFields(item);
        // Every item type must implement CryptoErrorInterface, or this cast throws.
        long remoteId = ((CryptoErrorInterface) item).getId();
        Long localId = getLocalId(item);
        SyncableModel local = localId != null
                ? (SyncableModel) adapter.getItemByLocalId(localId) : null;
        // Falls back to the server id when no local id came back or the local id names no row, as
        // for objects this device never sent.
        if (local == null) {
            local = (SyncableModel) adapter.getItemByRemoteId(remoteId);
        }
        String updatedAt = getUpdatedAt(item);
        // Local wins only when the row has unsent changes and its time is strictly later. Equal
        // times, or a local time that can't be read, let the server copy through.
        if (local != null && local.getStatus() != ApiAdapterAbstract.STATUS_SYNCED
                && isLater(local.getUpdatedAtTime(), updatedAt)) {
            // Links a row that was never uploaded to the server object, so later merges find it by
            // server id.
            if (local.getIdOnServer() <= 0) {
                ContentValues values = new ContentValues();
                values.put(Column.ID_ON_SERVER, remoteId);
                adapter.editByLocalId(local.getIdInDatabase(), values);
            }
            return;
        }
        // The local row is passed in so that subclasses update it in place and keep the fields the
        // server does not send.
        SyncableModel model = toDbModel(item, local);
        if (model == null) {
            return;
        }
        // Set after toDbModel, so these three values hold no matter what the subclass wrote.
        model.setIdOnServer(remoteId);
        model.setStatus(ApiAdapterAbstract.STATUS_SYNCED);
        model.setUpdatedAtTime(updatedAt);
        if (local != null) {
            adapter.editByLocalId(local.getIdInDatabase(), model.toContentValues());
        } else {
            adapter.add(model.toContentValues());
        }
    }

    /**
     * Encrypted fields hold Base64 of their text (EncryptedFieldsProcessor encodes before it
     * encrypts); this turns them back into the text.
     */
    private static void decodeFields(Object item) {
        // getFields returns only public fields, inherited ones included, so a non-public encrypted
        // field is not decoded.
        for (Field field : item.getClass().getFields()) {
            if (field.isAnnotationPresent(EncryptedField.class) && field.getType() == String.class) {
                try {
                    String value = (String) field.get(item);
                    if (value != null) {
                        field.set(item, new String(Base64.decode(value, Base64.DEFAULT), "UTF-8"));
                    }
                } catch (Exception e) {
                    // A value that is not valid Base64 makes decode throw. The field then keeps
                    // its undecoded value, and the object is still merged.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Whether updated-at time a is later than b; a time that can't be read is never later.
     */
    static boolean isLater(String a, String b) {
        // For example, a readable local time against an unreadable server time counts as later, so
        // the local row wins.
        Long first = parse(a);
        Long second = parse(b);
        return first != null && (second == null || first > second);
    }

    private static Long parse(String time) {
        // Only the first 19 characters, the date and time to the second, are read. Fractions and
        // zone suffixes are dropped, so two times that differ by less than a second compare equal.
        if (time == null || time.length() < 19) {
            return null;
        }
        // A new formatter is made on each call, since SimpleDateFormat holds mutable state; the
        // times are read as UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time.substring(0, 19).replace('T', ' ')).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The local id of the row a server reference points to, null when there is none.
     */
    protected static Long localIdOf(DbAdapterAbstract adapter, WithRecourseId reference) {
        // A missing reference, or one without an id, gives null; subclasses either store that null
        // or treat it as a reason to leave the object out.
        if (reference == null || reference.getId() == null) {
            return null;
        }
        return localIdOf(adapter, reference.getId());
    }

    protected static Long localIdOf(DbAdapterAbstract adapter, Long remoteId) {
        if (remoteId == null) {
            return null;
        }
        SyncableModel row = (SyncableModel) adapter.getItemByRemoteId(remoteId);
        return row != null ? row.getIdInDatabase() : null;
    }
}
