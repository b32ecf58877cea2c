/*
 * Holds one group database model in an immutable final field for passing around.
 */
package com.server.auditor.ssh.client.group.ui;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public final class GroupWrapper {

    public final GroupDBModel group;

    public GroupWrapper(GroupDBModel group) {
        this.group = group;
    }
}
