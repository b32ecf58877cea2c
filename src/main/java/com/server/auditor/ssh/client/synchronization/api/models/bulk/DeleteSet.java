/*
 * Gson model for the server ids of deleted objects, shared by both directions: BulkModel sends it
 * under "delete_sets" and BulkModelFullData receives it under "deleted_sets". Each list sits under
 * the same set key the object lists use, so one key finds both a set's objects and its deleted
 * ids. It is built through the constructor for an upload and filled by reflection for a download.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Server ids of deleted objects, one list for each set: what this device deleted in an upload,
 * and what other devices deleted in a download.
 */
public class DeleteSet {

    /**
     * Ids are boxed Long values. A set with nothing deleted is either an empty list or null, and
     * under Gson's default settings a null list is left out of the upload body.
     */
    @Expose
    @SerializedName("sshkeycrypt_set")
    public List<Long> mSshKeys;

    @Expose
    @SerializedName("taghost_set")
    public List<Long> mTagHosts;

    @Expose
    @SerializedName("identity_set")
    public List<Long> mIdentities;

    @Expose
    @SerializedName("host_set")
    public List<Long> mHosts;

    @Expose
    @SerializedName("sshconfig_set")
    public List<Long> mSshConfigs;

    @Expose
    @SerializedName("telnetconfig_set")
    public List<Long> mTelnetConfigs;

    @Expose
    @SerializedName("proxycommand_set")
    public List<Long> mProxies;

    @Expose
    @SerializedName("snippet_set")
    public List<Long> mSnippets;

    @Expose
    @SerializedName("portknocking_set")
    public List<Long> mPortKnockings;

    @Expose
    @SerializedName("pfrule_set")
    public List<Long> mPfRules;

    @Expose
    @SerializedName("group_set")
    public List<Long> mGroups;

    @Expose
    @SerializedName("tag_set")
    public List<Long> mTags;

    @Expose
    @SerializedName("knownhost_set")
    public List<Long> mKnownHosts;

    @Expose
    @SerializedName("hostsnippet_set")
    public List<Long> mSnippetHosts;

    @Expose
    @SerializedName("hostchain_set")
    public List<Long> mChainHosts;

    /**
     * Fifteen positional lists of the same type, so swapping two still compiles and reports one
     * set's deletions under another set's key. Call sites must follow this exact order.
     */
    public DeleteSet(List<Long> sshKeys, List<Long> tagHosts, List<Long> identities,
                     List<Long> hosts, List<Long> sshConfigs, List<Long> telnetConfigs,
                     List<Long> proxies, List<Long> snippets, List<Long> portKnockings,
                     List<Long> pfRules, List<Long> groups, List<Long> tags,
                     List<Long> knownHosts, List<Long> snippetHosts, List<Long> chainHosts) {
        mSshKeys = sshKeys;
        mTagHosts = tagHosts;
        mIdentities = identities;
        mHosts = hosts;
        mSshConfigs = sshConfigs;
        mTelnetConfigs = telnetConfigs;
        mProxies = proxies;
        mSnippets = snippets;
        mPortKnockings = portKnockings;
        mPfRules = pfRules;
        mGroups = groups;
        mTags = tags;
        mKnownHosts = knownHosts;
        mSnippetHosts = snippetHosts;
        mChainHosts = chainHosts;
    }
}
