/*
 * Gson target for a bulk download answer: one typed list per set, plus the deletions and the
 * server time. It has no constructor or methods; Gson fills the public fields by reflection and
 * callers read them directly. The set keys match BulkModel and DeleteSet, so one key names the
 * same set in both directions. Deletions, however, arrive under "deleted_sets", not the upload's
 * "delete_sets".
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;

import java.util.List;

/**
 * Bulk download: the objects of every set changed since the time asked for (all of them for a
 * full sync), the server ids deleted since then, and the server's time as "now".
 */
public class BulkModelFullData {

    /**
     * Any set the answer leaves out stays null rather than empty, so every list here must be
     * null-checked before it is iterated. Field order does not matter to Gson; only the JSON keys
     * decide which list a set lands in.
     */
    @Expose
    @SerializedName("sshkeycrypt_set")
    public List<SshKeyFullData> sshKeys;

    @Expose
    @SerializedName("identity_set")
    public List<IdentityFullData> sshIdentities;

    @Expose
    @SerializedName("sshconfig_set")
    public List<SshConfigFullData> sshConfigs;

    @Expose
    @SerializedName("telnetconfig_set")
    public List<TelnetConfigFullData> telnetConfigs;

    @Expose
    @SerializedName("proxycommand_set")
    public List<ProxyFullData> proxies;

    @Expose
    @SerializedName("group_set")
    public List<GroupFullData> groups;

    @Expose
    @SerializedName("host_set")
    public List<HostFullData> hosts;

    @Expose
    @SerializedName("pfrule_set")
    public List<RuleFullData> pfRules;

    @Expose
    @SerializedName("tag_set")
    public List<TagFullData> tags;

    @Expose
    @SerializedName("knownhost_set")
    public List<KnownHostFullData> knownHosts;

    @Expose
    @SerializedName("taghost_set")
    public List<TagHostFullData> tagHosts;

    @Expose
    @SerializedName("hostsnippet_set")
    public List<SnippetHostFullData> snippetHosts;

    @Expose
    @SerializedName("hostchain_set")
    public List<ChainHostFullData> chainHosts;

    @Expose
    @SerializedName("snippet_set")
    public List<SnippetFullData> snippets;

    @Expose
    @SerializedName("portknocking_set")
    public List<PortKnockingFullData> portKnockings;

    /**
     * Stays null when "deleted_sets" is absent, and each list inside it can be null in the same
     * way.
     */
    @Expose
    @SerializedName("deleted_sets")
    public DeleteSet deleteSet;

    /**
     * Holds the answer's "now" key, not a key named lastSync. Renaming the field is harmless, but
     * changing the annotation value breaks parsing.
     */
    @Expose
    @SerializedName("now")
    public String lastSync;
}
