/*
 * Shows identities and SSH keys together in one searchable, sortable RecyclerView, with floating
 * buttons to add an identity or to paste, generate or import a key, and an action mode for bulk
 * selection, edit, delete and export. reloadItems loads both lists from the database adapters, and
 * applySearchFilter lowercases the query and filters each list. sortAndDisplay then sorts by the
 * stored sort type and rebuilds items as an optional header plus entries for each section. Taps go
 * to pickListener when one is set, toggle selection while action mode is active, and otherwise
 * open the item. Selected positions from the adapter index into items, so they hold only until the
 * next rebuild.
 */
package com.server.auditor.ssh.client.identities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.keymanager.KeyChooserLauncher;
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.keymanager.export.SshKeyExporter;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.navigation.NavigationEvents;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.layout.EmptyHintController;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.history.ActionModeController;
import com.server.auditor.ssh.client.hosts.list.GridSpacingDecoration;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.keydelete.SshKeyDeleter;
import com.server.auditor.ssh.client.appearance.IdentityPickerFragment;
import com.server.auditor.ssh.client.utils.ConnectionChecks;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.sort.SortMenu;
import com.server.auditor.ssh.client.utils.sort.SortType;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The adapter and the action mode call back into this fragment through GroupItemCallback and
 * ActionMode.Callback. Its protected hooks (headers, empty layout, sort key, refresh listener,
 * floating buttons) let subclasses change that behaviour.
 */
public class IdentitiesFragment extends Fragment implements Countable,
        ActionMode.Callback, GroupItemCallback {
    /**
     * Flat list the adapter renders. sortAndDisplay clears and refills this same list, so the
     * adapter built in initRecyclerView keeps seeing the current content after a notify.
     */
    protected List<IdentityAdapter.ListItem> items = new ArrayList<>();
    /**
     * Unfiltered identities from the database, refilled in place by loadIdentities and read by
     * filterIdentities.
     */
    protected List<Identity> identities = new ArrayList<>();
    /**
     * Unfiltered storage keys, refilled in place by loadStorageKeys and read by filterStorageKeys.
     */
    protected List<SshKeyInfo> keys = new ArrayList<>();
    protected IdentityAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Set in onCreateOptionsMenu; onItemClick collapses it on every tap.
     */
    private MenuItemImpl searchItem;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private ResponsiveGridHelper selectionHelper = new ResponsiveGridHelper();

    /**
     * Receives open and delete requests for identities. Without it, a plain tap outside pick and
     * action mode does nothing.
     */
    private IdentityActionBase selectionListener;
    Toolbar toolbar;
    /**
     * Raw query kept so that every reloadItems applies the same filter again.
     */
    String searchQuery = "";
    /**
     * While true, reloadItems does not invalidate the options menu.
     */
    boolean isSearchActive = false;

    protected FloatingActionMenu floatingActionMenu;
    /**
     * Set through setKeyDeleter; while null, deleteKeys removes nothing.
     */
    private SshKeyDeleter identityManager;
    /**
     * Database model of the first selected item when that item is a key. It is kept in a field so
     * the export that runs after a storage permission grant can still reach it.
     */
    private SshKeyDBModel selectedKey;
    private SortMenu sortHelper;

    protected ActionModeController actionModeHelper = new ActionModeController();
    EmptyHintController emptyViewHelper = new EmptyHintController();

    /**
     * Header titles are read from resources in initRecyclerView, so they are null until the view
     * is created.
     */
    private String identityHeaderTitle;
    private String keysHeaderTitle;

    /**
     * When set, a tap picks the item instead of opening it, and a long press does not start
     * selection.
     */
    private IdentityPickerFragment.PickListener<Object> pickListener;

    /**
     * Reads the stored sort type name under "identity_sort_type", falling back to
     * SortMenu.defaultSortType. SortType.valueOf throws IllegalArgumentException for a stored name
     * that is not a SortType constant.
     */
    private SortType getSortType() {
        SharedPreferences sortQueryPrefs = AppSettings.getInstance().getPreferences();
        String sortType = sortQueryPrefs.getString("identity_sort_type", SortMenu.defaultSortType.name());
        return SortType.valueOf(sortType);
    }

    protected int getEmptyHintResId() {
        return R.string.empty_hint_ssh_keychain;
    }

    private MenuItem.OnActionExpandListener createExpandListener() {
        return new SearchExpandListener(this);
    }

    private SearchView.OnQueryTextListener createSearchListener() {
        return new SearchQueryListener(this);
    }

    /**
     * Replaces content_frame with a new IdentityEditFragment and adds the change to the back
     * stack, so Back returns to this list; returns the id from commit.
     */
    private int showNewIdentityScreen() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new IdentityEditFragment());
        transaction.addToBackStack((String) null);
        return transaction.commit();
    }

    /**
     * The adapter null check covers queries that arrive before onCreateView has built the adapter.
     */
    void applySearchQuery(String query) {
        searchQuery = query;
        applySearchFilter(searchQuery);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the key model by its local id and passes both the model and the id as extras, with
     * action "edit".
     */
    private void editKey(int localKeyId) {
        SshKeyDBModel key = AdapterRegistry.getInstance().getSshKeyDbAdapter().getItemByLocalId(localKeyId);

        Intent intent = new Intent(getActivity(), SshKeyManagerChangeActivity.class);
        intent.setAction("edit");
        intent.putExtra("ssh_key_extra", key);
        intent.putExtra("idOfKeyOfDataBase", localKeyId);
        startActivity(intent);
    }

    // Item types: 0 is an identity, 1 is an SSH key.
    private void selectByType(int type) {
        // Selection exists only while action mode is active.
        if (!actionModeHelper.isActive()) {
            return;
        }

        final int count = items.size();
        for (int i = 0; i < count; i++) {
            // Toggles only unselected items of the requested type, so items already selected stay
            // selected and items of the other type keep their state.
            if (items.get(i).getType() == type && !adapter.isSelected(i))
                adapter.toggleSelection(i);
        }

        adapter.notifyDataSetChanged();

        // Closes the overflow menu, then invalidate reruns onPrepareActionMode so the count in the
        // title and the visible actions match the new selection.
        actionModeHelper.getActionMode().getMenu().close();
        actionModeHelper.getActionMode().invalidate();
    }

    /**
     * If you need the header in identities list, override it with some non-null value
     * @return header item for identities
     */
    protected IdentityAdapter.ListItem createIdentityHeader() {
        // Returning null here makes addIdentityItems add no header for the identities section.
        return new IdentityAdapter.ListItem(identityHeaderTitle);
    }

    /**
     * Override this method to ignore pull-to-refresh
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        // A swipe starts a full sync. The spinner is driven separately by the sync-state observer
        // set up in onCreateView.
        return () -> AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * If you need the header in keys list, override it with some non-null value
     * @return header item for keys
     */
    protected IdentityAdapter.ListItem createKeysHeader() {
        // Returning null here makes addKeyItems add no header for the keys section.
        return new IdentityAdapter.ListItem(keysHeaderTitle);
    }

    protected void hideFloatingMenu() {
        // Animated hide while action mode is showing; showFloatingMenu brings it back in
        // onDestroyActionMode.
        floatingActionMenu.hideMenuButton(true);
    }

    protected void setupFloatingMenu() {
        // The floating menu belongs to the activity, so any buttons already in it are removed
        // before this fragment adds its own.
        floatingActionMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.setIconAnimated(false);
        }

        // The activity's single floating button is hidden without animation, so only the menu is
        // visible on this screen.
        FloatingActionButton useless = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (useless != null) {
            useless.setImageResource(R.drawable.fab_add);
            useless.hide(false);
            useless.setEnabled(true);
        }

        // addMenuButton appends, so these calls set the order of the buttons. The menu is then
        // closed without animation so it starts collapsed.
        addNewIdentityButton();
        addPasteKeyButton();
        addGenerateKeyButton();
        addImportKeyButton();
        closeFloatingMenu();
    }

    protected void addNewIdentityButton() {
        final IdentitiesFragment thisFragment = this;
        addMenuButton((FloatingActionButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.identities_new_identity_menu_button, floatingActionMenu, false), () -> thisFragment.showNewIdentityScreen());
    }

    protected void addGenerateKeyButton() {
        addMenuButton((FloatingActionButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.identities_generate_key_menu_button, floatingActionMenu, false), () -> startActivity(new Intent(getActivity(), SshKeyGenActivity.class)));
    }

    protected void addImportKeyButton() {
        addMenuButton((FloatingActionButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.identities_import_key_menu_button, floatingActionMenu, false), () -> {
                    // The chooser is built with both the activity and this fragment, and
                    // KeySelectCallback receives what the user picks.
                    KeyChooserLauncher keyChooser = new KeyChooserLauncher(getActivity(), this);
                    keyChooser.setCallback(new KeySelectCallback(this));
                    keyChooser.openKeyChooser();
                });
    }

    protected void addPasteKeyButton() {
        addMenuButton((FloatingActionButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.identities_paste_key_menu_button, floatingActionMenu, false), () -> {
                    // Opens the key editor with action "new" for a result under request code 1105.
                    // onActivityResult acts only on code 12, so this result leads to no further
                    // step here.
                    Intent pasteIntent = new Intent(getActivity(), SshKeyManagerChangeActivity.class);
                    pasteIntent.setAction("new");
                    startActivityForResult(pasteIntent, 1105);
                });
    }

    protected void showFloatingMenu() {
        floatingActionMenu.showMenuButton(true);
    }

    protected void closeFloatingMenu() {
        // Closes without animation, and only when the menu is actually open.
        if (floatingActionMenu != null && floatingActionMenu.isOpened()) {
            floatingActionMenu.close(false);
        }
    }

    protected int getEmptyLayoutResId() {
        return R.layout.keychain_empty_layout;
    }

    protected String getSortPreferenceKey() {
        return "identity_sort_type";
    }

    /**
     * Cleared and refilled rather than replaced, so the field keeps the same list object.
     */
    protected void loadIdentities() {
        identities.clear();
        identities.addAll(AdapterRegistry.getInstance().getIdentityDbAdapter().getItemsForBaseAdapter());
    }

    /**
     * Same in-place refill as loadIdentities, for the storage keys.
     */
    protected void loadStorageKeys() {
        keys.clear();
        keys.addAll(AdapterRegistry.getInstance().getSshKeyDbAdapter().getStorageKeysItemListView());
    }

    /**
     * Loads both lists, filters and sorts them into items, then notifies the adapter. Invalidating
     * the options menu makes onPrepareOptionsMenu show or hide search and sort again from the new
     * item count; this step is skipped while search is active or when the fragment is detached.
     */
    public void reloadItems() {
        loadIdentities();
        loadStorageKeys();
        applySearchFilter(searchQuery);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if ((getActivity() != null) && !isSearchActive) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Returns false in pick mode so the long press is not consumed. The first long press selects
     * the item, tells the view holder about it with a 300 ms animation and starts action mode;
     * later long presses act like a tap and toggle selection.
     */
    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener e) {
        if (pickListener != null)
            return false;

        adapter.setAnimationDuration(300L);
        if (!actionModeHelper.isActive()) {
            adapter.toggleSelection(position);
            e.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, e);
        }
        return true;
    }

    @Override
    public int getCount() {
        // Returns a string resource id for the section name, not a number of items.
        return R.string.ssh_identities;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The toolbar is looked up in the host activity, which is attached by the time onCreate
        // runs.
        toolbar = getActivity().findViewById(R.id.toolbar);
        // The sort menu stores its choice under getSortPreferenceKey and calls reloadItems, so the
        // list is sorted again after each change.
        sortHelper = new SortMenu(getActivity(), getSortPreferenceKey(), this::reloadItems);
    }

    /**
     * Expects an already lowercased query. It splits the query on whitespace and keeps a key whose
     * lowercased label contains any one word; the contains check adds each key once. Example:
     * "prod web" keeps labels "prod-db" and "web1", and keeps "prod-web" only once. A query with
     * leading whitespace yields an empty first word, which every non-null label contains. An empty
     * query returns all keys.
     */
    protected List<SshKeyInfo> filterStorageKeys(String query) {
        List<SshKeyInfo> result = new ArrayList<>(keys.size());

        if (query.isEmpty()) {
            result.addAll(keys);
        } else {
            String[] queries = query.split("\\s+");
            for (String text : queries) {
                for (SshKeyInfo key : keys) {
                    String keyLabel = key.getLabel();
                    if (keyLabel != null &&
                            keyLabel.toLowerCase(Locale.getDefault()).contains(text)
                            && !result.contains(key))
                        result.add(key);
                }
            }
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        // Releases the grid helper that onCreateView attached to the recycler view.
        selectionHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so bus events are handled only while the
        // fragment is resumed.
        EventBusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list on every return to the foreground, since keys and identities may have
        // changed on other screens.
        reloadItems();

        EventBusProvider.getBus().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pull-to-refresh is allowed only while sync is enabled. The setting is checked again on
        // every start because it can change while this screen is away.
        if (swipeRefreshLayout != null) {
            if (!AppSettings.getInstance().isSyncEnabled()) {
                swipeRefreshLayout.setEnabled(false);
            } else {
                swipeRefreshLayout.setEnabled(true);
            }
        }
    }

    @Subscribe
    public void onNewItemEvent(NavigationEvents.NewIdentityEvent ignored) {
        // Handles the new-identity navigation event by opening the editor, then posts an event
        // carrying the hotkey toast text.
        this.showNewIdentityScreen();
        EventBusProvider.getBus().post(new SshNavigationDrawerActivity.HotkeysToastEvent(getString(R.string.hotkey_new_identity_toast)));
    }

    @Subscribe
    public void onUpdateIdentityEvent(UpdateIdentityEvent ignored) {
        reloadItems();
    }

    /**
     * Marker event with no data. Posting it to the bus reloads this list while the fragment is
     * resumed.
     */
    public static class UpdateIdentityEvent {
    }

    /**
     * Builds two arrays as long as the selection, with -1 in every slot that belongs to the other
     * type. Identities are stored by database id and keys by their position in items. Example:
     * selected positions [1, 4], where 1 is identity id 7 and 4 is a key, give identities [7, -1]
     * and keys [-1, 4].
     */
    public void deleteSelected() {
        List<Integer> selectedItems = adapter.getSelectedItems();
        if (selectedItems.isEmpty()) {
            return;
        }

        adapter.setAnimationDuration(0L);
        long[] selectedIdentities = new long[selectedItems.size()];
        long[] selectedKeys = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedIdentities[i] = -1;
            selectedKeys[i] = -1;
            int position = selectedItems.get(i);

            if (items.get(position).getType() == 0) {
                selectedIdentities[i] = items.get(position).identity.getId();
            } else if (items.get(position).getType() == 1) {
                selectedKeys[i] = position;
            }
        }

        // deleteKeys resolves positions against the current items, so it must run before
        // reloadItems rebuilds that list.
        deleteKeys(selectedKeys);
        selectionListener.delete(selectedIdentities);
        reloadItems();
    }

    /**
     * Acts only when exactly one item is selected. An identity is opened through selectionListener
     * by its id cast to int, and a key goes to editKey.
     */
    public void editSelected() {
        List<Integer> checkedPositions = adapter.getSelectedItems();
        int checkedItemPosition;
        if (checkedPositions != null) {
            if (checkedPositions.size() != 1) {
                return; //Count selected fields must be == 1
            }
            checkedItemPosition = checkedPositions.get(0);
            IdentityAdapter.ListItem listItem = items.get(checkedItemPosition);
            if (listItem.getType() == 0) {
                int identityAdapterPosition = (int) listItem.identity.getId();
                selectionListener.open(identityAdapterPosition);
            } else if (listItem.getType() == 1) {
                editKey(listItem.key.getId());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the sort item is handled here; all other items go to the superclass.
        if (item.getItemId() == R.id.sort_type) {
            sortHelper.show(getActivity());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void setSelectionListener(IdentityActionBase selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setPickListener(IdentityPickerFragment.PickListener<Object> pickListener) {
        this.pickListener = pickListener;
    }

    /**
     * Works like filterStorageKeys but keeps an identity when either its lowercased title or its
     * username contains one of the words.
     */
    protected List<Identity> filterIdentities(String query) {
        List<Identity> results = new ArrayList<>(identities.size());

        if (query.isEmpty()) {
            results.addAll(identities);
        } else {
            String[] queries = query.split("\\s+");
            for (String text : queries) {
                for (Identity identity : identities) {
                    String titleLC = identity.getTitle();
                    String usernameLC = identity.getUsername();
                    boolean isTitleEquals = titleLC != null && titleLC.toLowerCase(Locale.getDefault()).contains(text);
                    boolean isUsernameEquals = usernameLC != null && usernameLC.toLowerCase(Locale.getDefault()).contains(text);
                    if ((isTitleEquals || isUsernameEquals) && !results.contains(identity)) {
                        results.add(identity);
                    }
                }
            }
        }

        return results;
    }

    public int getMenuResId() {
        return R.menu.identities_menu;
    }

    /**
     * Header titles must be read here, before reloadItems first builds items. The adapter wraps
     * the items field itself, not a copy.
     */
    private void initRecyclerView(View parent) {
        recyclerView = (RecyclerView) parent.findViewById(R.id.recycler_view);
        final int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        final int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        identityHeaderTitle = getString(R.string.identity_header_title);
        keysHeaderTitle = getString(R.string.shh_keys_header_title);
        recyclerView.addItemDecoration(new GridSpacingDecoration(horizontalSpace, verticalSpace));
        adapter = new IdentityAdapter(items, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates grid_menu, wires the search view to this fragment's expand and query listeners,
        // adds the sort items from SortMenu and tints the menu.
        if (getActivity() != null) {
            inflater.inflate(R.menu.grid_menu, menu);
            searchItem = (MenuItemImpl) menu.findItem(R.id.search);
            if (searchItem != null) {
                SearchViewHelper searchHelper = new SearchViewHelper(getActivity(), searchItem);
                searchHelper.init();
                searchHelper.setOnActionExpandListener(createExpandListener());
                searchHelper.setOnQueryTextListener(createSearchListener());
            }
            sortHelper.inflateMenu(menu, inflater);
            ThemeHelper.tintMenu(menu, false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void applySearchFilter(String filter) {
        // Lowercases once with the default locale; both filter methods compare against lowercased
        // fields. The empty hint shows when nothing matches and receives the raw filter text.
        String searchFilter = filter.toLowerCase(Locale.getDefault());
        sortAndDisplay(filterIdentities(searchFilter), filterStorageKeys(searchFilter));
        emptyViewHelper.update(items.size() == 0, filter);
    }

    @Override
    public boolean onItemCheck(int position, GroupSelectionListener e) {
        // Checking an item's box behaves exactly like a long press.
        return onItemLongClick(position, e);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Search and sort are hidden when the filtered list is empty, so a query that matches
        // nothing also hides them.
        boolean searchVisible = items.size() > 0;
        if (menu.findItem(R.id.search) != null) {
            menu.findItem(R.id.search).setVisible(searchVisible);
        }
        if (menu.findItem(R.id.sort_type) != null) {
            menu.findItem(R.id.sort_type).setVisible(searchVisible);
        }
    }

    public void setKeyDeleter(SshKeyDeleter keyDeleter) {
        // Stored as identityManager and used only by deleteKeys.
        this.identityManager = keyDeleter;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The list layout is inflated straight into content_frame, because a root is given without
        // the attach flag set to false.
        View mainView = inflater.inflate(R.layout.grid_view_layout, container, false);
        View listView = inflater.inflate(R.layout.swipable_recycler_fragment,
                (FrameLayout) mainView.findViewById(R.id.content_frame));

        ViewGroup emptyViewContainer =
                (ViewGroup) listView.findViewById(R.id.empty_view_container);
        // An empty view is added only when a non-zero layout id is given and the container exists.
        if (this.getEmptyLayoutResId() != 0 && emptyViewContainer != null) {
            View emptyView = inflater.inflate(this.getEmptyLayoutResId(), emptyViewContainer);
            emptyViewHelper.bindView(emptyView);
            emptyViewHelper.setHintResId(getEmptyHintResId());
            emptyViewHelper.setSearchTextView((TextView) mainView.findViewById(R.id.search_hint));
        }

        // The recycler view must exist before selectionHelper.attach below. The floating menu is
        // rebuilt each time the view is created.
        initRecyclerView(mainView);
        setupFloatingMenu();

        swipeRefreshLayout = (MultiSwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);
        // Only the recycler view can start a pull-to-refresh.
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        selectionHelper.attach(getActivity(), recyclerView);

        // The observer is tied to the fragment's lifecycle, and a null value counts as not
        // refreshing.
        AppSettings.getInstance().getSyncInProgressState().observe(this, isRefreshing -> swipeRefreshLayout.setRefreshing(isRefreshing != null && isRefreshing));
        return mainView;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selectedItems = adapter.getSelectedItems();
        // Title shows the selection size, for example "2 selected".
        mode.setTitle(Integer.toString(selectedItems.size()) + " selected");

        // Starts with every export item visible and then narrows them. With one valid selection,
        // edit shows and the exports show only for a key (type 1). With any other count, edit and
        // all exports are hidden. Example: one identity selected shows edit but no export.
        menu.setGroupVisible(R.id.menu_group_individual, true);
        menu.findItem(R.id.export_to_host).setVisible(true);
        menu.findItem(R.id.export_to_file).setVisible(true);
        menu.findItem(R.id.export_via_email).setVisible(true);

        if (selectedItems.size() == 1) {

            // Guards against a selected position outside the current list.
            if (selectedItems.get(0) >= 0 && selectedItems.get(0) < adapter.getItemCount()) {

                boolean isKey = (items.get(selectedItems.get(0)).getType() == 1);
                menu.findItem(R.id.edit).setVisible(true);
                menu.findItem(R.id.export_to_host).setVisible(isKey);
                menu.findItem(R.id.export_to_file).setVisible(isKey);
                menu.findItem(R.id.export_via_email).setVisible(isKey);
            }
        } else {
            menu.findItem(R.id.edit).setVisible(false);
            menu.findItem(R.id.export_to_host).setVisible(false);
            menu.findItem(R.id.export_to_file).setVisible(false);
            menu.findItem(R.id.export_via_email).setVisible(false);
        }

        // Clear selection appears only when at least one item is selected.
        if (selectedItems.size() > 0) {
            menu.findItem(R.id.clear_selections).setVisible(true);
        } else {
            menu.findItem(R.id.clear_selections).setVisible(false);
        }

        menu.findItem(R.id.select_identities).setVisible(true);
        menu.findItem(R.id.select_ssh_keys).setVisible(true);

        ThemeHelper.tintMenu(menu, true);

        return true;
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener e) {
        // Collapses the search view on every tap, including taps that only toggle selection.
        searchItem.collapseActionView();
        // Three modes are checked in order: picking, then action-mode selection, then opening the
        // item.
        if (pickListener != null) {
            final IdentityAdapter.ListItem listItem = items.get(position);
            if (listItem.getType() == 0) {
                pickListener.onItemPicked(listItem.identity);
            }
            if (listItem.getType() == 1) {
                pickListener.onItemPicked(listItem.key);
            }
        } else if (actionModeHelper.isActive()) {
            adapter.setAnimationDuration(300L);
            adapter.toggleSelection(position);
            e.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            // Deselecting the last item ends action mode; otherwise invalidate refreshes the title
            // and the menu.
            if (adapter.getSelectedItemCount() == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        } else {
            final IdentityAdapter.ListItem listItem = items.get(position);
            if (selectionListener != null) {
                if (listItem.getType() == 0) {
                    selectionListener.open(listItem.identity.getId());
                } else if (listItem.getType() == 1) {
                    editKey(listItem.key.getId());
                }
            }
        }
    }

    /**
     * The identities section always comes before the keys section.
     */
    protected void setItems(List<Identity> identities, List<SshKeyInfo> keys) {
        addIdentityItems(identities);
        addKeyItems(keys);
    }

    /**
     * The header is added just before the first key, so an empty list adds no header. Example: two
     * keys give header, key, key.
     */
    protected void addKeyItems(List<SshKeyInfo> keys) {
        IdentityAdapter.ListItem header = createKeysHeader();
        for (SshKeyInfo key : keys) {
            if (header != null) {
                items.add(header);
                header = null;
            }

            items.add(new IdentityAdapter.ListItem(key));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The controller inflates getMenuResId into the action menu. The floating menu is hidden
        // only when the mode was really created.
        final boolean isActionModeCreated = actionModeHelper.onActionModeCreated(
                mode, menu, getMenuResId()
        );
        if (isActionModeCreated) {
            hideFloatingMenu();
        }
        return isActionModeCreated;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Reads the first selected position. When that item is a key, its database model goes into
        // selectedKey, and the export actions work on that first item only.
        List<Integer> selectedItems = adapter.getSelectedItems();

        SshKeyInfo key = null;
        if (items.get(selectedItems.get(0)).getType() == 1) {
            key = items.get(selectedItems.get(0)).key;
            selectedKey = AdapterRegistry.getInstance().getSshKeyDbAdapter()
                    .getItemByLocalId(key.getId());
        }

        switch (item.getItemId()) {
            case R.id.delete:
                deleteSelected();
                mode.finish();
                return true;
            case R.id.edit:
                editSelected();
                mode.finish();
                return true;
            case R.id.export_to_host:
                if (key != null) {
                    SshKeyExporter.startKeyExport(getActivity(), selectedKey, key.getId());
                }
                mode.finish();
                return true;
            case R.id.export_to_file:
                // Without storage permission, this requests it under code 10, and
                // onRequestPermissionsResult runs the export with the saved selectedKey.
                if (ConnectionChecks.hasStoragePermission(getActivity())) {
                    SshKeyExporter.exportKey(getActivity(), selectedKey);
                } else {
                    // Export continues in onRequestPermissionsResult
                    ConnectionChecks.requestStoragePermission(this, 10);
                }
                mode.finish();
                return true;
            case R.id.export_via_email:
                SshKeyExporter.shareKeyFiles(getActivity(), selectedKey);
                mode.finish();
                return true;
            case R.id.clear_selections:
                // Finishing the mode reaches onDestroyActionMode, which clears the selection.
                actionModeHelper.getActionMode().finish();
                return true;
            case R.id.select_identities:
                // Both select-by-type actions keep the action mode open.
                selectByType(0);
                return true;
            case R.id.select_ssh_keys:
                selectByType(1);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Lets the controller reset its state and brings the floating menu back.
        actionModeHelper.onActionModeDestroyed();
        showFloatingMenu();
        // Просто снимаем выделение со всех элементов.
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteKeys(long[] positions) {
        // With no deleter set, no key is removed, while deleteSelected still passes the identities
        // to selectionListener.
        if (identityManager == null) return;

        if (positions != null) {
            for (long position : positions) {
                if (position != -1) {
                    // Each slot that is not -1 is a position in the current items, read as that
                    // row's key.
                    identityManager.deleteKey(items.get((int) position).key, false);
                }
            }

            // The callback fires once after the loop, even when every slot is -1.
            identityManager.getCallback().onKeyDeleted();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result under code 12 is handled. The returned intent is sent to the key
            // editor with action "import", so its data and extras are kept.
            if (requestCode == 12) {
                intent.setClass(getActivity(), SshKeyManagerChangeActivity.class);
                intent.setAction("import");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Exports only when the first result is a grant and the request code is 10, using the
        // selectedKey saved before the request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 10) {
            SshKeyExporter.exportKey(getActivity(), selectedKey);
        }
    }

    /**
     * A tap runs the action and then closes the menu with animation. The button is added only when
     * the activity has a floating menu.
     */
    private void addMenuButton(FloatingActionButton button, MenuButtonAction action) {
        button.setOnClickListener(v -> {
                    action.onAction();
                    if (floatingActionMenu != null) {
                        floatingActionMenu.close(true);
                    }
                }
        );
        if (floatingActionMenu != null) {
            floatingActionMenu.addMenuButton(button);
        }
    }

    /**
     * Action a floating menu button runs when tapped.
     */
    public interface MenuButtonAction {
        void onAction();
    }

    /**
     * Sorts the given lists in place; the filter methods always pass fresh copies, so identities
     * and keys keep their load order. ByDate sorts by descending id, and ByName sorts titles or
     * labels without regard to case. Any other type keeps the filtered order. Null elements
     * compare as equal.
     */
    public void sortAndDisplay(List<Identity> identities, List<SshKeyInfo> keys) {
        items.clear();
        switch (getSortType()) {
            case ByDate:
                Collections.sort(identities, (o1, o2) -> {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    return Long.valueOf(o2.getId())
                            .compareTo(o1.getId());
                });
                Collections.sort(keys, (o1, o2) -> {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    return Integer.valueOf(o2.getId()).compareTo(o1.getId());
                });
                break;
            case ByName:
                Collections.sort(identities, (o1, o2) -> {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    return compareNames(o1.getTitle(), o2.getTitle());
                });
                Collections.sort(keys, (o1, o2) -> {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    return compareNames(o1.getLabel(), o2.getLabel());
                });
                break;
            default:
                break;
        }
        setItems(identities, keys);
    }

    /**
     * Null counts as an empty string, so unnamed entries sort first; for example, null against
     * "abc" compares "" with "abc" and gives a negative result.
     */
    private static int compareNames(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    /**
     * Same lazy header as addKeyItems: the header is added only before the first identity.
     */
    protected void addIdentityItems(List<Identity> identities) {
        IdentityAdapter.ListItem header = createIdentityHeader();
        for (Identity identity : identities) {
            if (header != null) {
                items.add(header);
                header = null;
            }

            items.add(new IdentityAdapter.ListItem(identity));
        }
    }
}
