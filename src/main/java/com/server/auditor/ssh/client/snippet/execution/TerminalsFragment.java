/*
 * Shows the terminal sessions held by SessionManager as a list or grid and lets the user open,
 * close, delete or act on them. onResume rebuilds the shared connections list from SessionManager
 * and registers for bus events, which trigger further rebuilds; onPause unregisters and empties
 * the list again. A long press or check starts an action mode through ActionModeController, and
 * later clicks toggle selection in the adapter. The action-mode callbacks read that selection to
 * choose visible menu items and to send actions to ConnectionSessionActions or SessionManager. The
 * chosen view mode is restored from preferences in onCreate and saved in onDestroyView.
 */
package com.server.auditor.ssh.client.snippet.execution;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ActionMode;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.contracts.ViewMode;
import com.server.auditor.ssh.client.fragments.containers.QuickConnectListener;
import com.server.auditor.ssh.client.layout.EmptyHintController;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.layout.base.LayoutUtils;
import com.server.auditor.ssh.client.history.ActionModeController;
import com.server.auditor.ssh.client.hosts.list.GridSpacingDecoration;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.navigation.NavigationEvents;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sessions.events.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the active terminal sessions as a list or grid, with multi-select through an
 * action mode whose callbacks are the ActionMode and ActionMode.Callback overrides below.
 */
public class TerminalsFragment extends Fragment implements Countable, ActionMode.Callback, TerminalsAdapter.ItemListener {

    /**
     * Created in setupRecyclerView during onCreateView; onPause, the click handlers and the
     * action-mode callbacks all use it, so they depend on the view having been created.
     */
    protected TerminalsAdapter adapter;
    /**
     * Handed to the adapter in createAdapter; refreshConnections clears and refills this same list
     * object rather than assigning a new one, then notifies the adapter.
     */
    protected List<TerminalsAdapter.Item> connections = new ArrayList<>();
    protected RecyclerView recyclerView;

    private AppPreferences preferences;
    /**
     * Receives open, start, delete and other session actions; set from outside through
     * setConnectionListener.
     */
    private ConnectionSessionActions actionListener;
    private QuickConnectListener quickConnectListener;

    private ResponsiveGridHelper recyclerHelper = new ResponsiveGridHelper();
    private EmptyHintController emptyState = new EmptyHintController();
    /**
     * Kept so onOptionsItemSelected can change the vertical spacing when the view mode flips,
     * instead of adding a second decoration.
     */
    private GridSpacingDecoration spacingDecoration;

    /**
     * Replaced in onCreate by the mode stored in preferences.
     */
    private ViewMode viewMode = ViewMode.LIST_MODE;
    /**
     * Whether its action mode is active decides if an item click toggles selection or opens the
     * session.
     */
    protected ActionModeController selectionHelper = new ActionModeController();

    /**
     * Run by the close_all_connections menu item.
     */
    private void disconnectAllSessions() {
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    @Override
    public int getCount() {
        return R.string.connections_fragment;
    }

    private void setupQuickConnect(View root) {
        ViewGroup section = root.findViewById(R.id.quick_connect_cli_layout);
        LayoutUtils.applyDefaultTabletLayout(root, section);
    }

    private void setupRecyclerView(View root) {
        recyclerView = root.findViewById(R.id.recycler_view);

        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        // Grid mode uses a separate vertical spacing dimension, the same one onOptionsItemSelected
        // applies when switching to grid.
        if (viewMode == ViewMode.GRID_MODE) {
            verticalSpace = getResources().getDimensionPixelSize(R.dimen.terminal_preview_vertical_space_grid);
        }
        spacingDecoration = new GridSpacingDecoration(horizontalSpace, verticalSpace);
        recyclerView.addItemDecoration(spacingDecoration);

        setupQuickConnect(root);

        // The button and menu belong to the hosting activity and are looked up there; either can
        // be absent, hence the null checks.
        FloatingActionButton fab = getActivity().findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.hide(false);
            fab.setEnabled(true);
        }
        FloatingActionMenu fam = getActivity().findViewById(R.id.floating_action_menu);
        if (fam != null) {
            // Clears any menu buttons already in the shared action menu so none remain on this
            // screen.
            fam.removeAllMenuButtons();
            fam.setIconAnimated(false);
        }

        adapter = createAdapter();
        // Highlight mode is on only in grid mode; refreshConnections applies it again because the
        // mode can change later.
        adapter.setHighlightMode(viewMode == ViewMode.GRID_MODE);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        View quickConnectLayout = root.findViewById(R.id.quick_connect_layout);
        // Tapping the quick-connect area first ends any selection, then passes the CLI layout to
        // the listener when one is set.
        quickConnectLayout.setOnClickListener( view -> {
            if (selectionHelper.isActive()) {
                selectionHelper.finishActionMode();
            }

            if (quickConnectListener != null) {
                quickConnectListener.onQuickConnect(root.findViewById(R.id.quick_connect_cli_layout));
            }
        });
    }

    /**
     * Overridable hook; any replacement adapter must be built on the connections field so
     * refreshConnections updates what it shows.
     */
    protected TerminalsAdapter createAdapter() {
        return new TerminalsAdapter(connections, this);
    }

    /**
     * Appends without clearing, so callers must clear first, as refreshConnections does, or
     * entries would be duplicated.
     */
    protected void loadConnections() {
        for (ActiveConnection connection : getActiveConnections()) {
            connections.add(new TerminalsAdapter.Item(connection));
        }
    }

    /**
     * With three active connections the list ends with three items and the empty hint is told
     * there are items; with none, update receives true and the hint is shown.
     */
    public void refreshConnections() {
        connections.clear();
        loadConnections();
        if (adapter != null) {
            adapter.setHighlightMode(viewMode == ViewMode.GRID_MODE);
            adapter.notifyDataSetChanged();
        }
        boolean isNoItems = connections.size() == 0;
        emptyState.update(isNoItems, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The recycler layout is inflated into content_frame of the root; the empty-state layout
        // is added only when a nonzero layout resource and its container both exist.
        View root = inflater.inflate(R.layout.grid_view_layout, container, false);

        FrameLayout contentFrame = root.findViewById(R.id.content_frame);
        View rootPart = inflater.inflate(R.layout.terminals_recycler_layout, contentFrame);
        ViewGroup emptyView = rootPart.findViewById(R.id.empty_view_container);
        if (getEmptyLayoutRes() != 0 && emptyView != null) {
            View emptyPart = inflater.inflate(getEmptyLayoutRes(), emptyView);
            emptyState.bindView(emptyPart);
            emptyState.setHintResId(R.string.empty_terminals_hint_text);
        }

        // Must run before recyclerHelper.attach, because it is what assigns recyclerView.
        setupRecyclerView(root);
        initEmptyView();

        recyclerHelper.attach(getActivity(), recyclerView);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        preferences = AppSettings.getInstance().getPreferences();
        // The stored integer is used as an index into ViewMode.values(), so it must lie within the
        // enum's range; for example 1 selects the second constant.
        int lastViewMode = preferences.getInt("LastViewMode", getResources().getInteger(R.integer.default_view_mode));
        viewMode = ViewMode.values()[lastViewMode];
    }

    @Override
    public void onDestroyView() {
        recyclerHelper.detach();
        super.onDestroyView();

        // The mode is saved as its ordinal, which is the index read back in onCreate.
        preferences.edit().putInt("LastViewMode", viewMode.ordinal()).apply();
    }

    @Override
    public void onPause() {
        // Unregistering happens before the list is emptied, so no bus event can refill it while
        // the fragment is stopping. This relies on the adapter having been created in onCreateView.
        EventBusProvider.getBus().unregister(this);

        // The emptied list is rebuilt in onResume.
        connections.clear();
        adapter.notifyDataSetChanged();

        super.onPause();
    }

    @Override
    public void onResume() {
        // onPause left the list empty, so it is rebuilt here before the fragment registers for bus
        // events.
        super.onResume();
        refreshConnections();

        EventBusProvider.getBus().register(this);
    }

    @Subscribe
    public void onNewItemEvent(NavigationEvents.NewIdentityEvent event) {
        quickConnectListener.onQuickConnect(null);

        EventBusProvider.getBus().post(new SshNavigationDrawerActivity.HotkeysToastEvent(getString(R.string.hotkey_quickconnect_toast)));
    }

    @Subscribe
    public void onSessionStorageServiceConnected(SessionManager.OnSessionStorageServiceConnectedEvent event) {
        refreshConnections();
    }

    @Subscribe
    public void updateCurrentConnections(ConnectionsChangedEvent event) {
        refreshConnections();
    }

    /**
     * Only flips the field; onOptionsItemSelected updates the icon and spacing and refreshes the
     * list. The default branch sends any other constant to list mode.
     */
    public ViewMode toggleViewMode() {
        switch (viewMode) {
            case LIST_MODE:
                viewMode = ViewMode.GRID_MODE;
                break;
            case GRID_MODE:
                viewMode = ViewMode.LIST_MODE;
                break;
            default:
                viewMode = ViewMode.LIST_MODE;
                break;
        }

        return viewMode;
    }

    public void deleteSelectedConnections() {
        // Positions are read before clearSelection, which would otherwise empty them. For example,
        // selected positions 0 and 2 holding connections with ids 5 and 9 yield the array {5, 9};
        // items without a connection are skipped, so the array can be shorter than the selection.
        List<Integer> indices = adapter.getSelectedItems();

        adapter.clearSelection();

        List<Long> connectionIds = new ArrayList<>();
        for (int i : indices) {
            BaseConnection connection = connections.get(i).connection;
            if (connection != null) {
                connectionIds.add(connection.getId());
            }
        }
        // The boxed ids are copied into a primitive array because delete takes long[].
        long[] ids = new long[connectionIds.size()];
        for (int i = 0; i < connectionIds.size(); i++) {
            ids[i] = connectionIds.get(i);
        }

        actionListener.delete(ids);
    }

    protected List<ActiveConnection> getActiveConnections() {
        return SessionManager.getInstance().getActiveTerminalConnection();
    }

    @Override
    public void onItemClick(int position) {
        if (connections.size() > position) {
            TerminalsAdapter.Item activeConnectionItem = connections.get(position);

            if (selectionHelper.isActive()) {
                selectionHelper.finishActionMode();
            }

            // The long connection id is narrowed to int for SessionManager.
            SessionManager.getInstance().disconnectTerminalSession((int) activeConnectionItem.connection.getId(), true);
        }
    }

    @Override
    public boolean onItemCheck(int index, GroupSelectionListener selectionListener) {
        return onItemLongClick(index, selectionListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.change_view:
                // List mode gets the module icon and grid mode the bulleted-list icon, matching
                // onCreateOptionsMenu, along with the spacing used by setupRecyclerView.
                switch (toggleViewMode()) {
                    case LIST_MODE:
                        item.setIcon(R.drawable.ic_view_module);
                        ThemeHelper.tintMenuItemIcon(item, false);
                        spacingDecoration.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_space_grid));
                        break;
                    case GRID_MODE:
                        item.setIcon(R.drawable.ic_format_list_bulleted);
                        ThemeHelper.tintMenuItemIcon(item, false);
                        spacingDecoration.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.terminal_preview_vertical_space_grid));
                        break;
                }
                // Rebuilding also reapplies the adapter's highlight mode for the new view mode.
                refreshConnections();
                return true;
            case R.id.close_all_connections:
                disconnectAllSessions();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setConnectionListener(ConnectionSessionActions connectionListener) {
        actionListener = connectionListener;
    }

    public void setQuickConnectListener(QuickConnectListener quickConnectListener) {
            this.quickConnectListener = quickConnectListener;
    }

    @Override
    public void onItemClick(int index, GroupSelectionListener selectionListener) {
        if (selectionHelper.isActive()) {
            adapter.setAnimationDuration(300L);
            adapter.toggleSelection(index);

            selectionListener.onSelectionChanged(adapter.isSelected(index), adapter.getAnimationDuration());
            // When the last selected item is toggled off, the action mode is finished; otherwise
            // it is invalidated so onPrepareActionMode recomputes which items are visible.
            if (adapter.getSelectedItemCount() == 0) {
                selectionHelper.getActionMode().finish();
            } else {
                selectionHelper.getActionMode().invalidate();
            }
        } else {
            // Outside selection a click opens the session, but only when a listener is set and the
            // index is in range.
            if (connections.size() > index) {
                TerminalsAdapter.Item activeConnectionItem = connections.get(index);

                if (actionListener != null) {
                    actionListener.openSession(activeConnectionItem.connection, (int) activeConnectionItem.connection.getId());
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem closeAllConnections = menu.findItem(R.id.close_all_connections);
        if (closeAllConnections != null) {
            // Enabled only while SessionManager reports at least one terminal session id.
            List<Integer> connectedSessions = SessionManager.getInstance().getTerminalSessionIds();
            closeAllConnections.setEnabled(connectedSessions.size() > 0);
            ThemeHelper.tintMenuItem(closeAllConnections);
        }
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener selectionListener) {
        // Starting selection toggles the item first, so the action mode begins with one selected
        // item; once the mode is active, the press is handled like a click and toggles. It always
        // reports the press as consumed.
        adapter.setAnimationDuration(300L);

        if (!selectionHelper.isActive()) {
            adapter.toggleSelection(position);

            selectionListener.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            selectionHelper.startActionMode((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, selectionListener);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // prepare menu
        List<Integer> selectedItems = adapter.getSelectedItems();
        // The individual group is shown only for exactly one selection; close_connection starts
        // hidden and is shown when the connection's id is among the connected session ids, and
        // add_to_host only when the connection has no host id.
        if (selectedItems.size() == 1) {
            BaseConnection connection = connections.get(selectedItems.get(0)).connection;
            if (connection != null) {
                menu.setGroupVisible(R.id.menu_group_individual, true);
                menu.findItem(R.id.close_connection).setVisible(false);
                menu.findItem(R.id.add_to_host).setVisible(connection.getHostId() == null);

                List<Integer> connectedSessions = SessionManager.getInstance().getTerminalSessionIds();
                for (Integer id : connectedSessions) {
                    // The Integer is unboxed and compared numerically with the long id.
                    if (id == connection.getId()) {
                        menu.findItem(R.id.close_connection).setVisible(true);
                    }
                }
            }
        } else {
            menu.setGroupVisible(R.id.menu_group_individual, false);
        }

        ThemeHelper.tintMenu(menu, true);
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.terminals_menu, menu);

        MenuItem changeViewItem = menu.findItem(R.id.change_view);

        if (changeViewItem != null && viewMode != null) {
            if (viewMode.equals(ViewMode.LIST_MODE)) {
                changeViewItem.setIcon(R.drawable.ic_view_module);
            } else {
                changeViewItem.setIcon(R.drawable.ic_format_list_bulleted);
            }
        }

        ThemeHelper.tintMenu(menu, false);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return selectionHelper.onActionModeCreated(mode, menu, getContextMenuRes());
    }

    public int getContextMenuRes() {
        return R.menu.connections_contextual_menu;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Integer> selectedItems = adapter.getSelectedItems();
        // Every action except delete uses only the first selected item, while delete uses the
        // whole selection. An unknown item returns false and leaves the mode open; a null
        // connection skips the action but still finishes the mode, and an empty selection does
        // neither.
        if (selectedItems.size() > 0) {
            int index = selectedItems.get(0);
            BaseConnection connection = connections.get(index).connection;

            if (connection != null) {
                switch (item.getItemId()) {
                    case R.id.add_to_host:
                        actionListener.onConnectionDeleted(connection);
                        break;
                    case R.id.close_connection:
                        SessionManager.getInstance().disconnectTerminalSession((int) connection.getId(), true);
                        break;
                    case R.id.connect:
                        actionListener.startSession(connection);
                        break;
                    case R.id.delete:
                        deleteSelectedConnections();
                        break;
                    case R.id.duplicate:
                        actionListener.onConnectionSelected(connection);
                        break;
                    default:
                    {
                        return false;
                    }
                }
            }

            mode.finish();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Selection is cleared after the mode ends so items do not stay marked, and the adapter is
        // notified so they redraw.
        selectionHelper.onActionModeDestroyed();

        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nonzero, so onCreateView always inflates this empty-state layout when its container exists.
     */
    private int getEmptyLayoutRes() {
        return R.layout.terminals_empty_layout;
    }

    private void initEmptyView() {

    }
}
