/*
 * Runs the chosen port-knocking script against each selected host and shows live progress for
 * each. onCreateView builds the grid, the bottom panel and the action bar title. onViewCreated
 * loads hosts from the database and starts one TerminalConnectionManager.portKnocking run per
 * host, each reporting into its HostItem through a PortKnockingCallback. refreshStatus recounts
 * finished hosts into the summary and, once every host has finished, switches the panel to the
 * Done button. Cancel all, a tap on a running row and destroying the view all cancel the Jobs of
 * rows still in progress.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.hosts.list.GridSpacingDecoration;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PortKnockingProgressFragment extends Fragment implements Countable, GroupItemCallback {
    /**
     * Package-visible so PortKnockingCallback can call notifyDataSetChanged on it.
     */
    HostsAdapter adapter;
    private List<Long> hostIds;
    private PortKnockingItem knockingItem;
    private View doneButton;
    private TextView summaryText;

    /**
     * The same list instance is handed to HostsAdapter, so loadEntries clears and refills it in
     * place instead of replacing it.
     */
    private List<HostsAdapter.HostItem> entries = new ArrayList<>();
    private ViewSwitcher buttonSwitcher;
    private RecyclerView recyclerView;

    private ResponsiveGridHelper knockingManager = new ResponsiveGridHelper();
    private boolean initialized = false;

    /**
     * The fields are set directly on the new instance, and onCreateView and onViewCreated read
     * them, so both must be set before the fragment is shown.
     */
    public static PortKnockingProgressFragment newInstance(List<Long> hostIds, PortKnockingItem knockingItem) {
        PortKnockingProgressFragment pkpf = new PortKnockingProgressFragment();
        pkpf.hostIds = hostIds;
        pkpf.knockingItem = knockingItem;
        return pkpf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void onDestroyView() {
        // Leaving the view cancels every run still marked as in progress.
        knockingManager.detach();
        for (HostsAdapter.HostItem host : entries) {
            if (host.isInProgress()) {
                host.getJob().cancel(null);
            }
        }
        super.onDestroyView();
    }

    protected void configureFloatingButtons() {
        FloatingActionMenu floatingActionMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.setIconAnimated(false);
        }

        FloatingActionButton actionButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (actionButton != null) {
            actionButton.setImageResource(R.drawable.fab_add);
            actionButton.hide(false);
            actionButton.setEnabled(true);
        }
    }

    public void loadEntries() {
        HostsDBAdapter adapter = AdapterRegistry.getInstance().getHostsDbAdapter();
        entries.clear();
        for (Long id : hostIds) {
            // Ids with no host in the database are dropped, so entries can be shorter than
            // hostIds.
            Host host = adapter.getApplicationModel(id);
            if (host != null) {
                entries.add(new HostsAdapter.HostItem(host));
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    private void setupPanel(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot true, so the returned view is the panel container itself, and
        // the ids are looked up inside it.
        View view = inflater.inflate(R.layout.snippet_processing_action_panel, container, true);
        summaryText = (TextView) view.findViewById(R.id.snippet_summary_status);
        buttonSwitcher = (ViewSwitcher) view.findViewById(R.id.buttons_switcher);
        Button cancel = (Button) view.findViewById(R.id.cancel_snippet_execution);
        cancel.setText(R.string.port_knocking_cancel_all);
        cancel.setOnClickListener(v -> onCancelClicked(v));
        doneButton = view.findViewById(R.id.done_snippet_execution);
        doneButton.setOnClickListener(v -> onDoneClicked(v));
    }

    private void onCancelClicked(View v) {
        for (HostsAdapter.HostItem host : entries) {
            // Rows are marked failed before their jobs are cancelled, so the following
            // refreshStatus counts them as completed with errors.
            if (host.isInProgress()) {
                host.setSucceeded(false);
                host.setInProgress(false);
                host.getJob().cancel(null);
            }
        }
        adapter.notifyDataSetChanged();
        refreshStatus();
    }

    private void onDoneClicked(View v) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void setupRecycler(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        int spanHorizontal = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int spanVertical = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        GridSpacingDecoration decorator = new GridSpacingDecoration(spanHorizontal, spanVertical);
        recyclerView.addItemDecoration(decorator);
        adapter = new HostsAdapter(entries, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.grid_view_layout, container, false);
        // The second layout is attached inside root's content_frame, so the recycler lookup on
        // root below also finds views from it.
        View subroot = inflater.inflate(R.layout.swipable_recycler_fragment_with_action_panel, (FrameLayout) root.findViewById(R.id.content_frame));

        setupRecycler(root);
        configureFloatingButtons();
        ViewGroup panel = (ViewGroup) subroot.findViewById(R.id.terminals_container_bottom_panel);
        setupPanel(inflater, panel);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(String.format(Locale.getDefault(), "Running '%s'", knockingItem.getTitle()));
        }
        // Paired with detach in onDestroyView.
        knockingManager.attach(getActivity(), recyclerView);
        return root;
    }

    /**
     * Completed includes failed hosts. For example, hosts 5, completed 3 and errors 2 give "3 of 5
     * completed, 2 errors"; 1 error drops the plural "s", and 0 errors drops the whole suffix.
     */
    private void updateSummary(int hosts, int completed, int errors) {
        StringBuilder builder = new StringBuilder();
        builder.append(completed);
        builder.append(" of ");
        builder.append(hosts);
        builder.append(" completed");
        if (errors > 0) {
            builder.append(", ");
            builder.append(errors);
            builder.append(" error");
            if (errors > 1) {
                builder.append("s");
            }
        }
        summaryText.setText(builder.toString());
    }

    final void refreshStatus() {
        // Posted to the recycler, so counting and view updates run later on the main thread,
        // whichever thread the knock callback came from.
        recyclerView.post(() -> {
            int errors = 0;
            int completed = 0;
            // A host counts as completed once it is no longer in progress, whether it failed or
            // not. Errors are the completed hosts that did not succeed. For example, 4 entries
            // with one running and one failed give completed 3 and errors 1.
            for (HostsAdapter.HostItem host : entries) {
                if (host.isInProgress())
                    continue;
                completed++;
                if (!host.isSucceeded()) {
                    errors++;
                }
            }

            updateSummary(entries.size(), completed, errors);
            // This is also true when entries is empty. The switcher flips only when Done is the
            // next view, so repeated calls do not flip it back to Cancel.
            if (entries.size() == completed) {
                if (buttonSwitcher.getNextView().equals(doneButton)) {
                    buttonSwitcher.showNext();
                }
                String count = "" + (completed - errors);
                updateActionBarTitle();
            }
        });
    }

    private void updateActionBarTitle() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(String.format(Locale.getDefault(), "'%s' completed", knockingItem.getTitle()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every menu item added so far, leaving this screen with no options menu.
        menu.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Entries must be loaded before the loop; each run gets its own callback tied to its own
        // entry.
        loadEntries();

        for (HostsAdapter.HostItem entry : entries) {
            Host h = entry.host;
            ActiveSessions.getInstance().trackConnection(h, "PortKnocking");

            TerminalConnectionManager.portKnocking(h, knockingItem.getScript(), new PortKnockingCallback(this, entry));
        }
        // The summary starts at "0 of n completed" and changes only when a callback calls
        // refreshStatus.
        updateSummary(entries.size(), 0, 0);
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener listener) {
        HostsAdapter.HostItem entry = entries.get(position);
        // Tapping a running row cancels it and marks it failed. Tapping a succeeded row opens a
        // terminal session to its host. Tapping a failed row does nothing.
        if (entry.isInProgress()) {
            entry.setInProgress(false);
            entry.setSucceeded(false);
            entry.getJob().cancel(null);
            adapter.notifyDataSetChanged();
            refreshStatus();
        } else if (entry.isSucceeded()) {
            TerminalConnectionManager.startTerminalSession(getActivity(), entry.host);
        }
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener listener) {
        // Long press and check are both refused, so rows on this screen never enter a selection.
        return false;
    }

    @Override
    public boolean onItemCheck(int position, GroupSelectionListener listener) {
        return false;
    }
}
