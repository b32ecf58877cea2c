/*
 * Orders groups by their database id, ascending, by boxing the first id and comparing it with the
 * second.
 */
package com.server.auditor.ssh.client.adapters.common.comparators;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupIdComparator implements Comparator<GroupDBModel> {
    @Override
    public int compare(GroupDBModel groupDBModel, GroupDBModel groupDBModel2) {
        return Long.valueOf(groupDBModel.getIdInDatabase()).compareTo(groupDBModel2.getIdInDatabase());
    }
}
