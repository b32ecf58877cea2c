/*
 * Builds every table through create(), which puts an autoincrement id column first, and lists the
 * table names in TABLES, the set DataProvider checks URIs against. Most tables end with the SYNC
 * columns; local_config, completion and shortcuts do not. onUpgrade acts only on a database that
 * holds a uris table. It moves the two tables whose names clash out of the way, creates the
 * current schema, lets OldDataSchemeLoader copy rows across from cursors over the moved tables,
 * and then drops the moved tables along with uris and connections.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's schema. Synced tables carry the server id, the server's updated-at time and the sync
 * status next to their own columns.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "torsano.db";
    private static final int DATABASE_VERSION = 2;

    public static final String HOSTS = "hosts";
    public static final String GROUPS = "groups";
    public static final String TAGS = "tags";
    public static final String TAG_HOST = "tag_host";
    public static final String SSH_CONFIG = "ssh_config";
    public static final String TELNET_CONFIG = "telnet_config";
    public static final String LOCAL_CONFIG = "local_config";
    public static final String SSH_IDENTITY = "ssh_identity";
    public static final String SSH_KEY = "ssh_key";
    public static final String PROXY = "proxy";
    public static final String SNIPPET = "snippet";
    public static final String SNIPPET_HOST = "snippet_host";
    public static final String CHAIN_HOSTS = "chain_hosts";
    public static final String PORT_FORWARDING = "port_forwarding";
    public static final String PORT_KNOCKING = "port_knocking";
    public static final String KNOWN_HOSTS = "known_hosts";
    public static final String HISTORY = "history";
    public static final String HISTORY_CACHE = "history_cache";
    public static final String COMPLETION = "completion";
    public static final String SHORTCUTS = "shortcuts";

    /**
     * Must list every table that onCreate makes; a table missing from this set cannot be reached
     * through DataProvider, which throws for it.
     */
    static final Set<String> TABLES = new HashSet<>(Arrays.asList(HOSTS, GROUPS, TAGS, TAG_HOST,
            SSH_CONFIG, TELNET_CONFIG, LOCAL_CONFIG, SSH_IDENTITY, SSH_KEY, PROXY, SNIPPET,
            SNIPPET_HOST, CHAIN_HOSTS, PORT_FORWARDING, PORT_KNOCKING, KNOWN_HOSTS, HISTORY,
            HISTORY_CACHE, COMPLETION, SHORTCUTS));

    /**
     * STATUS defaults to 1, so a row inserted without a status counts as changed here and not yet
     * sent, as DbAdapterAbstract reads the codes.
     */
    private static final String SYNC = Column.ID_ON_SERVER + " INTEGER, "
            + Column.UPDATED_AT + " TEXT, " + Column.STATUS + " INTEGER DEFAULT 1";
    /**
     * Ends with a comma and a space, so something must always follow it; history and history_cache
     * both append SYNC and end up with identical columns.
     */
    private static final String HISTORY_COLUMNS = Column.TITLE + " TEXT, " + Column.HOST + " TEXT, "
            + Column.PORT + " INTEGER, " + Column.USERNAME + " TEXT, " + Column.TYPE + " TEXT, "
            + Column.HOST_ID + " INTEGER, " + Column.OS_NAME + " TEXT, "
            + Column.CREATED_AT + " TEXT, " + Column.COMMAND + " TEXT, "
            + Column.DEVICE_ID + " INTEGER, ";

    /**
     * Kept only so onUpgrade can hand it to OldDataSchemeLoader.
     */
    private final Context mContext;

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onCreate for a new file and onUpgrade for a file whose stored
        // version is below 2.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The table name and column text are joined straight into the SQL. For example, create(db,
     * TAGS, title + SYNC) runs CREATE TABLE tags (<id> INTEGER PRIMARY KEY AUTOINCREMENT, <title>
     * TEXT, <server id>, <updated at>, <status>).
     */
    private static void create(SQLiteDatabase db, String table, String columns) {
        db.execSQL("CREATE TABLE " + table + " (" + Column.ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A host points at its group and its three kinds of config through plain integer columns;
        // no foreign keys are declared, and the use counter starts at 0.
        create(db, HOSTS, Column.TITLE + " TEXT, " + Column.ADDRESS + " TEXT, "
                + Column.OS_NAME + " TEXT, " + Column.ICON + " TEXT, "
                + Column.GROUP_ID + " INTEGER, " + Column.SSH_CONFIG_ID + " INTEGER, "
                + Column.TELNET_CONFIG_ID + " INTEGER, " + Column.LOCAL_CONFIG_ID + " INTEGER, "
                + Column.INTERACTION_DATE + " TEXT, " + Column.RECENT_CONNECTION_DATE + " TEXT, "
                + Column.USE_COUNTER + " INTEGER DEFAULT 0, " + Column.BACKSPACE_TYPE + " INTEGER, "
                + SYNC);
        create(db, GROUPS, Column.TITLE + " TEXT, " + Column.PARENT_GROUP_ID + " INTEGER, "
                + Column.SSH_CONFIG_ID + " INTEGER, " + Column.TELNET_CONFIG_ID + " INTEGER, " + SYNC);
        create(db, TAGS, Column.TITLE + " TEXT, " + SYNC);
        // Links tags to hosts with one row per tag and host pair; these rows carry the sync
        // columns like any other.
        create(db, TAG_HOST, Column.TAG_ID + " INTEGER, " + Column.HOST_ID + " INTEGER, " + SYNC);
        create(db, SSH_CONFIG, Column.PORT + " INTEGER, " + Column.COLOR_SCHEME + " TEXT, "
                + Column.FONT_SIZE + " INTEGER, " + Column.CHARSET + " TEXT, "
                + Column.STRICT_CHECK_HOST_KEY + " INTEGER, " + Column.USE_SSH_KEY + " INTEGER, "
                + Column.TIMEOUT + " INTEGER, " + Column.IS_FORWARD_PORT + " INTEGER, "
                + Column.KEEP_ALIVE_PACKAGES + " INTEGER, " + Column.IS_CUSROS_BLINK + " INTEGER, "
                + Column.IS_USE_MOSH + " INTEGER, " + Column.MOSH_SERVER_COMMAND + " TEXT, "
                + Column.SSH_IDENTITY_ID + " INTEGER, " + Column.PROXY_ID + " INTEGER, "
                + Column.START_UP_SNIPPET_ID + " INTEGER, " + Column.ENVIRONMENT_VARIABLES + " TEXT, "
                + Column.IS_USE_AGENT_FORWARDING + " INTEGER, " + SYNC);
        create(db, TELNET_CONFIG, Column.PORT + " INTEGER, " + Column.COLOR_SCHEME + " TEXT, "
                + Column.FONT_SIZE + " INTEGER, " + Column.CHARSET + " TEXT, "
                + Column.IS_CUSROS_BLINK + " INTEGER, " + Column.TELNET_IDENTITY_ID + " INTEGER, " + SYNC);
        // Has no server id, updated-at or status columns.
        create(db, LOCAL_CONFIG, Column.COLOR_SCHEME + " TEXT, " + Column.FONT_SIZE + " INTEGER, "
                + Column.CHARSET + " TEXT, " + Column.LOCAL_SHELL_PATH + " TEXT, "
                + Column.LOCAL_SHELL_ARGC + " TEXT, " + Column.START_UP_SNIPPET_ID + " INTEGER");
        create(db, SSH_IDENTITY, Column.TITLE + " TEXT, " + Column.USERNAME + " TEXT, "
                + Column.PASSWORD + " TEXT, " + Column.SSH_KEY_ID + " INTEGER, "
                + Column.IS_VISIBLE + " INTEGER, " + SYNC);
        create(db, SSH_KEY, Column.TITLE + " TEXT, " + Column.PASS_PHRASE + " TEXT, "
                + Column.KEY_PRIVATE + " TEXT, " + Column.KEY_PUBLIC + " TEXT, "
                + Column.KEY_TYPE + " TEXT, " + Column.CREATED_AT + " TEXT, " + SYNC);
        create(db, PROXY, Column.PROXY_TYPE + " TEXT, " + Column.PROXY_HOST + " TEXT, "
                + Column.PROXY_PORT + " INTEGER, " + Column.IDENTITY_ID + " INTEGER, " + SYNC);
        create(db, SNIPPET, Column.TITLE + " TEXT, " + Column.EXPRESSION + " TEXT, "
                + Column.CLOSE_AFTER_RUN + " INTEGER, " + SYNC);
        create(db, SNIPPET_HOST, Column.SNIPPET_ID + " INTEGER, " + Column.HOST_ID + " INTEGER, " + SYNC);
        // The chaining hosts are kept as text, which ChainHostsDBAdapter splits on whitespace into
        // host ids.
        create(db, CHAIN_HOSTS, Column.SSH_CONFIG_ID + " INTEGER, " + Column.CHAINING_HOSTS + " TEXT, " + SYNC);
        create(db, PORT_FORWARDING, Column.HOST_ID + " INTEGER, " + Column.TYPE + " TEXT, "
                + Column.BOUND_ADDRESS + " TEXT, " + Column.LOCAL_PORT + " INTEGER, "
                + Column.FORWARDING_HOST + " TEXT, " + Column.REMOTE_PORT + " INTEGER, "
                + Column.RULE_LABEL + " TEXT, " + SYNC);
        create(db, PORT_KNOCKING, Column.TITLE + " TEXT, " + Column.EXPRESSION + " TEXT, "
                + Column.HOST_ID + " INTEGER, " + SYNC);
        create(db, KNOWN_HOSTS, Column.HOSTNAMES + " TEXT, " + Column.KEY_PUBLIC + " TEXT, "
                + Column.MARKER + " TEXT, " + Column.COMMENT + " TEXT, " + SYNC);
        create(db, HISTORY, HISTORY_COLUMNS + SYNC);
        create(db, HISTORY_CACHE, HISTORY_COLUMNS + SYNC);
        // UPDATED_AT is INTEGER here, while in the SYNC columns it is TEXT.
        create(db, COMPLETION, Column.COMMAND + " TEXT, " + Column.USE_COUNTER + " INTEGER DEFAULT 0, "
                + Column.UPDATED_AT + " INTEGER");
        // SHORTCUT_ORDER is REAL.
        create(db, SHORTCUTS, Column.SHORTCUT_1 + " TEXT, " + Column.SHORTCUT_2 + " TEXT, "
                + Column.SHORTCUT_3 + " TEXT, " + Column.SHORTCUT_4 + " TEXT, "
                + Column.SHORTCUT_ORDER + " REAL");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database of the old scheme (uris, hosts, connections, port_forwarding) is moved
        // into the current tables by OldDataSchemeLoader.
        if (DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{"uris"}) == 0) {
            // With no uris table nothing is moved; SQLiteOpenHelper still records the new version
            // once this returns, so the check does not run again on that file.
            return;
        }
        // Both names exist in the uris-era tables as well, so these tables are renamed first;
        // otherwise onCreate's CREATE TABLE would fail on the existing names.
        db.execSQL("ALTER TABLE " + HOSTS + " RENAME TO old_hosts");
        db.execSQL("ALTER TABLE " + PORT_FORWARDING + " RENAME TO old_port_forwarding");
        onCreate(db);
        // The cursors read the renamed tables while the loader writes the new ones, all inside the
        // transaction SQLiteOpenHelper opens around onUpgrade, so an exception rolls back the
        // whole move.
        Cursor uris = db.query("uris", null, null, null, null, null, null);
        Cursor hosts = db.query("old_hosts", null, null, null, null, null, null);
        Cursor connections = db.query("connections", null, null, null, null, null, null);
        Cursor portForwarding = db.query("old_port_forwarding", null, null, null, null, null, null);
        OldDataSchemeLoader loader = new OldDataSchemeLoader(mContext, db, uris, hosts, connections, portForwarding);
        loader.migrateHosts();
        loader.migrateHistory();
        loader.migratePortForwarding();
        // Closed before the drops below, because these cursors read from the tables being dropped.
        uris.close();
        hosts.close();
        connections.close();
        portForwarding.close();
        // Only these four tables are dropped; the tables onCreate just made stay, now holding the
        // copied rows.
        for (String table : new String[]{"uris", "old_hosts", "connections", "old_port_forwarding"}) {
            db.execSQL("DROP TABLE " + table);
        }
    }
}
