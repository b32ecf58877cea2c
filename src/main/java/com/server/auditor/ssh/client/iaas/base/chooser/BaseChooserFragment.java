/*
 * Shows cloud instances as a selectable grid, grouped under provider header rows, and saves the
 * chosen ones into the set group and tags. setInstances, setGroup and setTags fill the fragment's
 * state. onCreateView builds the grid and the adapter, and onResume rebuilds the rows from
 * instances and redraws the import button. Row taps return through the GroupItemCallback methods,
 * which toggle adapter selection by row position and refresh the button. Pressing the button saves
 * the selected instances, sets the activity result message and finishes the activity. The adapter
 * is created in onCreateView, so that must run before any method here that touches the adapter.
 */
package com.server.auditor.ssh.client.iaas.base.chooser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudHost;
import com.server.auditor.ssh.client.iaas.base.CloudInstanceSaver;
import com.server.auditor.ssh.client.layout.EmptyHintController;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.hosts.list.GridSpacingDecoration;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public abstract class BaseChooserFragment<T>  extends Fragment
        implements Countable, GroupItemCallback {
    /**
     * Tags applied to every saved instance; setTags replaces the contents of this list rather than
     * the list itself.
     */
    protected List<TagDBModel> tags = new ArrayList<>();
    /**
     * Target group passed to CloudInstanceSaver on import; stays null until setGroup is called.
     */
    protected GroupDBModel group;
    /**
     * Source instances as given to setInstances; the rows are rebuilt from it only in reloadItems.
     */
    protected List<CloudHost> instances = new ArrayList<>();
    /**
     * Rows shown by the adapter, which holds this same list, so edits here appear after a notify
     * call; selected positions are indexes into it.
     */
    protected List<ChooserAdapter.ChooserItem> items = new ArrayList<>();
    private ChooserAdapter adapter;
    private RecyclerView recyclerView;
    private EmptyHintController emptyStateHelper = new EmptyHintController();
    private ResponsiveGridHelper recyclerViewHelper = new ResponsiveGridHelper();
    private ViewGroup importActionContainer;
    private ViewGroup importActionLayout;
    private Button importButton;
    private String groupLabel;
    private String tagsLabel;
    private int tagCount;


    /**
     * Maps each selected row position back to its CloudHost, saves those hosts, and finishes the
     * activity whether or not anything was saved. The result carries a "message" extra: one
     * instance gives the single-item string, and three give the plural string formatted with 3.
     * With nothing selected, no result is set before finishing.
     */
    private void importSelected() {
        List<CloudHost> itemsToImport = new ArrayList<>();

        // Header rows have no click handlers and selectAvailable skips them, so each selected
        // position holds an instance row.
        for (Integer id : adapter.getSelectedItems()) {
            itemsToImport.add(items.get(id).instance);
        }

        if (!itemsToImport.isEmpty()) {
            CloudInstanceSaver.save(group, tags, itemsToImport);
            String message = (itemsToImport.size() == 1)
                    ? getString(getSingleItemMessageRes())
                    : String.format(getString(getPluralMessageRes()), itemsToImport.size());
            Intent intent = new Intent();
            intent.putExtra("message", message);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

    private void onImportClicked() {
        // Proceeds when there is a selection, or when the list is empty so the screen can still be
        // closed; otherwise it shows a short toast and stays open.
        if (adapter.getSelectedItemCount() > 0 || items.isEmpty()) {
            importSelected();
        } else {
            Toast.makeText(getActivity(), R.string.save_iaas_instances_empty_list, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the import button from scratch on each call. The container is emptied first so
     * repeated calls never stack layouts, and with no selection it stays empty, which hides the
     * button. The label uses English formatting: a count of 1 gives "add 1 instance" and 4 gives
     * "add 4 instances". Nothing happens when the layout has no import container.
     */
    private void updateImportButton() {
        int counter = adapter.getSelectedItemCount();
        if (counter == 0) {
            if (importActionContainer != null) {
                importActionContainer.removeAllViews();
            }
        } else {
            if (importActionContainer != null) {
                LayoutInflater inflater = LayoutInflater.from(importActionContainer.getContext());
                importActionContainer.removeAllViews();
                importActionLayout = (ViewGroup) inflater.inflate(R.layout.aws_add_action_layout, importActionContainer, true);
                importButton = (Button) importActionLayout.findViewById(R.id.import_button);

                importButton.setOnClickListener(view -> {
                    onImportClicked();
                });
                String text;
                if (counter == 1) {
                    text = String.format(Locale.ENGLISH, "add %d instance", counter);
                } else {
                    text = String.format(Locale.ENGLISH, "add %d instances", counter);
                }
                importButton.setText(text);
            }
        }
    }


    /**
     * Selects every instance row. The selection is reset first so that each toggle below turns its
     * row on, and header rows (view type -1) are skipped.
     */
    protected void selectAvailable() {
        adapter.refreshSelection();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == 0)
                adapter.toggleSelection(i);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * String resource for the result message when exactly one instance is imported.
     */
    protected abstract int getSingleItemMessageRes();

    /**
     * Format string resource for two or more imported instances; it receives the count as its
     * single argument.
     */
    protected abstract int getPluralMessageRes();

    // Adds a header row before the first instance of each provider; each provider's instances
    // follow its header, those without a provider come first.
    void reloadItems() {
        // Remembers providers that already have a header, so each provider gets one header.
        HashSet<String> providers = new HashSet<>();
        // Selection is reset before the rows are rebuilt, because the old selected positions would
        // otherwise point at different rows.
        adapter.refreshSelection();
        items.clear();
        // Sorts a copy so instances keeps the caller's order. Null providers sort as empty strings
        // and the sort is stable, so [A:aws, B:none, C:gcp, D:aws] becomes B, header aws, A, D,
        // header gcp, C.
        List<CloudHost> byProvider = new ArrayList<>(instances);
        Collections.sort(byProvider, Comparator.comparing(
                (CloudHost instance) -> instance.getProvider() == null ? "" : instance.getProvider()));
        for (CloudHost instance : byProvider) {
            String provider = instance.getProvider();
            if (!TextUtils.isEmpty(provider) && !providers.contains(provider)) {
                items.add(new ChooserAdapter.ChooserItem(provider));
                providers.add(provider);
            }
            items.add(new ChooserAdapter.ChooserItem(instance));
        }
        adapter.notifyDataSetChanged();
        // Shows the empty-state hint when no rows remain.
        emptyStateHelper.update(items.size() == 0, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the grid shell and places the recycler layout inside its content frame. The
        // empty view is filled only when a layout resource is given and its container exists. The
        // fragment expects an arguments bundle holding the label and tag-count keys read below.
        View rootView = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout rootRecyclerFrame = (FrameLayout) rootView.findViewById(R.id.content_frame);
        View cloudItemsRecyclerFragment = inflater.inflate(R.layout.cloud_items_recycler_fragment,
                rootRecyclerFrame);
        ViewGroup emptyViewContainer = (ViewGroup) cloudItemsRecyclerFragment.findViewById(
                R.id.empty_view_container);
        if (getEmptyLayoutRes() != 0 && emptyViewContainer != null) {
            View emptyViewLayout = inflater.inflate(getEmptyLayoutRes(), emptyViewContainer);
            emptyStateHelper.bindView(emptyViewLayout);
            emptyStateHelper.setHintResId(R.string.no_available_instances);
        }
        setupRecyclerView(rootView);
        groupLabel = getArguments().getString("group_chosen_label");
        tagsLabel = getArguments().getString("tags_chosen_label");
        tagCount = getArguments().getInt("count_of_tags");
        return rootView;
    }

    /**
     * Subclasses in this package can return 0 to skip the empty-state view.
     */
    int getEmptyLayoutRes() {
        return R.layout.cloud_items_empty_layout;
    }

    /**
     * Spacing and padding come from dimension resources. The adapter is built here over the shared
     * items list, so this must run before reloadItems or any selection call.
     */
    void setupRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        int spacing_side = (int) getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int spacing_top = (int) getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing_side, spacing_top));
        int padding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        recyclerView.setPadding(padding, padding, padding, padding);
        adapter = new ChooserAdapter(items, this);
        recyclerViewHelper.attach(getActivity(), recyclerView);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        findImportContainer(rootView);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which adds the select-all menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // Detaches the grid helper from the recycler view that is being torn down.
        recyclerViewHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt on every resume, which also resets the selection, so the button is
        // redrawn to match.
        reloadItems();
        updateImportButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and then reattaching lets the helper set up the grid again for the new
        // configuration on the same recycler view.
        recyclerViewHelper.detach();
        recyclerViewHelper.attach(getActivity(), recyclerView);
    }

    protected void clearSelection() {
        adapter.refreshSelection();
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns a string resource id for the Countable contract, not a number of rows.
        return R.string.cloud_choose_hosts;
    }

    @Override
    public boolean onItemLongClick(int position,
                                   GroupSelectionListener listener) {
        // A long press acts like a tap; returning true consumes the event.
        onItemClick(position, listener);
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(getMenuRes(), menu);
    }

    public int getMenuRes() {
        return R.menu.cloud_host_chooser_menu;
    }

    private void findImportContainer(View rootView) {
        importActionContainer = rootView.findViewById(R.id.import_action_container);
    }

    @Override
    public boolean onItemCheck(int position,
                                GroupSelectionListener listener) {
        // Taps on the check area go through the same toggle path as clicks on the row.
        return onItemLongClick(position, listener);
    }

    @Override
    public void onItemClick(int position,
                            GroupSelectionListener toggleListener) {
        // The duration is set before toggling, so the listener receives 300 ms for the flip.
        adapter.setAnimationDuration(300);
        adapter.toggleSelection(position);
        // isSelected is read after the toggle, so the animation runs forward when the row became
        // selected and in reverse when it was cleared.
        toggleListener.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
        updateImportButton();
    }

    public void setGroup(GroupDBModel group) {
        this.group = group;
    }

    public void setTags(List<TagDBModel> tags) {
        // Copies into the existing list, so the tags field is never replaced.
        this.tags.clear();
        this.tags.addAll(tags);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select_all) {
            // When every instance is already selected, the menu item clears the selection;
            // otherwise it selects all. Header rows are not selectable, so the count is compared
            // with instances rather than items.
            if (instances.size() == adapter.getSelectedItemCount()) {
                clearSelection();
            } else {
                selectAvailable();
            }
            updateImportButton();
            return true;
        }
        return false;
    }

    public void setInstances(List<CloudHost> instances) {
        // Rows are not rebuilt here; the new list appears after the next reloadItems, which
        // onResume calls.
        this.instances.clear();
        this.instances.addAll(instances);
    }
}
