/*
 * Gson request body for a bulk upload, filled once through its constructor and then serialized; no
 * field is read back here. Each list goes under the same set key that DeleteSet and
 * BulkModelFullData use. Deletions go under "delete_sets", not the download's "deleted_sets". The
 * lists are raw, so the element type of each set is left to the caller.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bulk upload: every locally changed object by set, new ones with their local id and known ones
 * with their server id, the server ids this device deleted, and the last sync time the changes
 * are counted from. Each list holds that set's bulk models (HostBulk for hosts and so on).
 */
public class BulkModel {

    /**
     * Serialized only: there is no getter, so the flag reaches nothing but the JSON body.
     */
    @Expose
    @SerializedName("handle_errors")
    private boolean mShouldHandleErrors;

    @Expose
    @SerializedName("host_set")
    public List hosts;

    @Expose
    @SerializedName("sshconfig_set")
    public List sshConfigs;

    @Expose
    @SerializedName("telnetconfig_set")
    public List telnetConfigs;

    @Expose
    @SerializedName("proxycommand_set")
    public List proxies;

    @Expose
    @SerializedName("snippet_set")
    public List mSnippetBulks;

    @Expose
    @SerializedName("portknocking_set")
    public List mPortKnockingBulks;

    @Expose
    @SerializedName("sshkeycrypt_set")
    public List sshKeys;

    @Expose
    @SerializedName("group_set")
    public List groups;

    @Expose
    @SerializedName("tag_set")
    public List tags;

    @Expose
    @SerializedName("taghost_set")
    private List mTagHosts;

    @Expose
    @SerializedName("hostsnippet_set")
    private List mSnippetHosts;

    @Expose
    @SerializedName("hostchain_set")
    private List mChainHosts;

    @Expose
    @SerializedName("knownhost_set")
    public List knownHosts;

    @Expose
    @SerializedName("pfrule_set")
    public List pfRules;

    @Expose
    @SerializedName("identity_set")
    public List sshIdentities;

    @Expose
    @SerializedName("delete_sets")
    private DeleteSet mDeleteSet;

    /**
     * Under Gson's default settings a null lastSynced, like any null list here, is left out of the
     * body instead of being sent as null.
     */
    @Expose
    @SerializedName("last_synced")
    private String mLastSynced;

    /**
     * The parameters are positional, untyped lists, so swapping two of them still compiles and
     * sends one set's objects under another set's key. Keep the argument order at call sites in
     * step with this signature.
     */
    public BulkModel(boolean shouldHandleErrors, List hosts,
                     List sshConfigs, List telnetConfigs,
                     List proxies, List snippets,
                     List portKnockings, List sshKeys, List groups,
                     List tags, List tagHosts,
                     List snippetHosts, List chainHosts,
                     List knownHosts, List rules, List identities,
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
