/*
 * Lazily builds and caches, in one process-wide registry, the content-provider database adapters,
 * the sync API adapters and bulk adapters layered on them, and a few device and app values. Each
 * database adapter is made from the one ContentResolver taken from the application context. Each
 * API or bulk adapter is made by calling the matching database getter, so an API adapter and a
 * bulk adapter for the same kind of record share one database adapter object. A getter builds its
 * object on first call and returns the stored object after that, so callers may ask in any order.
 * The known-hosts helpers read the stored known hosts through their database adapter and manage a
 * text file next to the app cache.
 */
package com.server.auditor.ssh.client.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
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
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChainHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostBulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.PFApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.PortKnockingApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ProxyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostBulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostBulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.tag.Tag;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkRemote;
import com.server.auditor.ssh.client.utils.hostsync.GroupSaveHandler;
import com.server.auditor.ssh.client.utils.hostsync.HostUpdater;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Holds one field per cached object. Each field starts null and is filled by its getter the first
 * time it is asked for; no method here ever sets a field back to null, so the first object built
 * is the one every later caller gets.
 */
public class AdapterRegistry {
    /**
     * The shared registry, written only by getInstance, the sole caller of the private
     * constructor; volatile so a reference written on one thread is visible to reads on other
     * threads.
     */
    private static volatile AdapterRegistry instance;
    /**
     * Application context fixed at construction; it supplies the ContentResolver, the resources,
     * the package data and the cache directory used below, so nothing here holds on to a single
     * screen's context.
     */
    private final Context context;
    /**
     * From here on, the fields come in families per record kind, each with an API adapter, a bulk
     * adapter and a database adapter; the order of declaration has no effect, since each getter
     * pulls in what it needs.
     */
    private PFApiAdapter pfApiAdapter = null;
    private PFRulesDBAdapter pfRulesDbAdapter = null;
    private PortKnockingApiAdapter portKnockingApiAdapter = null;
    private BulkApiAdapter<PortKnockingBulk, PortKnockingDBModel> portKnockingBulkAdapter = null;
    private PortKnockingDBAdapter portKnockingDbAdapter = null;
    private ProxyApiAdapter proxyApiAdapter = null;
    private BulkApiAdapter<ProxyBulk, ProxyDBModel> proxyBulkAdapter = null;
    private ProxyDBAdapter proxyDbAdapter = null;
    private Resources resources = null;
    private ShortcutsTrainDBAdapter shortcutsTrainDbAdapter;
    private SnippetApiAdapter snippetApiAdapter = null;
    private BulkApiAdapter<SnippetBulk, SnippetDBModel> snippetBulkAdapter = null;
    private SnippetDBAdapter snippetDbAdapter = null;
    private SnippetHostApiAdapter snippetHostApiAdapter = null;
    private BulkApiAdapter<SnippetHostBulk, SnippetHostDBModel> snippetHostBulkAdapter = null;
    private SnippetHostDBAdapter snippetHostDbAdapter = null;
    private SshConfigApiAdapter sshConfigApiAdapter = null;
    private BulkApiAdapter<SshConfigBulk, SshRemoteConfigDBModel> sshConfigBulkAdapter = null;
    private SshConfigDBAdapter sshConfigDbAdapter = null;
    private BulkApiAdapter<IdentityBulk, IdentityDBModel> identityBulkAdapter = null;
    private SshKeyApiAdapter sshKeyApiAdapter = null;
    private BulkApiAdapter<SshKeyBulk, SshKeyDBModel> sshKeyBulkAdapter = null;
    private SshKeyDBAdapter sshKeyDbAdapter = null;
    private SyncServiceHelper syncServiceHelper = null;
    private TagApiAdapter tagApiAdapter = null;
    private BulkApiAdapter<Tag, TagDBModel> tagBulkAdapter = null;
    /**
     * Holds a HostUpdater even though the field name says otherwise; only getSyncServiceUtils
     * fills it.
     */
    private HostUpdater syncServiceUtils = null;
    private TagDBAdapter tagDbAdapter = null;
    private ChainHostApiAdapter chainHostApiAdapter = null;
    private TagHostApiAdapter tagHostApiAdapter = null;
    private BulkApiAdapter<ChainHostBulk, ChainHostsDBModel> chainHostBulkAdapter = null;
    private BulkApiAdapter<TagHostBulk, TagHostDBModel> tagHostBulkAdapter = null;
    private ChainHostsDBAdapter chainHostsDbAdapter = null;
    private TagHostDBAdapter tagHostDbAdapter = null;
    private CompletionDBAdapter completionDbAdapter = null;
    private TelnetConfigApiAdapter telnetConfigApiAdapter = null;
    private ContentResolver contentResolver = null;
    private BulkApiAdapter<TelnetConfigBulk, TelnetRemoteConfigDBModel> telnetConfigBulkAdapter = null;
    /**
     * Device identifier from secure settings; it stays null until getAndroidId runs, and a null
     * read leaves it null so the next call reads again.
     */
    private String androidId = null;
    private TelnetConfigDBAdapter telnetConfigDbAdapter = null;
    private GroupApiAdapter groupApiAdapter = null;
    /**
     * Package version name, filled by getAppVersionName the first time it finishes a lookup.
     */
    private String appVersionName = null;
    private BulkApiAdapter<GroupBulk, GroupDBModel> groupBulkAdapter = null;
    private GroupDBAdapter groupDbAdapter = null;
    private HistoryApiAdapter historyApiAdapter = null;
    private BulkApiAdapter<HostBulk, HostDBModel> hostBulkApiAdapter = null;
    private HostsDBAdapter hostsDbAdapter = null;
    private HostsApiAdapter hostsApiAdapter = null;
    private LocalConfigDBAdapter localConfigDbAdapter = null;
    private IdentityApiAdapter identityApiAdapter = null;
    private IdentityDBAdapter identityDbAdapter = null;
    private KnownHostsApiAdapter knownHostsApiAdapter = null;
    private BulkApiAdapter<KnownHostBulk, KnownHostsDBModel> knownHostBulkAdapter = null;
    private KnownHostsDBAdapter knownHostsDbAdapter = null;
    private LastConnectionCacheDBAdapter lastConnectionCacheDbAdapter = null;
    private LastConnectionDBAdapter lastConnectionDbAdapter = null;
    private BulkApiAdapter<RuleBulk, RuleDBModel> ruleBulkAdapter = null;

    /**
     * Creates the registry on first call and returns that same object afterwards; every getter
     * below is reached through it, including from the static clearKnownHostsFile.
     */
    public static AdapterRegistry getInstance() {
        if (instance == null) {
            instance = new AdapterRegistry();
        }

        return instance;
    }

    /**
     * Private so the registry comes only from getInstance; it reads the context from
     * TorsanoApplication, so that value must already be available when the first getInstance call
     * happens.
     */
    private AdapterRegistry() {
        context = TorsanoApplication.getAppContext();
    }

    /**
     * Built on two database adapters, hosts and PF rules; because both come from their getters,
     * this API adapter shares them with getHostsDbAdapter callers and with getRuleBulkAdapter
     * rather than making its own copies.
     */
    public PFApiAdapter getPfApiAdapter() {
        if (pfApiAdapter == null)
            pfApiAdapter = new PFApiAdapter(
                    getHostsDbAdapter(),
                    getPfRulesDbAdapter());
        return pfApiAdapter;
    }

    /**
     * Pairs the PF rules database adapter with the local and remote BULK_CREATOR factories of the
     * rule bulk types; the other plain BulkApiAdapter getters below follow this same
     * three-argument shape for their own record kind.
     */
    public BulkApiAdapter<RuleBulk, RuleDBModel> getRuleBulkAdapter() {
        if (ruleBulkAdapter == null) {
            ruleBulkAdapter = new BulkApiAdapter<>(
                    getPfRulesDbAdapter(),
                    RuleBulkLocal.BULK_CREATOR,
                    RuleBulkRemote.BULK_CREATOR);
        }
        return ruleBulkAdapter;
    }

    /**
     * Every database getter passes the resolver from getContentResolver, so all database adapters
     * in the registry go through one ContentResolver object taken from the application context.
     */
    public PFRulesDBAdapter getPfRulesDbAdapter() {
        if (pfRulesDbAdapter == null) {
            pfRulesDbAdapter = new PFRulesDBAdapter(getContentResolver());
        }
        return pfRulesDbAdapter;
    }

    /**
     * Calls getPortKnockingDbAdapter instead of reading the field, so the database adapter is
     * created first when this is the first port knocking request.
     */
    public PortKnockingApiAdapter getPortKnockingApiAdapter() {
        if (portKnockingApiAdapter == null) {
            portKnockingApiAdapter = new PortKnockingApiAdapter(getPortKnockingDbAdapter());
        }
        return portKnockingApiAdapter;
    }

    /**
     * Shares its database adapter with getPortKnockingApiAdapter, since both reach it through
     * getPortKnockingDbAdapter; a change written by one is read by the other through the same
     * object.
     */
    public BulkApiAdapter<PortKnockingBulk, PortKnockingDBModel> getPortKnockingBulkAdapter() {
        if (portKnockingBulkAdapter == null) {
            portKnockingBulkAdapter = new BulkApiAdapter<>(
                    getPortKnockingDbAdapter(),
                    PortKnockingBulkLocal.BULK_CREATOR,
                    PortKnockingBulkRemote.BULK_CREATOR);
        }
        return portKnockingBulkAdapter;
    }

    public PortKnockingDBAdapter getPortKnockingDbAdapter() {
        if (portKnockingDbAdapter == null)
            portKnockingDbAdapter = new PortKnockingDBAdapter(getContentResolver());
        return portKnockingDbAdapter;
    }

    /**
     * Same lazy pattern as the other API getters; the proxy database adapter is built first if it
     * does not exist yet.
     */
    public ProxyApiAdapter getProxyApiAdapter() {
        if (proxyApiAdapter == null)
            proxyApiAdapter = new ProxyApiAdapter(getProxyDbAdapter());
        return proxyApiAdapter;
    }

    /**
     * Uses the proxy local and remote BULK_CREATOR factories, paired with the proxy database
     * adapter shared with getProxyApiAdapter.
     */
    public BulkApiAdapter<ProxyBulk, ProxyDBModel> getProxyBulkAdapter() {
        if (proxyBulkAdapter == null) {
            proxyBulkAdapter = new BulkApiAdapter<>(
                    getProxyDbAdapter(),
                    ProxyBulkLocal.BULK_CREATOR,
                    ProxyBulkRemote.BULK_CREATOR);
        }
        return proxyBulkAdapter;
    }

    public ProxyDBAdapter getProxyDbAdapter() {
        if (proxyDbAdapter == null) {
            proxyDbAdapter = new ProxyDBAdapter(getContentResolver());
        }
        return proxyDbAdapter;
    }

    /**
     * Taken once from the application context, not from an activity, so the same Resources object
     * is handed out on every later call.
     */
    public Resources getResources(){
        if (resources == null) {
            resources = context.getResources();
        }
        return resources;
    }

    /**
     * A database adapter with no API or bulk counterpart in this registry; it is built on the
     * shared resolver like the others.
     */
    public ShortcutsTrainDBAdapter getShortcutsTrainDbAdapter() {
        if (shortcutsTrainDbAdapter == null) {
            shortcutsTrainDbAdapter = new ShortcutsTrainDBAdapter(getContentResolver());
        }
        return shortcutsTrainDbAdapter;
    }

    /**
     * Reaches the snippet database adapter through its getter, so the same adapter backs this API
     * adapter and getSnippetBulkAdapter.
     */
    public SnippetApiAdapter getSnippetApiAdapter() {
        if (snippetApiAdapter == null)
            snippetApiAdapter = new SnippetApiAdapter(getSnippetDbAdapter());
        return snippetApiAdapter;
    }

    public BulkApiAdapter<SnippetBulk, SnippetDBModel> getSnippetBulkAdapter() {
        if (snippetBulkAdapter == null) {
            snippetBulkAdapter = new BulkApiAdapter<>(
                    getSnippetDbAdapter(),
                    SnippetBulkLocal.BULK_CREATOR,
                    SnippetBulkRemote.BULK_CREATOR);
        }
        return snippetBulkAdapter;
    }

    public SnippetDBAdapter getSnippetDbAdapter() {
        if (snippetDbAdapter == null) {
            snippetDbAdapter = new SnippetDBAdapter(getContentResolver());
        }
        return snippetDbAdapter;
    }

    public SnippetHostApiAdapter getSnippetHostApiAdapter() {
        if (snippetHostApiAdapter == null)
            snippetHostApiAdapter = new SnippetHostApiAdapter(getSnippetHostDbAdapter());
        return snippetHostApiAdapter;
    }

    /**
     * Builds the SnippetHostBulkApiAdapter subclass, which also receives the hosts database
     * adapter in addition to the snippet-host one; the field and return type stay the base
     * BulkApiAdapter, so callers see only the base type.
     */
    public BulkApiAdapter<SnippetHostBulk, SnippetHostDBModel> getSnippetHostBulkAdapter() {
        if (snippetHostBulkAdapter == null) {
            snippetHostBulkAdapter = new SnippetHostBulkApiAdapter(
                    getSnippetHostDbAdapter(),
                    getHostsDbAdapter(),
                    SnippetHostBulkLocal.BULK_CREATOR,
                    SnippetHostBulkRemote.BULK_CREATOR);
        }
        return snippetHostBulkAdapter;
    }

    public SnippetHostDBAdapter getSnippetHostDbAdapter() {
        if (snippetHostDbAdapter == null) {
            snippetHostDbAdapter = new SnippetHostDBAdapter(getContentResolver());
        }
        return snippetHostDbAdapter;
    }

    /**
     * The SSH config API and bulk adapters both go through getSshConfigDbAdapter, so they share
     * one database adapter.
     */
    public SshConfigApiAdapter getSshConfigApiAdapter() {
        if (sshConfigApiAdapter == null)
            sshConfigApiAdapter = new SshConfigApiAdapter(getSshConfigDbAdapter());
        return sshConfigApiAdapter;
    }

    /**
     * Pairs the SSH config database adapter with the SSH config local and remote BULK_CREATOR
     * factories; the database model type is SshRemoteConfigDBModel.
     */
    public BulkApiAdapter<SshConfigBulk, SshRemoteConfigDBModel> getSshConfigBulkAdapter() {
        if (sshConfigBulkAdapter == null) {
            sshConfigBulkAdapter = new BulkApiAdapter<>(
                    getSshConfigDbAdapter(),
                    SshConfigBulkLocal.BULK_CREATOR,
                    SshConfigBulkRemote.BULK_CREATOR);
        }
        return sshConfigBulkAdapter;
    }

    public SshConfigDBAdapter getSshConfigDbAdapter() {
        if (sshConfigDbAdapter == null) {
            sshConfigDbAdapter = new SshConfigDBAdapter(getContentResolver());
        }
        return sshConfigDbAdapter;
    }

    /**
     * Uses getIdentityDbAdapter, declared further down; order of declaration does not matter
     * because the database adapter is created on demand by that call.
     */
    public BulkApiAdapter<IdentityBulk, IdentityDBModel> getIdentityBulkAdapter() {
        if (identityBulkAdapter == null) {
            identityBulkAdapter = new BulkApiAdapter<>(
                    getIdentityDbAdapter(),
                    IdentityBulkLocal.BULK_CREATOR,
                    IdentityBulkRemote.BULK_CREATOR);
        }
        return identityBulkAdapter;
    }

    /**
     * The SSH key API adapter and getSshKeyBulkAdapter share the database adapter returned by
     * getSshKeyDbAdapter.
     */
    public SshKeyApiAdapter getSshKeyApiAdapter() {
        if (sshKeyApiAdapter == null)
            sshKeyApiAdapter = new SshKeyApiAdapter(getSshKeyDbAdapter());
        return sshKeyApiAdapter;
    }

    public BulkApiAdapter<SshKeyBulk, SshKeyDBModel> getSshKeyBulkAdapter() {
        if (sshKeyBulkAdapter == null) {
            sshKeyBulkAdapter = new BulkApiAdapter<>(
                    getSshKeyDbAdapter(),
                    SshKeyBulkLocal.BULK_CREATOR,
                    SshKeyBulkRemote.BULK_CREATOR);
        }
        return sshKeyBulkAdapter;
    }

    public SshKeyDBAdapter getSshKeyDbAdapter() {
        if (sshKeyDbAdapter == null) {
            sshKeyDbAdapter = new SshKeyDBAdapter(getContentResolver());
        }
        return sshKeyDbAdapter;
    }

    /**
     * Built from the application context once; getSyncServiceUtils and createGroupSaveHandler do
     * not call this themselves but take a helper as an argument, which callers may get from here.
     */
    public SyncServiceHelper getSyncServiceHelper() {
        if (syncServiceHelper == null) {
            syncServiceHelper = new SyncServiceHelper(context);
        }
        return syncServiceHelper;
    }

    /**
     * The tag API and bulk adapters both reach the tag database adapter through getTagDbAdapter.
     */
    public TagApiAdapter getTagApiAdapter() {
        if (tagApiAdapter == null)
            tagApiAdapter = new TagApiAdapter(getTagDbAdapter());
        return tagApiAdapter;
    }

    /**
     * The bulk item type here is Tag rather than a TagBulk class, paired with the tag local and
     * remote BULK_CREATOR factories.
     */
    public BulkApiAdapter<Tag, TagDBModel> getTagBulkAdapter() {
        if (tagBulkAdapter == null) {
            tagBulkAdapter = new BulkApiAdapter<>(
                    getTagDbAdapter(),
                    TagBulkLocal.BULK_CREATOR,
                    TagBulkRemote.BULK_CREATOR);
        }
        return tagBulkAdapter;
    }

    /**
     * The helper passed on the first call is the one the HostUpdater is built with; later calls
     * return that same updater and ignore their argument, even if it is a different helper.
     */
    public HostUpdater getSyncServiceUtils(SyncServiceHelper serviceHelper) {
        if (syncServiceUtils == null) {
            syncServiceUtils = new HostUpdater(serviceHelper);
        }
        return syncServiceUtils;
    }

    /**
     * A new group save handler on the registry's context, without a finish callback.
     */
    public GroupSaveHandler createGroupSaveHandler(SyncServiceHelper serviceHelper) {
        // Not cached: each call returns a new handler, unlike the getters around it, and the null
        // passed in the middle is the missing finish callback.
        return new GroupSaveHandler(context, null, serviceHelper);
    }

    public TagDBAdapter getTagDbAdapter() {
        if (tagDbAdapter == null) {
            tagDbAdapter = new TagDBAdapter(getContentResolver());
        }
        return tagDbAdapter;
    }

    /**
     * Reaches the chain hosts database adapter through its getter, so this API adapter and
     * getChainHostBulkAdapter share it.
     */
    public ChainHostApiAdapter getChainHostApiAdapter() {
        if (chainHostApiAdapter == null) {
            chainHostApiAdapter = new ChainHostApiAdapter(getChainHostsDbAdapter());
        }
        return chainHostApiAdapter;
    }

    public TagHostApiAdapter getTagHostApiAdapter() {
        if (tagHostApiAdapter == null)
            tagHostApiAdapter = new TagHostApiAdapter(getTagHostDbAdapter());
        return tagHostApiAdapter;
    }

    public BulkApiAdapter<ChainHostBulk, ChainHostsDBModel> getChainHostBulkAdapter() {
        if (chainHostBulkAdapter == null) {
            chainHostBulkAdapter = new BulkApiAdapter<>(
                    getChainHostsDbAdapter(),
                    ChainHostBulkLocal.BULK_CREATOR,
                    ChainHostBulkRemote.BULK_CREATOR);
        }
        return chainHostBulkAdapter;
    }

    /**
     * Like the snippet-host bulk getter, this builds a subclass, TagHostBulkApiAdapter, that also
     * receives the hosts database adapter alongside the tag-host one.
     */
    public BulkApiAdapter<TagHostBulk, TagHostDBModel> getTagHostBulkAdapter() {
        if (tagHostBulkAdapter == null) {
            tagHostBulkAdapter = new TagHostBulkApiAdapter(
                    getTagHostDbAdapter(),
                    getHostsDbAdapter(),
                    TagHostBulkLocal.BULK_CREATOR,
                    TagHostBulkRemote.BULK_CREATOR);
        }
        return tagHostBulkAdapter;
    }

    public ChainHostsDBAdapter getChainHostsDbAdapter() {
        if (chainHostsDbAdapter == null){
            chainHostsDbAdapter = new ChainHostsDBAdapter(getContentResolver());
        }
        return chainHostsDbAdapter;
    }

    public TagHostDBAdapter getTagHostDbAdapter() {
        if (tagHostDbAdapter == null){
            tagHostDbAdapter = new TagHostDBAdapter(getContentResolver());
        }
        return tagHostDbAdapter;
    }

    /**
     * A database adapter with no API or bulk counterpart in this registry, built on the shared
     * resolver.
     */
    public CompletionDBAdapter getCompletionDbAdapter() {
        if (completionDbAdapter == null){
            completionDbAdapter = new CompletionDBAdapter(getContentResolver());
        }
        return completionDbAdapter;
    }

    public TelnetConfigApiAdapter getTelnetConfigApiAdapter() {
        if (telnetConfigApiAdapter == null)
            telnetConfigApiAdapter = new TelnetConfigApiAdapter(getTelnetConfigDbAdapter());
        return telnetConfigApiAdapter;
    }

    /**
     * Taken once from the application context; every database getter and getAndroidId route
     * through here, so the resolver is created by whichever of them runs first.
     */
    public ContentResolver getContentResolver() {
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
        return contentResolver;
    }

    /**
     * Pairs the telnet config database adapter with the telnet config local and remote
     * BULK_CREATOR factories; the database model type is TelnetRemoteConfigDBModel.
     */
    public BulkApiAdapter<TelnetConfigBulk, TelnetRemoteConfigDBModel> getTelnetConfigBulkAdapter() {
        if (telnetConfigBulkAdapter == null) {
            telnetConfigBulkAdapter = new BulkApiAdapter<>(
                    getTelnetConfigDbAdapter(),
                    TelnetConfigBulkLocal.BULK_CREATOR,
                    TelnetConfigBulkRemote.BULK_CREATOR);
        }
        return telnetConfigBulkAdapter;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the shared resolver and keeps the result; only a
     * non-null value stops later calls from reading again.
     */
    public String getAndroidId() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public TelnetConfigDBAdapter getTelnetConfigDbAdapter() {
        if (telnetConfigDbAdapter == null) {
            telnetConfigDbAdapter = new TelnetConfigDBAdapter(getContentResolver());
        }
        return telnetConfigDbAdapter;
    }

    /**
     * The group API and bulk adapters both reach the group database adapter through
     * getGroupDbAdapter.
     */
    public GroupApiAdapter getGroupApiAdapter() {
        if (groupApiAdapter == null)
            groupApiAdapter = new GroupApiAdapter(getGroupDbAdapter());
        return groupApiAdapter;
    }

    /**
     * Looks up this app's own package by name with flags 0, meaning no extra package data is
     * requested; only versionName is kept from the result.
     */
    public String getAppVersionName() {
        if (appVersionName == null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            appVersionName = packageInfo.versionName;
        }
        return appVersionName;
    }

    public BulkApiAdapter<GroupBulk, GroupDBModel> getGroupBulkAdapter() {
        if (groupBulkAdapter == null) {
            groupBulkAdapter = new BulkApiAdapter<>(
                    getGroupDbAdapter(),
                    GroupBulkLocal.BULK_CREATOR,
                    GroupBulkRemote.BULK_CREATOR);
        }
        return groupBulkAdapter;
    }

    public GroupDBAdapter getGroupDbAdapter() {
        if (groupDbAdapter == null) {
            groupDbAdapter = new GroupDBAdapter(getContentResolver());
        }
        return groupDbAdapter;
    }

    /**
     * The only API adapter here built on two database adapters that hold connection history, the
     * last-connection cache and the last-connection tables, both made through their getters.
     */
    public HistoryApiAdapter getHistoryApiAdapter() {
        if (historyApiAdapter == null)
            historyApiAdapter = new HistoryApiAdapter(
                    getLastConnectionCacheDbAdapter(),
                    getLastConnectionDbAdapter());
        return historyApiAdapter;
    }

    /**
     * Builds the HostBulkApiAdapter subclass with only the hosts database adapter; unlike the
     * snippet-host and tag-host subclasses it takes no second database adapter.
     */
    public BulkApiAdapter<HostBulk, HostDBModel> getHostBulkAdapter() {
        if (hostBulkApiAdapter== null) {
            hostBulkApiAdapter = new HostBulkApiAdapter(
                    getHostsDbAdapter(),
                    HostBulkLocal.BULK_CREATOR,
                    HostBulkRemote.BULK_CREATOR);
        }
        return hostBulkApiAdapter;
    }

    /**
     * Shared by the PF API adapter, the snippet-host and tag-host bulk adapters, the host bulk
     * adapter and the hosts API adapter, all of which obtain it through this getter.
     */
    public HostsDBAdapter getHostsDbAdapter() {
        if (hostsDbAdapter == null) {
            hostsDbAdapter = new HostsDBAdapter(getContentResolver());
        }
        return hostsDbAdapter;
    }

    public HostsApiAdapter getHostsApiAdapter() {
        if (hostsApiAdapter == null)
            hostsApiAdapter = new HostsApiAdapter(getHostsDbAdapter());
        return hostsApiAdapter;
    }

    public IdentityApiAdapter getIdentityApiAdapter() {
        if (identityApiAdapter == null)
            identityApiAdapter = new IdentityApiAdapter(getIdentityDbAdapter());
        return identityApiAdapter;
    }

    /**
     * The identity API and bulk adapters both get this same database adapter through this getter.
     */
    public IdentityDBAdapter getIdentityDbAdapter() {
        if (identityDbAdapter == null)
            identityDbAdapter = new IdentityDBAdapter(getContentResolver());
        return identityDbAdapter;
    }

    public KnownHostsApiAdapter getKnownHostsApiAdapter() {
        if (knownHostsApiAdapter == null)
            knownHostsApiAdapter = new KnownHostsApiAdapter(getKnownHostsDbAdapter());
        return knownHostsApiAdapter;
    }

    /**
     * The known hosts API and bulk adapters, and getKnownHostsLines, all go through
     * getKnownHostsDbAdapter.
     */
    public BulkApiAdapter<KnownHostBulk, KnownHostsDBModel> getKnownHostBulkAdapter() {
        if (knownHostBulkAdapter == null) {
            knownHostBulkAdapter = new BulkApiAdapter<>(
                    getKnownHostsDbAdapter(),
                    KnownHostBulkLocal.BULK_CREATOR,
                    KnownHostBulkRemote.BULK_CREATOR);
        }
        return knownHostBulkAdapter;
    }

    public KnownHostsDBAdapter getKnownHostsDbAdapter() {
        if (knownHostsDbAdapter == null) {
            knownHostsDbAdapter = new KnownHostsDBAdapter(getContentResolver());
        }
        return knownHostsDbAdapter;
    }

    /**
     * Not cached: each call builds a new File object from the cache directory path and the known
     * hosts file name.
     */
    public File getKnownHostsFile() {
        File cacheDir = context.getCacheDir();
        File knownHostsFile = new File(cacheDir + "known_hosts.txt");
        // An empty file is created only when none exists; an IOException is printed and the File
        // object is still returned, so a caller can get a path with no file behind it.
        if (!knownHostsFile.exists()) {
            try {
                knownHostsFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return knownHostsFile;
    }

    /**
     * Reads every stored known host and turns each into one text line, keeping the order of the
     * list from getAllItems.
     */
    public String[] getKnownHostsLines() {
        List<KnownHostsDBModel> knownHosts =
                getKnownHostsDbAdapter().getAllItems();
        // Sized from the list, so an empty table gives a zero-length array rather than null.
        String[] knownHostsLines = new String[knownHosts.size()];
        for (int i = 0; i < knownHosts.size(); i++) {
            // Each line is the hostname, one space, then the public key; for example hostname "h1"
            // and key "k1" give "h1 k1". A null field is written as the text null by
            // String.format.
            knownHostsLines[i] = String.format("%s %s",
                    knownHosts.get(i).getHostname(),
                    knownHosts.get(i).getPublicKey());
        }
        return knownHostsLines;
    }

    /**
     * One of the two database adapters getHistoryApiAdapter is built on.
     */
    public LastConnectionCacheDBAdapter getLastConnectionCacheDbAdapter() {
        if(lastConnectionCacheDbAdapter == null) {
            lastConnectionCacheDbAdapter = new LastConnectionCacheDBAdapter(getContentResolver());
        }
        return lastConnectionCacheDbAdapter;
    }

    /**
     * The other database adapter getHistoryApiAdapter is built on.
     */
    public LastConnectionDBAdapter getLastConnectionDbAdapter() {
        if (lastConnectionDbAdapter == null) {
            lastConnectionDbAdapter = new LastConnectionDBAdapter(getContentResolver());
        }
        return lastConnectionDbAdapter;
    }

    /**
     * A database adapter with no API or bulk counterpart in this registry, built on the shared
     * resolver.
     */
    public LocalConfigDBAdapter getLocalConfigDbAdapter() {
        if (localConfigDbAdapter == null) {
            localConfigDbAdapter = new LocalConfigDBAdapter(getContentResolver());
        }
        return localConfigDbAdapter;
    }

    /**
     * Static, so it reaches the file through getInstance; it empties the same known hosts file
     * that getKnownHostsFile returns, creating it first if it is missing.
     */
    public static void clearKnownHostsFile() {
        File knownHostsFile = AdapterRegistry.getInstance().getKnownHostsFile();
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter opened without the append flag truncates the file at once, so the empty
            // write and the flush leave a zero-length file.
            bufferedWriter = new BufferedWriter(
                    new FileWriter(knownHostsFile));
            bufferedWriter.write("");
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            // A failure to open or write is only printed; the method returns normally and callers
            // get no sign that the file was not emptied.
            e.printStackTrace();
        }
    }
}
