/*
 * Turns an incoming intent into a saved ssh host. It reads user, host and port from the intent's
 * data URI and a group name and password from extras. The host is built with a group and a tag
 * named after that extra. It is then matched against stored hosts by URI and group title. Only
 * when no stored host matches is the new host added and its tag saved, so repeating the same
 * import reuses the existing record.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.utils.hostsync.HostSyncManager;
import com.server.auditor.ssh.client.utils.hostsync.HostUpdater;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class HostImporter {
    public static Host hostFromIntent(Intent intent) {
        Uri mURI = intent.getData();

        String groupname = intent.getStringExtra("com.serverauditor.groupname");
        String password = intent.getStringExtra("com.serverauditor.password");

        // The intent must carry a data URI. Its user info, host and port are rebuilt into an
        // encoded ssh URI, and this method returns null if that fails.
        URI uri = ConnectionUriUtils.createSshUri(mURI.getUserInfo(), mURI.getHost(), mURI.getPort());

        if (uri == null) return null;

        // Both the group and the tag take the group-name extra, or a fixed default name when it is
        // empty.
        GroupDBModel group = findOrCreateGroup(groupname);
        TagDBModel tag = findOrCreateTag(groupname);

        final Identity identity = new Identity(uri.getUserInfo(), password, null, false);
        final SshProperties sshProperties = new SshProperties(
                uri.getPort(),
                null,
                null,
                null,
                identity,
                false,
                null);

        // The URI's host serves as both the host's title and its address.
        Host host = new Host(uri.getHost(), uri.getHost(), sshProperties, null, null, group, Boolean.FALSE);
        List<TagDBModel> tags = new ArrayList<>();
        tags.add(tag);

        HostsDBAdapter hostsDB = AdapterRegistry.getInstance().getHostsDbAdapter();
        SyncServiceHelper syncServiceHelper = AdapterRegistry.getInstance().getSyncServiceHelper();
        HostUpdater hostUpdater = AdapterRegistry.getInstance().getSyncServiceUtils(syncServiceHelper);

        List<Host> listHostsTmp = hostsDB.getItemsForBaseAdapter();
        List<Host> listHostsResult = new ArrayList<>();
        for (Host h : listHostsTmp) {
            // A stored host matches when its URI is equal and either both groups are null or both
            // have the same title.
            if (h.getUri().equals(host.getUri())) {
                if (h.getGroup() == null) {
                    if (host.getGroup() == null) {
                        listHostsResult.add(h);

                        // On a match the stored host replaces the new one. The intent's password
                        // and port are then not applied to it, and the last match found wins.
                        host = h;
                    }
                } else {
                    if (host.getGroup() != null) {
                        if (h.getGroup().getTitle().equals(host.getGroup().getTitle())) {
                            listHostsResult.add(h);

                            host = h;
                        }
                    }
                }
            }
        }

        if (listHostsResult.isEmpty()) {
            // Only a host with no match is stored. The id returned by addHost is then used to save
            // its tag list.
            long h = hostUpdater.addHost(host);
            HostSyncManager.saveHostTags(h, tags);
        }

        return host;
    }

    private static TagDBModel findOrCreateTag(String name) {
        if (TextUtils.isEmpty(name))
            name = "ConnectBot";
        TagDBModel tagModel = new TagDBModel(name);

        List<TagDBModel> tags = AdapterRegistry.getInstance().getTagDbAdapter().getItemList(null);
        // Lookup uses the model's equals, so an existing tag equal to the new one is returned in
        // its place. Otherwise the new, unsaved model is returned.
        if (tags.contains(tagModel)) {
            tagModel = tags.get(tags.indexOf(tagModel));
        }

        return tagModel;
    }

    private static GroupDBModel findOrCreateGroup(String name) {
        if (TextUtils.isEmpty(name))
            name = "ConnectBot";
        GroupDBModel groupModel = new GroupDBModel(name);

        List<GroupDBModel> groups = AdapterRegistry.getInstance().getGroupDbAdapter().getItemList(null);
        // Same find-or-create rule as for tags, applied to the group list.
        if (groups.contains(groupModel)) {
            groupModel = groups.get(groups.indexOf(groupModel));
        }

        return groupModel;
    }
}
