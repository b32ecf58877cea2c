package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.Tag;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;

import java.util.List;

/**
 * Bulk upload: every locally changed object by set, new ones with their local id and known ones
 * with their server id, the server ids this device deleted, and the last sync time the changes
 * are counted from.
 */
public class BulkModel {

    @Expose
    @SerializedName("handle_errors")
    private boolean mShouldHandleErrors;

    @Expose
    @SerializedName("host_set")
    public List<HostBulk> hosts;

    @Expose
    @SerializedName("sshconfig_set")
    public List<SshConfigBulk> sshConfigs;

    @Expose
    @SerializedName("telnetconfig_set")
    public List<TelnetConfigBulk> telnetConfigs;

    @Expose
    @SerializedName("proxycommand_set")
    public List<ProxyBulk> proxies;

    @Expose
    @SerializedName("snippet_set")
    public List<SnippetBulk> mSnippetBulks;

    @Expose
    @SerializedName("portknocking_set")
    public List<PortKnockingBulk> mPortKnockingBulks;

    @Expose
    @SerializedName("sshkeycrypt_set")
    public List sshKeys;

    @Expose
    @SerializedName("group_set")
    public List<GroupBulk> groups;

    @Expose
    @SerializedName("tag_set")
    public List<Tag> tags;

    @Expose
    @SerializedName("taghost_set")
    private List<TagHostBulk> mTagHosts;

    @Expose
    @SerializedName("hostsnippet_set")
    private List<SnippetHostBulk> mSnippetHosts;

    @Expose
    @SerializedName("hostchain_set")
    private List<ChainHostBulk> mChainHosts;

    @Expose
    @SerializedName("knownhost_set")
    public List<KnownHostBulk> knownHosts;

    @Expose
    @SerializedName("pfrule_set")
    public List<RuleBulk> pfRules;

    @Expose
    @SerializedName("identity_set")
    public List sshIdentities;

    @Expose
    @SerializedName("delete_sets")
    private DeleteSet mDeleteSet;

    @Expose
    @SerializedName("last_synced")
    private String mLastSynced;

    public BulkModel(boolean shouldHandleErrors, List<HostBulk> hosts,
                     List<SshConfigBulk> sshConfigs, List<TelnetConfigBulk> telnetConfigs,
                     List<ProxyBulk> proxies, List<SnippetBulk> snippets,
                     List<PortKnockingBulk> portKnockings, List sshKeys, List<GroupBulk> groups,
                     List<Tag> tags, List<TagHostBulk> tagHosts,
                     List<SnippetHostBulk> snippetHosts, List<ChainHostBulk> chainHosts,
                     List<KnownHostBulk> knownHosts, List<RuleBulk> rules, List identities,
                     DeleteSet deleteSet, String lastSynced) {
        mShouldHandleErrors = shouldHandleErrors;
        this.hosts = hosts;
        this.sshConfigs = sshConfigs;
        this.telnetConfigs = telnetConfigs;
        this.proxies = proxies;
        mSnippetBulks = snippets;
        mPortKnockingBulks = portKnockings;
        this.sshKeys = sshKeys;
        this.groups = groups;
        this.tags = tags;
        mTagHosts = tagHosts;
        mSnippetHosts = snippetHosts;
        mChainHosts = chainHosts;
        this.knownHosts = knownHosts;
        pfRules = rules;
        sshIdentities = identities;
        mDeleteSet = deleteSet;
        mLastSynced = lastSynced;
    }
}
