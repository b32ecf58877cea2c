/*
 * Shows the host and command suggestion list. A loader (HostsLoader under id 33) supplies
 * suggestion and recent entries, which are copied into a CommandHintProvider shared with the
 * SuggestionsAdapter, and the adapter redraws from that provider after each change. When local
 * discovery is enabled, a Bonjour entry keyed "Start Bonjour (DNS-SD) search" is appended to the
 * recent entries. Clicking it starts the loader and a swipe-refresh spinner, and later loads
 * restart NSD discovery. Typing feeds filterSuggestions, which narrows the provider and toggles
 * the empty view. The loading flag decides whether onCreate or onResume triggers the reload.
 */
package com.server.auditor.ssh.client.hostlist;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.EntityMarker;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.hosts.list.GridSpacingDecoration;
import com.server.auditor.ssh.client.suggestions.adapter.SuggestionsAdapter;
import com.server.auditor.ssh.client.nsd.NsdServiceDiscovery2;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.Suggestion;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.ListEntryFactory;
import com.server.auditor.ssh.client.navigation.HostViewModel;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;
import com.server.auditor.ssh.client.utils.ConnectionChecks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SuggestionsFragment extends Fragment
        implements EntityMarker, CommandsPanel, LoaderManager.LoaderCallbacks<HostsLoader.LoadResult> {

    HostViewModel viewModel;
    SuggestionsAdapter adapter;
    TextView emptyTitle;
    private View emptyView;
    MultiSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    /**
     * Attached to the RecyclerView in onCreateView and detached in onDestroyView, so it is bound
     * only while the fragment has a view.
     */
    private ResponsiveGridHelper uiHelper = new ResponsiveGridHelper();
    OnSuggestionListener listener;

    private NsdServiceDiscovery2 bonjourDiscoverer;
    /**
     * Last query passed to filterSuggestions; it starts empty, so no query applies before the
     * first call.
     */
    String query = "";
    /**
     * Null means setFilterEnabled was never called, in which case setupAdapter leaves the
     * provider's own filtering setting untouched.
     */
    private Boolean filterEnabled;

    /**
     * Single data source shared with the adapter: the fragment changes it and then calls
     * notifyDataSetChanged, and the adapter reads positions and tokens from it.
     */
    CommandHintProvider suggestionList = new CommandHintProvider();

    /**
     * Cleared by reloadData. onCreate reloads only when it is true, and onResume only when it is
     * false.
     */
    private boolean loading = false;

    private SuggestionsAdapter.OnItemActionListener createAdapterListener() {
        return new SuggestionItemListener(this);
    }

    /**
     * Must run before bindViews, which hands the adapter to the RecyclerView. The filtering
     * preference applies only if setFilterEnabled was called before the view was created.
     */
    private void setupAdapter() {
        adapter = new SuggestionsAdapter(suggestionList, createAdapterListener());
        if (filterEnabled != null) {
            suggestionList.setFiltering(filterEnabled);
        }
    }

    private void startDiscovery() {
        // initLoader reuses a loader already registered under 33 instead of creating another, so
        // repeated calls do not stack loaders. Results arrive in onLoadFinished.
        getLoaderManager().initLoader(33, null, this);
    }


    /**
     * Marks the Bonjour entry as in progress before restarting discovery. Does nothing when
     * addBonjourItem never created a discoverer.
     */
    private void restartBonjourDiscovery() {
        if (bonjourDiscoverer != null) {
            // Only visible items are searched, so a Bonjour entry hidden by the current filter
            // keeps its old title. Headers are skipped, and the loop stops at the first match.
            for (int i = 0; i < suggestionList.getVisibleItems().size(); i++) {
                Suggestion item = suggestionList.getVisibleItems().get(i);
                if (!item.isHeader() && "Start Bonjour (DNS-SD) search".equals(item.getKey())) {
                    item.setTitle(getString(R.string.discovering_local_hosts));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            // Stopping first ends any search still running before a new one starts with a fresh
            // listener.
            bonjourDiscoverer.stopDiscovery();
            bonjourDiscoverer.discover(new LocalDiscoveryListener(this));
        }
    }

    final void requestPermission() {
        // Uses request code 10; the result handler below checks neither the code nor the grant
        // results.
        ConnectionChecks.requestStoragePermission(this, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any purchase the activity-scoped view model holds is forwarded once and then cleared, so
        // a later permission result cannot deliver it again.
        Suggestion purchase = viewModel.getPurchase();
        if (purchase != null) {
            listener.onSuggestionSelected(purchase);
        }
        viewModel.clearPurchase();

    }


    /**
     * Reloads only while the loading flag is set. onResume covers the opposite case.
     */
    @Override
    public void onCreate() {
        if (isLoading()) {
            reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        uiHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears a spinner left by handleItemClick and stops any NSD search. The reload in
        // onResume leads to onLoadFinished, which restarts discovery when items already exist.
        swipeRefresh.setRefreshing(false);
        if (bonjourDiscoverer != null) {
            bonjourDiscoverer.stopDiscovery();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the loading text in the empty title until a search replaces it.
        emptyTitle.setText(R.string.progressdialog_loading);
        if (!isLoading()) {
            reloadData();
        }
    }

    /**
     * Set by the host to choose which lifecycle callback triggers reloadData; reloadData resets it
     * to false.
     */
    public void setLoading(boolean state) {
        loading = state;
    }

    public void setFilterEnabled(boolean state) {
        filterEnabled = state;
    }

    @Override
    public Loader<HostsLoader.LoadResult> onCreateLoader(int id, Bundle args) {
        return new HostsLoader(getActivity());
    }

    /**
     * Copies both lists so the Bonjour entry is added to a fresh list rather than to the loader's
     * recent list.
     */
    private void updateSuggestions(List<Suggestion> items, List<Suggestion> recentItems) {

        List<Suggestion> hosts = new ArrayList<>();
        hosts.addAll(items);

        List<Suggestion> recentHosts = new ArrayList<>();
        recentHosts.addAll(recentItems);

        // The Bonjour entry goes at the end of the recent section, after the loaded recent hosts.
        addBonjourItem(recentHosts);

        suggestionList.setItems(hosts, recentHosts);
        adapter.notifyDataSetChanged();

    }

    /**
     * Returns false when the click was on the Bonjour entry and was handled here, and true when
     * the caller should treat it as a normal selection. A tap while the spinner is showing only
     * shows a toast, so it does not request the loader again.
     */
    boolean handleItemClick(Suggestion billingPlan) {
        if ("Start Bonjour (DNS-SD) search".equals(billingPlan.getKey())) {
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
                startDiscovery();
            } else {
                Toast.makeText(getActivity(), R.string.discovering_in_process_toast, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        return true;
    }

    private void addBonjourItem(Collection<Suggestion> items) {
        // Skips when discovery is off in settings or the platform is below API 16 (Jelly Bean),
        // the level where Android's NSD API appears.
        if (!AppSettings.getInstance().isLocalDiscoveryEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 16) {

            Suggestion bonjourEntity = ListEntryFactory.create(
                    getString(R.string.discover_local_hosts),
                    R.drawable.ic_circled_wifi_tethering,
                    R.string.utilities,
                    "Start Bonjour (DNS-SD) search"
            );
            items.add(bonjourEntity);
            // A new discoverer replaces the previous reference on every load;
            // restartBonjourDiscovery and onPause act only on the latest one.
            bonjourDiscoverer = new NsdServiceDiscovery2(getActivity());
        }
    }


    protected void reloadData() {
        startDiscovery();
        // Cleared after the loader is requested, so a following onResume reloads while onCreate
        // does not.
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The adapter must already exist. Only the empty view's title stays visible, and it carries
     * the loading and no-results text.
     */
    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.suggestion_recycler_view);
        recyclerView.setAdapter(adapter);

        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);

        recyclerView.addItemDecoration(new GridSpacingDecoration(horizontalSpacing, verticalSpacing));

        v.findViewById(R.id.grid_empty_hint).setVisibility(View.GONE);
        v.findViewById(R.id.grid_empty_image).setVisibility(View.GONE);

        emptyView = v.findViewById(R.id.grid_empty_view);

        emptyTitle = (TextView) v.findViewById(R.id.grid_empty_title);
    }

    private void setupSwipeRefresh(View view) {
        swipeRefresh = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list_view);
        swipeRefresh.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3
        );

        // Same condition addBonjourItem uses to decide whether to add the discovery entry.
        boolean localDiscoveryEnabled = AppSettings.getInstance().isLocalDiscoveryEnabled();
        boolean sdkVersionIsSufficient = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

        swipeRefresh.setEnabled(localDiscoveryEnabled && sdkVersionIsSufficient);

        // Pull-to-refresh stays switched off regardless of the check above.
        swipeRefresh.setEnabled(false);
    }

    @Override
    public int getCount() {
        return 0;
    }

    public interface OnSuggestionListener {

        void onSuggestionSelected(Suggestion item);

        void onSuggestionChosen(Suggestion item);
    }

    public void setListener(SuggestionsFragment.OnSuggestionListener listener) {
        this.listener = listener;
    }


    /**
     * Ignored when the fragment is not added.
     */
    public void filterSuggestions(String query) {
        if (isAdded()) {
            // A non-empty query turns filtering on, but an empty one does not turn it off; it is
            // only passed on to the provider.
            if (!TextUtils.isEmpty(query)) {
                emptyTitle.setText(R.string.empty_text_search);
                suggestionList.setFiltering(true);
            }
            this.query = query;
            suggestionList.updateQuery(query);
            adapter.notifyDataSetChanged();
            // The empty view, with the no-results text set above, shows whenever the filtered list
            // has no visible rows.
            if (suggestionList.getVisibleItems().size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<HostsLoader.LoadResult> loader, HostsLoader.LoadResult data) {
        emptyView.setVisibility(View.GONE);

        // Hides an initial progress view in the activity, when the activity has one, once results
        // arrive.
        if (getActivity() != null && getActivity().findViewById(R.id.quick_connect_initial_progress_view) != null) {
            getActivity().findViewById(R.id.quick_connect_initial_progress_view).setVisibility(View.GONE);
        }

        // Read before updateSuggestions replaces the items. Example: a first load with 0 prior
        // items only notifies the adapter. A later load with 5 prior items and discovery enabled
        // restarts discovery, which also retitles the Bonjour entry.
        int oldItemsCount = suggestionList.getItemCount();
        updateSuggestions(data.getSuggestionItems(), data.getRecentItems());
        if (AppSettings.getInstance().isLocalDiscoveryEnabled() && oldItemsCount > 0) {
            restartBonjourDiscovery();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<HostsLoader.LoadResult> loader) {

    }

    /**
     * Order matters: the view model and adapter are created before bindViews attaches the adapter,
     * and uiHelper attaches only after recyclerView is bound. The view model comes from the
     * activity, so its pending purchase is shared with whatever else uses that activity's
     * HostViewModel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(HostViewModel.class);
        View v = inflater.inflate(R.layout.suggestions_layout, container, false);

        setupAdapter();

        setupSwipeRefresh(v);

        bindViews(v);

        uiHelper.attach(getActivity(), recyclerView);

        return v;
    }

    @Override
    public boolean onOptionSelected(int preCheckType) {
        return false;
    }
}
