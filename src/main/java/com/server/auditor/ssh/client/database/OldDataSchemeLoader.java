/*
 * Copies data from cursors over an older schema into the new tables of the given database. History
 * rows come from connections. Each old host is split into ssh_identity, ssh_config and hosts rows.
 * Port-forwarding rows are copied column by column. Every lookup of a host address rescans the
 * uris cursor from its first row, so the work grows with the uris rows times the migrated rows.
 * The caller owns the cursors and the database, and this class moves the cursor positions.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.crypto.PreferenceEncryptor;
import com.server.auditor.ssh.client.crypto.StringEncryptor;
import com.server.auditor.ssh.client.crypto.interfaces.TextCipher;
import com.server.auditor.ssh.client.utils.AppUtils;

import java.net.URI;

import org.apache.commons.lang3.Validate;

import org.jetbrains.annotations.NotNull;

public class OldDataSchemeLoader {
    private final Context mContext;
    private final SQLiteDatabase mDb;
    private final Cursor mUris;
    private final Cursor mHosts;
    private final Cursor mConnections;
    private final Cursor mPortForwarding;
    private final Cursor mUserKeys;

    /**
     * Validate.notNull throws NullPointerException for a null argument, so a half-built loader
     * cannot exist.
     */
    OldDataSchemeLoader(@NotNull Context context,
                        @NotNull SQLiteDatabase db,
                        @NotNull Cursor uris,
                        @NotNull Cursor hosts,
                        @NotNull Cursor connections,
                        @NotNull Cursor portForwarding) {

        Validate.notNull(context);
        Validate.notNull(db);
        Validate.notNull(uris);
        Validate.notNull(hosts);
        Validate.notNull(connections);
        Validate.notNull(portForwarding);

        mContext = context;
        mDb = db;
        mUris = uris;
        mHosts = hosts;
        mConnections = connections;
        mPortForwarding = portForwarding;
        mUserKeys = null;
    }

    private URI getUriById(long id) {
        URI uri = null;
        if (mUris.moveToFirst()) {
            int indexUsername = mUris.getColumnIndex(Column.USERNAME);
            int indexHost = mUris.getColumnIndex(Column.HOST);
            int indexPort = mUris.getColumnIndex(Column.PORT);
            int indexId = mUris.getColumnIndex(Column.ID);
            do {
                if (mUris.getLong(indexId) == id) {
                    uri = URI.create(
                            "ssh://"
                                    + mUris.getString(indexUsername) + "@"
                                    + mUris.getString(indexHost) + ":"
                                    + mUris.getString(indexPort)
                    );
                    // The loop stops on the match; the next lookup starts again from the first
                    // row.
                    break;
                }
            } while (mUris.moveToNext());
        }

        return uri;
    }

    public void migrateHistory() {
        if (mConnections.moveToFirst()) {
            int indexId = mConnections.getColumnIndex(Column.ID);
            int indexDatetime = mConnections.getColumnIndex(Column.DATETIME);
            do {
                String command = null;
                ContentValues contentValues = new ContentValues();
                // The connection row's own _id is the key looked up in uris, and it is kept as the
                // history row's _id.
                URI uri = getUriById(mConnections.getLong(indexId));
                if (uri != null) {
                    // uri.getUserInfo() returns the username part before "@".
                    command = AppUtils.formatAddress(uri.getHost(), uri.getUserInfo(), uri.getPort());

                    contentValues.put(Column.ID, mConnections.getLong(indexId));
                    contentValues.put(Column.CREATED_AT, mConnections.getString(indexDatetime));
                    contentValues.put(Column.COMMAND, command);

                    // Connections whose id has no matching uri produce no history row. The insert
                    // result is not checked.
                    mDb.insert("history", null, contentValues);
                }
            } while (mConnections.moveToNext());
        }
    }

    public void migrateHosts() {
        // Old credentials live in the default shared preferences and in the encrypted preference
        // store.
        AuthenticationStorage authenticationStorage =
                new AuthenticationStorage(
                        new PreferenceEncryptor(mContext),
                        PreferenceManager.getDefaultSharedPreferences(mContext));

        if (mHosts.moveToFirst()) {
            int indexId = mHosts.getColumnIndex(Column.ID);
            int indexHostOs = mHosts.getColumnIndex(Column.OS_NAME);
            int indexAlias = mHosts.getColumnIndex("alias");
            int indexIdOnServer = mHosts.getColumnIndex(Column.ID_ON_SERVER);
            int indexCharset = mHosts.getColumnIndex(Column.CHARSET);
            int indexColorSchema = mHosts.getColumnIndex(Column.COLOR_SCHEME);
            int indexFontSize = mHosts.getColumnIndex(Column.FONT_SIZE);
            int indexUriId = mHosts.getColumnIndex(Column.URI_ID);

            // One cipher instance re-encrypts every password before it goes into ssh_identity.
            TextCipher cipher = new StringEncryptor();

            do {
                int keyId;

                ContentValues identityValues = new ContentValues();
                ContentValues configsValues = new ContentValues();
                ContentValues hostValues = new ContentValues();

                String title = mHosts.getString(indexAlias);
                String encryptedPassword;

                URI uri = getUriById(mHosts.getLong(indexUriId));

                // An absent password reads as "", which is still passed through the cipher. An
                // absent key id reads as 0.
                encryptedPassword = cipher.encrypt(authenticationStorage.getPasswordByUri(uri));
                keyId = authenticationStorage.getKeyIdByUri(uri);

                // A host without an alias takes its title from the formatted URI.
                if(title == null) {
                    title = AppUtils.formatUri(uri);
                }

                identityValues.put(Column.TITLE, title);

                if (uri != null) {
                    identityValues.put(Column.USERNAME, uri.getUserInfo());
                    Integer uriPort = uri.getPort();
                    // The default SSH port is stored as null, so 22 becomes NULL while 2222 stays
                    // 2222.
                    configsValues.put(Column.PORT, (uriPort == 22) ? null : uriPort);
                    hostValues.put(Column.ADDRESS, uri.getHost());
                }

                identityValues.put(Column.PASSWORD, encryptedPassword);
                identityValues.put(Column.SSH_KEY_ID, keyId);
                configsValues.put(Column.CHARSET, mHosts.getString(indexCharset));
                configsValues.put(Column.COLOR_SCHEME, mHosts.getString(indexColorSchema));

                Integer fontSize = mHosts.getInt(indexFontSize);

                // -1 marks "no font size" in the old table and becomes NULL here.
                fontSize = (fontSize == -1) ? null : fontSize;
                configsValues.put(Column.FONT_SIZE, fontSize);

                hostValues.put(Column.TITLE, title);
                hostValues.put(Column.OS_NAME, mHosts.getString(indexHostOs));
                hostValues.put(Column.ID_ON_SERVER, mHosts.getInt(indexIdOnServer));
                // The old host id is kept, so old rows that refer to this host id still point at
                // it after migration.
                hostValues.put(Column.ID, mHosts.getInt(indexId));

                // Each insert returns the new row id, or -1 on error, and that value is stored
                // as-is as the link in the next row. This forces the order identity, then config,
                // then host.
                long identityId = mDb.insert("ssh_identity", null, identityValues);
                configsValues.put(Column.SSH_IDENTITY_ID, identityId);

                long configId = mDb.insert("ssh_config", null, configsValues);
                hostValues.put(Column.SSH_CONFIG_ID, configId);
                mDb.insert("hosts", null, hostValues);

                // The old preference entries are removed only after all three rows are inserted.
                // After that the credentials exist only in the new tables.
                authenticationStorage.removeKeyByUri(uri);
                authenticationStorage.removePasswordByUri(uri);

            } while (mHosts.moveToNext());
        }
    }

    /**
     * Values are copied as strings under the same column names, so the new table's column types
     * decide how SQLite stores them.
     */
    public void migratePortForwarding() {
        if (!mPortForwarding.moveToFirst()) {
            return;
        }

        do {
            ContentValues portForwardingValues = new ContentValues();

            // Ids are carried over. migrateHosts also keeps host ids, so host_id still refers to
            // the migrated host.
            DatabaseUtils.cursorStringToContentValues(
                    mPortForwarding, Column.ID, portForwardingValues, Column.ID);

            DatabaseUtils.cursorStringToContentValues(
                    mPortForwarding, Column.HOST_ID, portForwardingValues, Column.HOST_ID);
            DatabaseUtils.cursorStringToContentValues(
                    mPortForwarding, Column.LOCAL_PORT, portForwardingValues, Column.LOCAL_PORT);
            DatabaseUtils.cursorStringToContentValues(
                    mPortForwarding, Column.REMOTE_PORT, portForwardingValues, Column.REMOTE_PORT);
            DatabaseUtils.cursorStringToContentValues(
                    mPortForwarding, Column.BOUND_ADDRESS, portForwardingValues, Column.BOUND_ADDRESS);
            DatabaseUtils.cursorStringToContentValues(
                    mPortForwarding, Column.TYPE, portForwardingValues, Column.TYPE);
            DatabaseUtils.cursorStringToContentValues(
                    mPortForwarding, Column.FORWARDING_HOST, portForwardingValues, Column.FORWARDING_HOST);
            DatabaseUtils.cursorStringToContentValues(
                    mPortForwarding, Column.ID_ON_SERVER, portForwardingValues, Column.ID_ON_SERVER);
            DatabaseUtils.cursorStringToContentValues(
                    mPortForwarding, Column.STATUS, portForwardingValues, Column.STATUS);
            DatabaseUtils.cursorStringToContentValues(
                    mPortForwarding, Column.ID_ON_SERVER, portForwardingValues, Column.ID_ON_SERVER);

            // The insert result is not checked; a failing row is skipped and the loop goes on.
            mDb.insert("port_forwarding", null, portForwardingValues);

        } while (mPortForwarding.moveToNext());
    }
}
