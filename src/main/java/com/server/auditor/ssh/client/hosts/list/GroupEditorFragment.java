/*
 * Group picker built on the host list fragment. It lists no hosts, only groups, and it never
 * offers the group whose id is stored as "current_group_id". Browsing starts in the group stored
 * as "parent_group_id". Tapping a group row opens it, and the add menu item reports the group that
 * is open at that moment to an OnGroupSelectedListener. Both arguments are optional longs, and a
 * missing key reads back as null.
 */
package com.server.auditor.ssh.client.hosts.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

public class GroupEditorFragment  extends HostListFragment {

    private OnGroupSelectedListener listener;

    public interface OnGroupSelectedListener {
        void onGroupSelected(GroupDBModel selectedGroup);
    }

    /**
     * newInstanceWithParent always sets a Bundle, so getArguments here is non-null and the current
     * group id is added to that same Bundle.
     */
    public static GroupEditorFragment newInstance(Long currentGroupId, Long parentGroupId) {
        GroupEditorFragment fragment = newInstanceWithParent(parentGroupId);

        Bundle args = fragment.getArguments();
        if (currentGroupId != null) {
            args.putLong("current_group_id", currentGroupId);
        }
        fragment.setArguments(args);

        return fragment;
    }

    public static GroupEditorFragment newInstanceWithParent(Long parentGroupId) {
        Bundle args = new Bundle();

        if (parentGroupId != null) {
            args.putLong("parent_group_id", parentGroupId);
        }

        GroupEditorFragment fragment = new GroupEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<Host> getHosts() {
        // Returning an empty list keeps hosts out of the picker, so only groups are shown.
        return new ArrayList<>();
    }

    public Long getCurrentGroupId() {
        // The containsKey check is needed because Bundle.getLong returns 0 for a missing key.
        // Without it, an absent id could not be told apart from a stored 0.
        return getArguments().containsKey("current_group_id") ?
                getArguments().getLong("current_group_id") : null;
    }

    public Long getParentGroupId() {
        return getArguments().containsKey("parent_group_id") ?
                getArguments().getLong("parent_group_id") : null;
    }

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    protected List<GroupDBModel> getChildGroups(List<GroupDBModel> allGroups, Long parentGroupId) {
        List<GroupDBModel> result = new ArrayList<>();
        // The parent class decides which groups belong under parentGroupId. This override then
        // drops the group being edited, matched by local database id. If no current group id is
        // set, the list passes through unchanged.
        List<GroupDBModel> groups = super.getChildGroups(allGroups, parentGroupId);
        for (GroupDBModel model: groups) {
            if (getCurrentGroupId() != null) {
                if(getCurrentGroupId().equals(model.getIdInDatabase())) {
                    continue;
                }
            }
            result.add(model);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId()==R.id.add){
            if (listener!=null){
                // A null or zero openedGroupId means the root level is open, and this is reported
                // as a null group. Otherwise the open group is loaded by its local id and passed
                // to the listener.
                if(openedGroupId==null||openedGroupId==0){
                    listener.onGroupSelected(null);
                }else {
                    listener.onGroupSelected(groupDBAdapter.getItemByLocalId(openedGroupId));
                }
            }
            // The add item is reported as handled even when no listener is set. Every other item
            // returns false.
            return true;
        }
        return false;
    }

    @Override
    protected void onListRefreshed() {
    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        // openedGroupId is assigned after super.onCreateView, so the picker starts inside the
        // parent group given in the arguments, or at the root when there is none.
        openedGroupId = getParentGroupId();
        return view;
    }

    @Override
    public int getTitleResId() {
        return R.string.select_group;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.groups_manager_menu, menu);
    }


    @Override
    public void onItemClick(int position, GroupSelectionListener adapter) {
        HostsAdapter.ListItem item = listItems.get(position);
        switch (item.getViewType()) {
            // View type 1 is the only one handled here, and its item carries a group. That group
            // is opened by id, and clicks on any other view type are ignored.
            case 1:
                openGroup(item.group.getIdInDatabase());
                break;
        }
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener adapter) {
        // Long clicks are reported as not handled, so they do nothing in the picker.
        return false;
    }


    @Override
    public boolean onItemCheck(int position, GroupSelectionListener adapter) {
        // Check events are likewise reported as not handled.
        return false;
    }
}
