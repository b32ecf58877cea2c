/*
 * Holds an editor's mutable state in public fields. Fragments and editor widgets read and write
 * these fields directly, and the object lives as long as the fragment that owns it.
 */
package com.server.auditor.ssh.client.hosteditor;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayList;
import java.util.List;

public class HostEditModel {

    /**
     * -1 means no existing group is being edited.
     */
    public long editedGroupId = -1;

    public String alias;
    public GroupDBModel parentGroup;
    public String hostname;
    public String comment;
    /**
     * A nullable Boolean; null means unset and reads as disabled.
     */
    public Boolean backspaceType;
    public List<TagDBModel> tags = new ArrayList<>();

    public SshProperties sshProperties;
    public TelnetProperties telnetProperties;
    public ChainingHost chainingHost;

    public LocalProperties localProperties;
}
