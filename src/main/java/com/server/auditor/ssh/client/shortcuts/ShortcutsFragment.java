/*
 * Screen listing the user's shortcut key groups from the shortcuts database in a RecyclerView,
 * with drag reordering, deletion with undo and a restore-defaults menu action. reloadItems
 * rebuilds the shared items list from the database and hands it to the adapter, after which
 * callers redraw with notifyDataSetChanged. Each group carries a double order value: PositionSaver
 * persists it after a drop, or renumbers all groups when neighbours share a value, and undo
 * computes a fresh value between neighbours before re-adding the row. The fragment posts
 * FlagHolder(false) when its view is built and FlagHolder(true) when it is destroyed.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.layout.base.BaseFragmentWithBg;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyGroup;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.events.ShortcutsOpenedEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ShortcutsFragment extends BaseFragmentWithBg {

    private RecyclerView recyclerView;
    ItemTouchHelper itemTouchHelper;
    private ShortcutGroupsAdapter adapter;
    private ShortcutsTrainDBAdapter dbAdapter;
    /**
     * Same list instance the adapter receives via setGroups; reloadItems clears and refills it,
     * and deleteItem and UndoListener edit it by position, so indices here must match adapter
     * positions.
     */
    private List<KeyGroup> items = new ArrayList<>();
    private TextView emptyText;
    /**
     * One snackbar and one UndoListener are shared by all deletions made while the snackbar is
     * shown, so a single Undo tap restores all of them.
     */
    private Snackbar undoSnackbar;
    private UndoListener undoListener;

    private RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    private PositionCallback createSwapCallback() {
        return new FragmentPositionListener(this);
    }

    private DragStartCallback createRemoveCallback() {
        return new FragmentDragListener(this);
    }

    final void showAddButton() {
        FloatingActionButton fab = getFloatingActionButton();
        if (fab != null) {
            fab.hide(true);
        }
    }

    private void reloadAndScrollToTop() {
        reloadItems();
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    final void openGroupPicker() {
        // On tablets the picker is a floating dialog; otherwise it is added over the drawer layout
        // as a fragment on the back stack, so Back closes it.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment dialog = new CreateShortcutsDialogFragment();
        if (getResources().getBoolean(R.bool.isTablet)) {
            dialog.show(fragmentManager, "default");
        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(R.id.drawer_layout, dialog);
            ft.addToBackStack((String) null);
            ft.commit();
        }
    }

    private void hideAddButton() {
        FloatingActionButton fab = getFloatingActionButton();
        if (fab != null) {
            fab.show(true);
        }
    }

    private void reloadItems() {

        // Rebuilds items with one KeyGroup per database row and toggles the empty-state text; it
        // does not notify the adapter, so callers follow it with notifyDataSetChanged.
        final List<ShortcutsTrainDBModel> dbModels = dbAdapter.getItemList(null);
        items.clear();

        for (int i = 0; i < dbModels.size(); i++) {
            final ShortcutsTrainDBModel dbModel = dbModels.get(i);
            final KeyGroup group = new KeyGroup(dbModel);
            items.add(group);
        }

        adapter.setGroups(items);

        if (items.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusProvider.getBus().post(new FlagHolder(true));
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null && adapter != null) {
            // Replaces the layout manager and redraws; the null checks cover a change arriving
            // before onCreateView has built the view.
            recyclerView.setLayoutManager(createLayoutManager());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setupFloatingActions() {
        super.setupFloatingActions();
        FloatingActionButton fab = getFloatingActionButton();
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.setEnabled(true);
            fab.show(false);
            fab.setOnClickListener(new FragmentClickListener(this));
        }
    }

    public void restoreDefaults() {
        // The adapter is emptied and redrawn before ShortcutsDefaults.loadDefaults runs, then the
        // list is rebuilt from the database and scrolled to the top.
        adapter.setGroups(new ArrayList<>());
        adapter.notifyDataSetChanged();
        ShortcutsDefaults.loadDefaults(false);
        reloadItems();
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    private void setupPromoImage(View root) {
        final SimpleDraweeView previewImageView =
                (SimpleDraweeView) root.findViewById(R.id.shortcut_promo_image_view);
        // Pro mode picks the premium keyboard preview image; otherwise the free one is shown.
        if (AppSettings.getInstance().isProMode()) {
            previewImageView.setActualImageResource(R.drawable.premium_keyboard_preview);
        } else {
            previewImageView.setActualImageResource(R.drawable.free_keyboard_preview);
        }
    }

    void deleteItem(int position) {
        // The item is read from the adapter before it is removed from items by the same index, so
        // the two must be in step.
        KeyGroup item = (KeyGroup) adapter.getItem(position);
        items.remove(position);
        adapter.setGroups(items);
        adapter.notifyDataSetChanged();
        // Only groups with a positive local id are deleted from the database; the group is pushed
        // for undo either way.
        if (item.getLocalId() > 0) {
            dbAdapter.removeItemByLocalId(item.getLocalId());
        }
        if (undoSnackbar != null && undoSnackbar.isShown()) {
            if (undoSnackbar.isShown()) {
                // The count adds one because this deletion is pushed only after the text is set;
                // with two already stacked, the title starts with "3 " followed by the
                // deleted-groups string.
                final String title = (undoListener.size() + 1) + " " + getString(R.string.shortcut_groups_deleted);
                undoSnackbar.setText(title);
            }
        } else {
            // A new snackbar starts a new UndoListener, so deletions stacked under an earlier,
            // dismissed snackbar can no longer be undone.
            undoListener = new UndoListener();
            undoSnackbar = SnackbarUtils.make(getActivity(), recyclerView, R.string.shortcuts_group_deleted_snackbar, Snackbar.LENGTH_LONG);
            undoSnackbar.setAction(R.string.undo, undoListener);
            undoSnackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.accent));
        }
        undoListener.push(new DeletedItem(position, item));
        undoSnackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.restore_default) {
            String title = getString(R.string.shortcuts_restore_default_title);
            // The title is wrapped in a black ForegroundColorSpan so it is drawn black whatever
            // the dialog theme.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(spannableStringBuilder)
                    .setMessage(getString(R.string.shortcuts_restore_default_message))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(getString(R.string.shortcuts_restore_button), new RestoreDefaultsClickListener(this));
            final AlertDialog dialog = builder.create();
            // Button colours are set in the show listener because getButton returns the buttons
            // only once the dialog has been shown.
            dialog.setOnShowListener(dialogInterface -> {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            });
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusProvider.getBus().post(new ShortcutsOpenedEvent());
        // The adapter is built here, before any view exists, with the two fragment listeners from
        // createRemoveCallback and createSwapCallback, and it shares the items list.
        adapter = new ShortcutGroupsAdapter(createRemoveCallback(), createSwapCallback());
        adapter.setGroups(items);
        dbAdapter = AdapterRegistry.getInstance().getShortcutsTrainDbAdapter();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.shortcuts_fragment, container, false);
        root = wrapInLayoutWithMargin(root, R.layout.base_fragment_with_bg, R.dimen.layout_util_no_top_margin);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.shortcuts_title);
        }
        setupPromoImage(root);
        recyclerView = (RecyclerView) root.findViewById(R.id.shortcuts_recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());
        emptyText = (TextView) root.findViewById(R.id.empty_text);
        emptyText.setVisibility(View.GONE);
        // The adapter also serves as the drag callback's move target, and a new PositionSaver
        // persists the order after each drop.
        ItemTouchHelper.Callback callback = new ShortcutsDragCallback(adapter, new PositionSaver());
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The view model is scoped to the activity, so whatever in the activity updates
        // getShortcutsEmpty triggers a reload here; the emitted value itself is ignored.
        ShortcutsViewModel model = ViewModelProviders.of(getActivity()).get(ShortcutsViewModel.class);
        model.getShortcutsEmpty().observe(this, (e) -> {
            reloadItems();
            adapter.notifyDataSetChanged();
        });
        EventBusProvider.getBus().post(new FlagHolder(false));
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shortcuts_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == 0) {
            reloadAndScrollToTop();
        }
    }

    /**
     * Persists group order after a drag ends; ShortcutsDragCallback.clearView calls it with the
     * dropped row's adapter position.
     */
    class PositionSaver {

        /**
         * Renumbers every group to its index times 100, so four groups get 0, 100, 200 and 300,
         * and writes each to the database by local id. It then logs a non-fatal Crashlytics report
         * with the group count and the time taken.
         */
        private void repairCollisions() {
            List<KeyGroup> groups = adapter.getGroups();
            long start = System.currentTimeMillis();
            for (int i = 0; i < groups.size(); i++) {
                final KeyGroup group = groups.get(i);
                group.setOrder(i * 100.0);
                final ShortcutsTrainDBModel dbModel = new ShortcutsTrainDBModel(group.getKeys(), group.getOrder());
                final ContentValues contentValues = dbModel.toContentValues();
                dbAdapter.editByLocalId(group.getLocalId(), contentValues);
            }
            long finish = System.currentTimeMillis();
            long repairTime = finish - start;

            Crashlytics.setInt("Count_of_groups", groups.size());
            Crashlytics.setLong("Repair_time", repairTime);
            final RuntimeException runtimeException = new RuntimeException("Non fatal, shortcuts groups sorting collision was repaired");
            Crashlytics.logException(runtimeException);
        }

        void savePosition(int position) {
            // Normally only the dropped group's current order is written; if any neighbours share
            // an order, all groups are renumbered instead so the saved order stays unambiguous.
            if (!hasDuplicatePositions()) {
                final KeyGroup group = (KeyGroup) adapter.getGroups().get(position);
                final ShortcutsTrainDBModel dbModel = new ShortcutsTrainDBModel(group.getKeys(), group.getOrder());
                final ContentValues contentValues = dbModel.toContentValues();
                dbAdapter.editByLocalId(group.getLocalId(), contentValues);
            } else {
                repairCollisions();
            }
            // hideAddButton calls show on the floating button, so the button reappears after every
            // drop.
            hideAddButton();
        }

        private boolean hasDuplicatePositions() {
            List<KeyGroup> groups = adapter.getGroups();
            // Each order is compared only with the one before it, so duplicates are found only
            // when equal values are adjacent, as in a list sorted by order.
            double last = Double.MIN_VALUE;
            for (KeyGroup group : groups) {
                if (last != group.getOrder()) {
                    last = group.getOrder();
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Collects deletions made while the undo snackbar is shown and restores all of them when its
     * action is tapped.
     */
    class UndoListener implements View.OnClickListener {

        private Stack<DeletedItem> undoStack = new Stack<>();

        void push(DeletedItem item) {
            undoStack.push(item);
        }

        @Override
        public void onClick(View v) {
            // Popping newest first undoes deletions in reverse, so each recorded position refers
            // to the list as it was just before that deletion; for example, deleting index 2 then
            // index 0 restores index 0 first, then index 2.
            while (!undoStack.empty()) {
                DeletedItem deletedItem = undoStack.pop();
                KeyGroup undoItem = deletedItem.item;
                int position = deletedItem.position;
                // The original row was deleted, so the local id is cleared and the group is
                // inserted as a new row below.
                undoItem.setLocalId(0L);
                // The new order places the group relative to its current neighbours. At the front
                // it goes 100 below the first group, or gets 100.0 if the list is empty. At the
                // end it goes 100 above the last group. Otherwise it goes halfway between, so
                // neighbours at 100 and 200 give 150.
                if (position == 0) {
                    if (items.size() > 0) {
                        final KeyGroup keyGroup = items.get(0);
                        undoItem.setOrder(keyGroup.getOrder() - 100);
                    } else {
                        undoItem.setOrder(100.0);
                    }
                } else if (position == items.size()) {
                    final KeyGroup keyGroup = items.get(items.size() - 1);
                    undoItem.setOrder(keyGroup.getOrder() + 100);
                } else {
                    final KeyGroup rightItem = items.get(position);
                    final KeyGroup leftItem = items.get(position - 1);
                    final double rightWeight = rightItem.getOrder();
                    final double leftWeight = leftItem.getOrder();
                    final double deltaWeight = (rightWeight - leftWeight) / 2;
                    undoItem.setOrder(deltaWeight + leftWeight);
                }
                // The in-memory insert keeps later positions in this loop aligned, even though
                // reloadItems rebuilds items from the database once the loop ends.
                items.add(position, undoItem);
                final ShortcutsTrainDBModel dbModel = new ShortcutsTrainDBModel(undoItem.getKeys(), undoItem.getOrder());
                dbAdapter.add(dbModel);
                adapter.notifyDataSetChanged();
            }
            reloadItems();
            recyclerView.scrollToPosition(0);
        }

        int size() {
            return undoStack.size();
        }
    }

    class DeletedItem {

        /**
         * Index the group had in items at the moment it was deleted.
         */
        int position;
        KeyGroup item;

        DeletedItem(int position, KeyGroup item) {
            this.position = position;
            this.item = item;
        }
    }
}
