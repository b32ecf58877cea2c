/*
 * Shows connection history as a grid and lets the user open, convert or delete entries.
 * UsedHostsLoader (loader id 0) supplies the hosts, and onLoadFinished turns them into Items,
 * inserting a date header whenever the relative date changes. When sync is enabled and the device
 * is online, a history sync starts. Its results come back as a HistoryUpdatedEvent that sets
 * hasMore and reloads. Start and stop refreshing events drive the spinner, and the bus is
 * subscribed only between onStart and onStop. Paging runs through HistoryScrollListener, which
 * reads hasMore, historyAdapter and recyclerView from this fragment.
 */
package com.server.auditor.ssh.client.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.layout.EmptyHintController;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.hosts.list.GridSpacingDecoration;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SnackbarUtils;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class HistoryFragment extends Fragment implements Countable,
        ActionMode.Callback, GroupItemCallback, LoaderManager.LoaderCallbacks<List<UsedHost>> {

    private ActionModeController actionModeHelper;
    /**
     * Shared with historyAdapter. It is cleared and refilled in place and never replaced, so the
     * adapter keeps seeing it.
     */
    private List<HistoryAdapter.Item> items = new ArrayList<>();
    private ResponsiveGridHelper layoutHelper;
    HistoryAdapter historyAdapter;
    RecyclerView recyclerView;
    private MultiSwipeRefreshLayout refreshLayout;
    /**
     * Set from each HistoryUpdatedEvent. While it is false, HistoryScrollListener requests no
     * further pages.
     */
    boolean hasMore = false;
    private EmptyHintController emptyViewHelper;
    private HostConnectionActions connectionActions;
    private EndlessScrollListener scrollListener;

    public HistoryFragment() {
        actionModeHelper = new ActionModeController();
        layoutHelper = new ResponsiveGridHelper();
        emptyViewHelper = new EmptyHintController();
    }

    /**
     * With sync enabled and no connection, a snackbar is shown instead of the dialog. On
     * confirmation without sync, only the local history adapter is cleared. With sync,
     * connectivity is checked again, then both local items and the synced history are deleted.
     */
    private void showClearAllDialog() {
        ConnectionCheckKt.checkConnection(getActivity(), connected -> {
            if (AppSettings.getInstance().isSyncEnabled() && !connected) {
                showErrorSnackbar();

                return null;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialogFactory dialogFactory = new AlertDialogFactory(builder);
            DialogInterface.OnClickListener globalDialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (!AppSettings.getInstance().isSyncEnabled()) {
                            AdapterRegistry.getInstance().getHistoryApiAdapter().deleteAllItems();
                        } else {
                            ConnectionCheckKt.checkConnection(getActivity(), connected -> {
                                if (connected) {
                                    AdapterRegistry.getInstance().getHistoryApiAdapter().deleteAllItems();
                                    AdapterRegistry.getInstance().getSyncServiceHelper().deleteAllHistory();
                                } else {
                                    showErrorSnackbar();
                                }

                                return null;
                            });
                        }

                        // Posted on confirmation in both branches, with hasMore false. It reaches
                        // onHistoryUpdated, which reloads the list.
                        EventBusProvider.getBus().post(new HistoryUpdatedEvent());
                    }

                    // One listener serves both buttons, so either one closes the dialog.
                    dialog.cancel();
                    dialog.dismiss();
                }
            };

            dialogFactory.clearRecentDialog().setPositiveButton(R.string.ok, globalDialogClickListener)
                    .setNegativeButton(R.string.cancel, globalDialogClickListener).create().show();
            return null;
        });
    }

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return this::refreshHistory;
    }

    /**
     * Reuses the listener while it exists. onStop nulls it, so after a restart a new listener with
     * fresh counters is built.
     */
    private void attachScrollListener() {
        if (scrollListener == null) {
            scrollListener = new HistoryScrollListener(this, layoutHelper.getLayoutManager());
        }
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void showErrorSnackbar() {
        final View view = getView();
        if (view != null) {
            Snackbar snackbar = SnackbarUtils.make(getActivity(),
                    view,
                    R.string.history_snackbar_message,
                    Snackbar.LENGTH_LONG);
            // The action always reopens the clear-all dialog, even when the snackbar came from
            // deleteSelected.
            snackbar.setAction(R.string.history_snackbar_action, view1 -> showClearAllDialog());
            snackbar.show();
        }
    }

    /**
     * Only while more pages exist, this clears the scroll listener's loading flag so that a later
     * scroll near the end can request the next page.
     */
    private void stopScrollLoading() {
        if (hasMore) {
            EndlessScrollListener listener = scrollListener;
            if (listener != null) {
                listener.stopLoading();
            }
        }
    }

    /**
     * The start event turns on the spinner before the sync begins. The stop event comes later from
     * onHistoryUpdated.
     */
    private void refreshHistory() {
        EventBusProvider.getBus().post(new StartRefreshingEvent());
        AdapterRegistry.getInstance().getSyncServiceHelper().startHistorySync(null, null);
    }

    /**
     * initLoader(0) reuses an existing loader with id 0, and forceLoad makes it reload regardless.
     * Pull-to-refresh is enabled, and a sync started, only when sync is enabled and the device is
     * online.
     */
    private void loadHistory() {
        final Loader<List<UsedHost>> loader = getLoaderManager().initLoader(0,
                null, this);
        loader.forceLoad();

        ConnectionCheckKt.checkConnection(getActivity(), connected -> {
            if (AppSettings.getInstance().isSyncEnabled() && connected) {
                refreshLayout.setEnabled(true);
                refreshHistory();
            } else {
                refreshLayout.setEnabled(false);
            }

            return null;
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Every change of the sync-in-progress state reloads the history. The observer is bound to
        // this fragment's lifecycle.
        AppSettings.getInstance().getSyncInProgressState().observe(this, syncable -> loadHistory());
    }

    @Override
    public void onDestroyView() {
        layoutHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the Subscribe methods run only
        // while the fragment is started.
        EventBusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Dropping the listener here lets attachScrollListener create a fresh one next time.
        recyclerView.clearOnScrollListeners();
        scrollListener = null;

        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public Loader<List<UsedHost>> onCreateLoader(int id, Bundle args) {
        return new UsedHostsLoader(getActivity());
    }

    /**
     * View.post moves the work onto the main thread. isAdded guards against the fragment detaching
     * before the posted block runs. hasMore is set before the reload, so paging sees the new
     * value.
     */
    @Subscribe
    public void onHistoryUpdated(HistoryUpdatedEvent event) {
        if (recyclerView != null) {
            recyclerView.post(() -> {
                if (!isAdded()) return;

                hasMore = event.getHasMore();

                Loader<List<UsedHost>> loader = getLoaderManager().initLoader(0,
                        null, this);
                loader.forceLoad();

                EventBusProvider.getBus().post(new StopRefreshingEvent());
            });
        }
    }

    @Subscribe
    public void startRefreshing(StartRefreshingEvent event) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Subscribe
    public void stopRefreshing(StopRefreshingEvent event) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public static class StartRefreshingEvent {
    }

    public static class StopRefreshingEvent {

    }

    /**
     * Only positions below items.size() are used, so the loading footer's position is skipped.
     * Each selected position yields its host's local id, which is copied into a long array for
     * connectionActions.
     */
    public void deleteSelected() {
        List<Integer> selectedPositions = historyAdapter.getSelectedItems();
        List<Long> ids = new ArrayList<>();
        if (selectedPositions != null) {
            int itemsCount = items.size();
            for (int position : selectedPositions) {
                if (position < itemsCount) {
                    ids.add(items.get(position).host.getId());
                }
            }
        }

        final long[] arr = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            arr[i] = ids.get(i);
        }

        // With sync enabled and offline, nothing is deleted and the snackbar is shown. Otherwise,
        // after deletion, the stored history count becomes the number of history items not marked
        // deleted.
        ConnectionCheckKt.checkConnection(getActivity(), connected -> {
            if (AppSettings.getInstance().isSyncEnabled() && !connected) {
                showErrorSnackbar();

                return null;
            }

            connectionActions.delete(arr);
            AppSettings.getInstance().setHistoryCount(AdapterRegistry
                    .getInstance()
                    .getHistoryApiAdapter()
                    .getItemListWhichNotDeleted()
                    .size());

            return null;
        });
    }

    /**
     * The hint shows only when there are no items and no refresh is running, so an empty list
     * during a sync shows no hint.
     */
    public void updateEmptyView() {
        emptyViewHelper.update((items == null
                || items.size() == 0)
                && !refreshLayout.isRefreshing(), null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hidden when items is empty. After any non-empty load, items holds at least one header
        // and one entry.
        if (menu.findItem(R.id.clear_all_connections) != null) {
            menu.findItem(R.id.clear_all_connections).setVisible(items.size() > 0);
        }
    }

    /**
     * The floating button is hidden and the floating menu emptied, because this screen adds
     * nothing. The adapter is built over the shared items list.
     */
    private void setupViews(View viewRoot) {
        recyclerView = (RecyclerView) viewRoot.findViewById(R.id.recycler_view);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);

        recyclerView.addItemDecoration(new GridSpacingDecoration(horizontalSpace, verticalSpace));

        FloatingActionButton fab = (FloatingActionButton) getActivity()
                .findViewById(R.id.floating_action_button);

        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.hide(false);
            fab.setEnabled(true);
        }

        FloatingActionMenu fMenu = (FloatingActionMenu) getActivity()
                .findViewById(R.id.floating_action_menu);

        if (fMenu != null) {
            fMenu.removeAllMenuButtons();
            fMenu.setIconAnimated(false);
        }
        historyAdapter = new HistoryAdapter(items, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(historyAdapter);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The title shows the count, as in "3 selected". The individual-item group is visible only
        // when exactly one row is selected.
        List<Integer> selectedItems = historyAdapter.getSelectedItems();
        mode.setTitle(Integer.toString(selectedItems.size()) + " selected");
        menu.setGroupVisible(R.id.menu_group_individual, selectedItems.size() == 1);
        if (selectedItems.size() == 1) {
            menu.setGroupVisible(R.id.menu_group_individual, true);
        } else {
            menu.setGroupVisible(R.id.menu_group_individual, false);
        }
        ThemeHelper.tintMenu(menu, true);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.grid_view_layout,
                container,
                false);

        FrameLayout contentContainer = (FrameLayout) viewRoot
                .findViewById(R.id.content_frame);

        View content = inflater.inflate(R.layout.history_swipable_recycler_fragment,
                contentContainer);

        ViewGroup emptyContainer = (ViewGroup) content.findViewById(R.id.empty_view_container);
        //Inflate empty view
        int emptyLayoutId = getEmptyLayoutRes();
        // The empty hint is bound only when a layout id exists and the container is found.
        // Otherwise emptyViewHelper stays unbound.
        if (emptyLayoutId != 0 && emptyContainer != null) {
            View emptyView = inflater.inflate(emptyLayoutId, emptyContainer);
            emptyViewHelper.bindView(emptyView);
            emptyViewHelper.setHintResId(R.string.empty_hint_history);
        }

        setupViews(viewRoot);
        refreshLayout = (MultiSwipeRefreshLayout) viewRoot.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        // Pull-to-refresh is tied to the RecyclerView's scroll position.
        refreshLayout.setSwipeableChildren(R.id.recycler_view);

        refreshLayout.setOnRefreshListener(createRefreshListener());

        // Set before attach, so the scroll listener is attached through this callback when the
        // helper reports its grid layout manager.
        layoutHelper.setGridListener(layoutManager -> attachScrollListener());

        layoutHelper.attach(getActivity(), recyclerView);
        return viewRoot;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.clear_all_connections: {

                showClearAllDialog();

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Outside action mode, this toggles the row, reports the change with the 300 delay and starts
     * action mode. Inside action mode, it behaves like a click and toggles the row. A long click
     * routes here too.
     */
    @Override
    public boolean onItemCheck(int position, GroupSelectionListener groupSelectionListener) {
        historyAdapter.setDelay(300L);
        if (!actionModeHelper.isActive()) {
            historyAdapter.toggleSelection(position);
            groupSelectionListener.onSelectionChanged(historyAdapter.isSelected(position),
                    historyAdapter.getDelay());
            actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, groupSelectionListener);
        }
        return true;
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener groupSelectionListener) {
        return onItemCheck(position, groupSelectionListener);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return actionModeHelper.onActionModeCreated(actionMode, menu, getContextualMenuRes());
    }

    /**
     * An empty selection scrolls to the top and leaves action mode open. Connect and add-to-host
     * use only the first selected row's host, while delete covers every selected row. Any handled
     * item ends action mode.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        List<Integer> selectedItems = historyAdapter.getSelectedItems();
        if (selectedItems.size() == 0) {
            recyclerView.smoothScrollToPosition(0);
            return false;
        }

        final UsedHost selectedHost = items.get(selectedItems.get(0)).host;
        switch (menuItem.getItemId()) {
            case R.id.connect:
                connectionActions.startSession(selectedHost);
                break;
            case R.id.add_to_host:
                connectionActions.connect(selectedHost);
                break;
            case R.id.delete:
                deleteSelected();
                break;
            default:
                return false;
        }

        actionMode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        actionModeHelper.finishActionMode();
        // Selection state left after the mode ends goes through refreshSelection, and all rows are
        // redrawn.
        if (historyAdapter.getSelectedItemCount() > 0) {
            historyAdapter.refreshSelection();
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Whatever the menu held is replaced with the history menu.
        menu.clear();
        inflater.inflate(R.menu.history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns a string resource id, the history title, not a number of items.
     */
    @Override
    public int getCount() {
        return R.string.history_title;
    }

    private int getEmptyLayoutRes() {
        return R.layout.history_empty_layout;
    }

    public void setCallback(HostConnectionActions callback) {
        this.connectionActions = callback;
    }

    public int getContextualMenuRes() {
        return R.menu.history_contextual_menu;
    }

    /**
     * In action mode, this toggles the row. It finishes the mode once nothing is selected, or
     * invalidates the mode so onPrepareActionMode updates the title and groups. Outside action
     * mode, it passes the row's host and local id to updateHost.
     */
    @Override
    public void onItemClick(int position, GroupSelectionListener groupSelectionListener) {
        if (actionModeHelper.isActive()) {
            historyAdapter.setDelay(300L);
            historyAdapter.toggleSelection(position);
            groupSelectionListener.onSelectionChanged(historyAdapter.isSelected(position),
                    historyAdapter.getDelay());
            int count = historyAdapter.getSelectedItemCount();
            if (count == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        } else {
            HistoryAdapter.Item item = items.get(position);
            // getViewType returns only 1, -1 or -2, so only the null check on connectionActions
            // filters here.
            if (connectionActions != null
                    && item.getViewType() != 0) {
                connectionActions.updateHost(item.host, item.host.getId());
            }
        }
    }

    /**
     * Clearing loading removes the footer row. For example, hosts dated Today, Today, Yesterday
     * become [Today, A, B, Yesterday, C]. Headers group only adjacent hosts, so a header text
     * repeats if the data is not ordered by date.
     */
    @Override
    public void onLoadFinished(Loader<List<UsedHost>> loader, List<UsedHost> data) {
        historyAdapter.setLoading(false);
        stopScrollLoading();
        items.clear();
        String lastHeader = null;
        for (UsedHost datum : data) {
            if (lastHeader == null) {
                lastHeader = getDateHeader(datum);
                items.add(new HistoryAdapter.Item(lastHeader));
            } else {
                String currentHeader = getDateHeader(datum);
                if (!lastHeader.equals(currentHeader)) {
                    items.add(new HistoryAdapter.Item(currentHeader));
                    lastHeader = currentHeader;
                }
            }
            items.add(new HistoryAdapter.Item(datum));
        }
        historyAdapter.notifyDataSetChanged();
        updateEmptyView();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Counts hosts only, not the headers added above.
        AppSettings.getInstance().setHistoryCount(data.size());
    }

    @Override
    public void onLoaderReset(Loader<List<UsedHost>> loader) {
        // Empties the shared list without notifying the adapter.
        items.clear();
    }

    /**
     * Relative-time text for the host's creation time. The header changes exactly when this string
     * changes.
     */
    private String getDateHeader(UsedHost host) {
        return DateTimeUtils.getRelativeTime(DateTimeUtils.parseDateTime(host.getCreatedAt())
                .getTime()).toString();
    }
}
