/*
 * Builds a version-1 database file by hand at DatabaseHelper's path, then opens it through
 * DatabaseHelper, which upgrades it. One test fills the old tables and checks their rows end up in
 * history, hosts and ssh_config, with the old tables dropped. The other builds the current tables
 * with onCreate on a version-1 file and checks a history row survives the upgrade.
 */
package com.server.auditor.ssh.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OldDataSchemeUpgradeTest {

    private Context context;
    private File dbFile;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dbFile = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        // openOrCreateDatabase does not create missing parent directories, so the databases
        // directory is made first.
        dbFile.getParentFile().mkdirs();
    }

    private SQLiteDatabase openOld() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // Version 1 is not 0, so SQLiteOpenHelper calls onUpgrade rather than onCreate when the
        // helper opens this file.
        db.setVersion(1);
        return db;
    }

    /** A database of the old scheme: its host and connection come over, the old tables go. */
    @Test
    public void upgradeMovesOldHostsAndHistory() {
        SQLiteDatabase old = openOld();
        old.execSQL("CREATE TABLE uris (_id INTEGER PRIMARY KEY, username TEXT, host TEXT, port INTEGER)");
        old.execSQL("CREATE TABLE hosts (_id INTEGER PRIMARY KEY, host_os TEXT, alias TEXT, id_on_server INTEGER,"
                + " charset TEXT, color_schema TEXT, font_size INTEGER, uri_id INTEGER)");
        old.execSQL("CREATE TABLE connections (_id INTEGER PRIMARY KEY, datetime TEXT)");
        old.execSQL("CREATE TABLE port_forwarding (_id INTEGER PRIMARY KEY, host_id INTEGER, local_port INTEGER,"
                + " remote_port INTEGER, bound_address TEXT, type TEXT, forwarding_host TEXT,"
                + " id_on_server INTEGER, status INTEGER)");
        // Host 5 points at uri 1 through uri_id and has a font_size of -1. The port_forwarding
        // table stays empty.
        old.execSQL("INSERT INTO uris VALUES (1, 'root', 'example.com', 2222)");
        old.execSQL("INSERT INTO hosts VALUES (5, 'linux', 'web', 0, 'UTF-8', 'Monokai', -1, 1)");
        old.execSQL("INSERT INTO connections VALUES (1, '2019-01-01 10:00:00')");
        old.close();

        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();

        // The history command is assembled from the uri row as user@host:port, here with port
        // 2222.
        assertEquals("root@example.com:2222", DatabaseUtils.stringForQuery(db,
                "SELECT command FROM history WHERE _id = 1", null));
        Cursor host = db.rawQuery("SELECT title, address, ssh_config_id FROM hosts WHERE _id = 5", null);
        assertTrue(host.moveToFirst());
        assertEquals("web", host.getString(0));
        assertEquals("example.com", host.getString(1));
        // The converted host no longer stores the port; it points at an ssh_config row by id, and
        // that row is read next.
        long configId = host.getLong(2);
        host.close();
        Cursor config = db.rawQuery("SELECT port, font_size FROM ssh_config WHERE _id = " + configId, null);
        assertTrue(config.moveToFirst());
        assertEquals(2222, config.getInt(0));
        // The old font_size of -1 arrives as NULL rather than as -1.
        assertTrue(config.isNull(1));
        config.close();
        // None of uris, connections or old_hosts may remain in sqlite_master after the upgrade.
        assertEquals(0, DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE name IN ('uris', 'connections', 'old_hosts')", null));
        db.close();
    }

    /** A database of the current scheme keeps its rows through the upgrade. */
    @Test
    public void upgradeLeavesCurrentSchemeAlone() {
        SQLiteDatabase current = openOld();
        // onCreate builds the current tables but leaves the version at 1, so opening through the
        // helper still runs the upgrade, this time on a current-scheme file.
        new DatabaseHelper(context).onCreate(current);
        current.execSQL("INSERT INTO history (_id, command) VALUES (3, 'ssh me@box')");
        current.close();

        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();

        assertEquals("ssh me@box", DatabaseUtils.stringForQuery(db, "SELECT command FROM history WHERE _id = 3", null));
        // Upgrading a current-scheme file must not leave an old_hosts table behind.
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name = 'old_hosts'", null));
        db.close();
    }
}
