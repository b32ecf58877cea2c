/*
 * Chooses comparators for hosts and groups from the "hosts_sort_type" preference, falling back to
 * ByName when it is unset. ByName sorts hosts by alias and groups by title. ByDate sorts hosts by
 * interaction and groups by id. The preference is read again on every call, so a changed setting
 * applies to the next sort.
 */
package com.server.auditor.ssh.client.hosts.list;

import com.server.auditor.ssh.client.adapters.common.comparators.GroupIdComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.GroupTitleComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.HostAliasComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.HostInteractionComparator;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.sort.SortType;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupHostSortHelper {
    public static final SortType DEFAULT_SORT = SortType.ByName;
    private static final Map<SortType, Comparator<Host>> hostComparators = new HashMap<>();
    private static final Map<SortType, Comparator<GroupDBModel>> groupComparators = new HashMap<>();

    static {
        hostComparators.put(SortType.ByName, new HostAliasComparator());
        hostComparators.put(SortType.ByDate, new HostInteractionComparator());

        groupComparators.put(SortType.ByName, new GroupTitleComparator());
        groupComparators.put(SortType.ByDate, new GroupIdComparator());
    }

    public static Comparator<GroupDBModel> getGroupComparator() {
        // Only ByName and ByDate have entries in the maps, so any other SortType returns null from
        // get.
        return groupComparators.get(getSortType());
    }

    public static Comparator<Host> getHostComparator() {
        return hostComparators.get(getSortType());
    }

    /**
     * SortType.valueOf throws IllegalArgumentException if the stored string is not the name of a
     * SortType constant.
     */
    public static SortType getSortType() {
        String sortName = AppSettings.getInstance().getPreferences()
                .getString("hosts_sort_type", DEFAULT_SORT.name());

        return SortType.valueOf(sortName);
    }

    public static void sortGroups(List<GroupDBModel> groups) {
        // Sorts the caller's list in place.
        Collections.sort(groups, getGroupComparator());
    }

    public static void sortHosts(List<Host> hosts) {
        Collections.sort(hosts, getHostComparator());
    }
}
