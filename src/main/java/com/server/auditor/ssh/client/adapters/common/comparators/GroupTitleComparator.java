/*
 * Orders groups by title, ignoring case, so "alpha" sorts before "Beta".
 */
package com.server.auditor.ssh.client.adapters.common.comparators;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupTitleComparator implements Comparator<GroupDBModel> {
    @Override
    public int compare(GroupDBModel groupDBModel, GroupDBModel groupDBModel2) {
        return groupDBModel.getTitle().compareToIgnoreCase(groupDBModel2.getTitle());
    }
}
