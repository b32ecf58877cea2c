/*
 * Turns the host list into a read-only picker. The add-host button, the header, action modes and
 * item selection starts are all switched off. Tapping a group opens it, and tapping a host reports
 * it to a HostSelectListener. That listener comes from newInstance or setListener, and one of them
 * must be called before a host is tapped or selectHost runs. BucketSelectListener is declared here
 * for the S3 bucket tab that ViewPagerHostPickerFragment builds.
 */
package com.server.auditor.ssh.client.hostpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.hosts.list.HostsAdapter;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.utils.groupconfig.HostItemLoader;

public class HostPickerFragment extends HostListFragment {

    private HostSelectListener hostSelectListener;

    public static HostPickerFragment newInstance(HostSelectListener hostSelectListener) {
        HostPickerFragment fragment = new HostPickerFragment();
        fragment.hostSelectListener = hostSelectListener;
        return fragment;
    }

    @Override
    public void setupFloatingMenu() {
        super.setupFloatingMenu();
        // Hides the header built by the parent so only the list shows; when the parent builds no
        // header, nothing happens.
        if (createHeader() != null) {
            createHeader().hide(false);
        }
    }

    public void setListener(HostSelectListener hostSelectListener) {
        this.hostSelectListener = hostSelectListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this fragment add to the options menu; ViewPagerHostPickerFragment later turns this
        // on or off per page.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void addNewHostButton() {
        // don't add any call
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onItemSelectionStart(int position, GroupSelectionListener listener) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener listener) {
        // items is the parent's list of rows, so position must be a valid index into it.
        HostsAdapter.ListItem item = items.get(position);
        // view type 1 is a group, 0 is a host
        if (item.getViewType() == 1) {
            SyncableModel group = item.group;
            Long newGroupId = null != group ? Long.valueOf(group.getIdInDatabase()) : null;
            // A group row without a model passes null, the same value both pickers' constructors
            // use for no group.
            selectGroup(newGroupId);
        } else if (item.getViewType() == 0) {
            selectedGroupId = null;
            // Full host data is loaded only when the row carries a host, but the listener is
            // called either way, with item.host as it is.
            if (item.host != null) HostItemLoader.load(item.host);
            hostSelectListener.onHostSelected(item.host);
        }
    }

    public void selectHost(Host host) {
        // Reports the host directly without touching the list or the selected group.
        hostSelectListener.onHostSelected(host);
    }

    public interface HostSelectListener {
        void onHostSelected(Host host);
    }

    public interface BucketSelectListener {
        void onBucketSelected(HostBucketWrapper selectedBucket);
    }

    @Override
    public int getCount() {
        // Returns a string resource id, the choose-host text, rather than a count.
        return R.string.choose_host;
    }
}
