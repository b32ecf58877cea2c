/*
 * Builds one group level of the list from the database: the child groups of the opened group, then
 * its hosts (or every host while a search query is set). Each section sits under a header row and
 * is sorted and filtered by the search words. Row taps open a group or pass a host to the hosts
 * callback. Once any row is selected, taps toggle selection instead, which drives an action mode
 * through ActionModeController; the action items resolve the selected rows to ids and hand them to
 * editors or the delete callbacks. The list is rebuilt on resume, on search, sort and group
 * changes, and after host changes.
 */
package com.server.auditor.ssh.client.hosts.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.contracts.DeleteCallback;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionBaseFragment;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.history.ActionModeController;
import com.server.auditor.ssh.client.group.ui.CreateGroupFragment;
import com.server.auditor.ssh.client.host.ui.CreateHostFragment;
import com.server.auditor.ssh.client.host.ui.DuplicateHostFragment;
import com.server.auditor.ssh.client.host.ui.EditHostFragment;
import com.server.auditor.ssh.client.local.ui.CreateLocalFragment;
import com.server.auditor.ssh.client.layout.EmptyHintController;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.sort.SortMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The list of hosts and groups of the opened group (the top level when none is opened): groups
 * first, then hosts, each under a header. A tap opens a group or connects a host, a long press or
 * a tap on the icon starts selecting (edit, duplicate, delete). The drawer's hosts screen, the
 * pickers and the snippet host lists build on it.
 */
public class HostListFragment extends FloatingActionBaseFragment
        implements GroupItemCallback, ActionMode.Callback, Countable {

    /** Which screen the list serves. */
    public enum FragmentMode {
        /**
         * The mode is only forwarded to the adapter; this class itself does not branch on it.
         */
        Hosts, SFTP, PortForwarding, PortKnocking
    }

    /**
     * refreshList rebuilds this list in place. The adapter holds the same list object, so
     * positions from the adapter index it directly.
     */
    protected final List<HostsAdapter.ListItem> listItems = new ArrayList<>();
    /** The same list as listItems. */
    protected final List<HostsAdapter.ListItem> items = listItems;
    protected HostsAdapter hostsAdapter;
    protected RecyclerView recyclerView;
    protected ActionModeController actionModeHelper = new ActionModeController();
    /** The same controller as actionModeHelper. */
    protected ActionModeController actionModeManager = actionModeHelper;
    protected ResponsiveGridHelper layoutManagerProvider = new ResponsiveGridHelper();
    protected SearchViewHelper searchHelper;
    protected MenuItem searchMenuItem;
    /**
     * Taken from the registry when the fragment is constructed.
     */
    protected GroupDBAdapter groupDBAdapter = AdapterRegistry.getInstance().getGroupDbAdapter();
    /**
     * Null means the top level, and every group and host filter compares against it with null as a
     * value of its own.
     */
    protected Long openedGroupId;
    /**
     * Set only by selectGroup, which also opens that group.
     */
    protected Long selectedGroupId;

    ImageView loadingView;
    AnimatedVectorDrawableCompat spinnerDrawable;
    AnimatedVectorDrawableCompat progressDrawable;
    Toolbar toolbar;
    EmptyHintController placeholder = new EmptyHintController();
    MultiSwipeRefreshLayout refreshHelper;
    /**
     * Starts empty so refreshList shows everything until a query is typed.
     */
    String searchQuery = "";
    boolean searchActive;

    private FragmentMode mode = FragmentMode.Hosts;
    /**
     * getHosts removes these from the stored hosts by equality, and null leaves all of them.
     */
    private List<Host> leftOutHosts;
    private SortMenu sortMenu;
    private HostDeleteCallback hostsCallback;
    private GroupPathView groupPathView;
    private DeleteCallback groupsCallback;

    /** Connects a tapped host, edits and deletes selected hosts. */
    public void setHostsCallback(HostDeleteCallback hostsCallback) {
        this.hostsCallback = hostsCallback;
    }

    /** Edits (one id) and deletes (several ids) selected groups. */
    public void setHostsActionsListener(DeleteCallback groupsCallback) {
        this.groupsCallback = groupsCallback;
    }

    /** A host was added, changed or removed (null: not one in particular): the rows are rebuilt. */
    public void onHostChanged(Long hostId) {
        // Before onCreateView or after detaching there are no rows to rebuild, so the call is
        // skipped; onResume rebuilds anyway.
        if (hostsAdapter != null && isAdded()) {
            refreshList();
        }
    }

    /** Whether a back press may leave the screen; inside a group it goes up one group instead. */
    public boolean canGoBack() {
        // This calls onBackPressed. Inside a group it already moves up one level and answers
        // false; at the top level it changes nothing and answers true.
        return !onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A sort change calls refreshList so the new order shows at once.
        sortMenu = new SortMenu(getActivity(), "hosts_sort_type", this::refreshList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getLayoutId(), container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter gets the shared listItems and this fragment as its item callback. Any mode
        // set before the view existed is applied now.
        hostsAdapter = new HostsAdapter(listItems, this);
        hostsAdapter.setMode(mode);
        recyclerView.setAdapter(hostsAdapter);
        layoutManagerProvider.attach(getActivity(), recyclerView);

        refreshHelper = view.findViewById(R.id.swipe_refresh_layout_grid_view);
        refreshHelper.setOnRefreshListener(new SwipeRefreshListener(this));

        // Layouts without a path container, such as ones a subclass gives through getLayoutId, get
        // no path view, and every later use checks for null.
        ViewGroup pathContainer = view.findViewById(R.id.gird_path_layout_parent);
        if (pathContainer != null) {
            groupPathView = new GroupPathView(getActivity(), pathContainer, new TagClickListener(this));
            groupPathView.setCurrentGroup(openedGroupId);
        }

        placeholder.setHintResId(R.string.hosts_empty_hint);
        placeholder.bindView(view.findViewById(R.id.grid_empty_view));
        placeholder.setSearchTextView((TextView) view.findViewById(R.id.grid_empty_title));

        setupFloatingMenu();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the attach made in onCreateView.
        layoutManagerProvider.detach();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here picks up database changes made while another screen, such as an editor,
        // was on top.
        refreshList();
    }

    protected int getLayoutId() {
        return R.layout.host_list_fragment;
    }

    public int getTitleResId() {
        return R.string.hosts;
    }

    /** The title resource of the screen (see Countable's use as a title). */
    @Override
    public int getCount() {
        return getTitleResId();
    }

    public int getMenuResId() {
        return R.menu.hosts_list_menu;
    }

    public void setMode(FragmentMode mode) {
        this.mode = mode;
        // Before the view exists only the field is set, and onCreateView hands it to the new
        // adapter.
        if (hostsAdapter != null) {
            hostsAdapter.setMode(mode);
        }
    }

    /** Leaves these hosts out of the stored ones shown (null: none). */
    public void setHosts(List<Host> hosts) {
        leftOutHosts = hosts;
        if (hostsAdapter != null) {
            refreshList();
        }
    }

    /** The hosts of the opened group; while searching, every host. */
    protected List<Host> getHosts() {
        // The copy lets removeAll and the later sort work without changing the list the database
        // adapter returned.
        List<Host> all = new ArrayList<>(AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter());
        if (leftOutHosts != null) {
            all.removeAll(leftOutHosts);
        }
        // A non-empty query searches across all groups, so the group filter below is skipped.
        if (searchActive && !TextUtils.isEmpty(searchQuery)) {
            return all;
        }
        List<Host> result = new ArrayList<>();
        for (Host host : all) {
            Long groupId = host.getGroup() != null ? host.getGroup().getIdInDatabase() : null;
            // Null matches only hosts without a group. For example, with group 5 opened, a host in
            // group 5 stays and a host with no group is dropped.
            if (openedGroupId == null ? groupId == null : openedGroupId.equals(groupId)) {
                result.add(host);
            }
        }
        return result;
    }

    /** The groups whose parent is parentGroupId (null: the top-level groups). */
    protected List<GroupDBModel> getChildGroups(List<GroupDBModel> allGroups, Long parentGroupId) {
        List<GroupDBModel> result = new ArrayList<>();
        for (GroupDBModel group : allGroups) {
            Long parent = group.getParentGroupId();
            // Only direct children are returned, not deeper descendants.
            if (parentGroupId == null ? parent == null : parentGroupId.equals(parent)) {
                result.add(group);
            }
        }
        return result;
    }

    /** The hosts at the selected rows. */
    protected List<Host> getSelectableHosts() {
        List<Host> hosts = new ArrayList<>();
        // Group rows have a null host and are skipped, so the result may be shorter than the
        // selection.
        for (Integer position : hostsAdapter.getSelectedItems()) {
            Host host = listItems.get(position).host;
            if (host != null) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    /** Called after the rows are rebuilt. */
    protected void onListRefreshed() {
        // The empty hint shows only when no rows were built at all, headers included.
        placeholder.update(listItems.isEmpty(), searchQuery);
    }

    /** Rebuilds the rows: the groups, then the hosts, each under a header; filtered while searching. */
    protected void refreshList() {
        // Cleared in place because the adapter shares this list; it stays out of step with the
        // adapter until notifyDataSetChanged below.
        listItems.clear();
        // The query is lowercased with the default locale, as are the titles and host texts it is
        // compared with.
        String query = searchQuery == null ? "" : searchQuery.toLowerCase(Locale.getDefault());
        // Groups are always the children of the opened group, even while searching, unlike hosts.
        List<GroupDBModel> groups = getChildGroups(groupDBAdapter.getItemListWhichNotDeleted(), openedGroupId);
        GroupHostSortHelper.sortGroups(groups);
        List<HostsAdapter.ListItem> groupItems = new ArrayList<>();
        for (GroupDBModel group : groups) {
            // A group matches when its title contains the whole query as one string, while a host
            // must contain each word separately. For example, "web prod" matches a host headed
            // "prod web" but not a group titled "prod web".
            if (query.isEmpty() || group.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                groupItems.add(new HostsAdapter.ListItem(group));
            }
        }
        List<HostsAdapter.ListItem> hostItems = new ArrayList<>();
        List<Host> hosts = getHosts();
        GroupHostSortHelper.sortHosts(hosts);
        for (Host host : hosts) {
            if (query.isEmpty() || matches(host, query)) {
                hostItems.add(new HostsAdapter.ListItem(host));
            }
        }
        // A header is added only when its section has rows, so an empty section leaves no stray
        // header.
        if (!groupItems.isEmpty()) {
            listItems.add(new HostsAdapter.ListItem(getString(R.string.groups)));
            listItems.addAll(groupItems);
        }
        if (!hostItems.isEmpty()) {
            listItems.add(new HostsAdapter.ListItem(getString(R.string.hosts)));
            listItems.addAll(hostItems);
        }
        // The adapter gets the words separately so each can be highlighted on its own.
        hostsAdapter.setSearching(!query.isEmpty());
        hostsAdapter.setHighlightWords(query.isEmpty() ? null : query.split("\\s+"));
        hostsAdapter.notifyDataSetChanged();
        onListRefreshed();
    }

    private static boolean matches(Host host, String query) {
        // The header text and address are joined with a space so a word can match either, and
        // every word must occur somewhere in the combined text.
        String text = (host.getHeaderText() + " " + host.getHost()).toLowerCase(Locale.getDefault());
        for (String word : query.split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    void applySearchQuery(String query) {
        searchQuery = query;
        refreshList();
    }

    /** Shows the hosts of the group with this id (null: the top level). */
    public void openGroup(Long groupId) {
        // Any selection refers to row positions of the old level, so it is cleared along with the
        // action mode.
        openedGroupId = groupId;
        if (groupPathView != null) {
            groupPathView.setCurrentGroup(groupId);
        }
        clearSelection();
        // Before the view exists only the id is kept; onCreateView and onResume use it later.
        if (hostsAdapter != null) {
            refreshList();
        }
    }

    public void selectGroup(Long groupId) {
        selectedGroupId = groupId;
        openGroup(groupId);
    }

    /** Goes up one group; false when already at the top level. */
    protected boolean onBackPressed() {
        if (openedGroupId == null) {
            return false;
        }
        // A group missing from the database leads back to the top level.
        GroupDBModel group = groupDBAdapter.getItemByLocalId(openedGroupId);
        openGroup(group != null ? group.getParentGroupId() : null);
        return true;
    }

    public void clearSelection() {
        if (hostsAdapter != null) {
            hostsAdapter.clearSelection();
        }
        actionModeHelper.finishActionMode();
    }

    /** A tap on a header of the path opens that group; the root header's id is -1. */
    void onTagClick(long tagId) {
        // For example, the root tag opens the top level and tag 12 opens group 12.
        openGroup(tagId == -1 ? null : tagId);
    }

    void setTitleVisible(boolean visible) {
        if (toolbar != null) {
            // Hiding sets an empty title rather than removing the toolbar's title.
            toolbar.setTitle(visible ? getString(getTitleResId()) : "");
        }
    }

    void setSearchViewVisible(boolean visible) {
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(visible);
        }
    }

    public FloatingActionMenu getFloatingActionMenu() {
        return floatingActionMenu;
    }

    /** Puts the add buttons into the activity's floating menu. */
    public void setupFloatingMenu() {
        // The base menu is set up before buttons are added, and visibility is decided last from
        // the current selection.
        setupFloatingActionMenu();
        addNewHostButton();
        updateFloatingMenu();
    }

    public void setupFloatingActionMenu() {
        setupFloatingActions();
    }

    /** Shows the floating menu while nothing is selected. */
    public void updateFloatingMenu() {
        if (floatingActionMenu != null) {
            // Any selected row hides the menu button; false turns off the animation in both calls.
            if (hostsAdapter != null && hostsAdapter.getSelectedItemCount() > 0) {
                floatingActionMenu.hideMenuButton(false);
            } else {
                floatingActionMenu.showMenuButton(false);
            }
        }
    }

    public void addNewHostButton() {
        if (floatingActionMenu != null) {
            // Every call adds another set of buttons. Each editor receives the group opened at the
            // moment of the tap, since the lambdas read openedGroupId only then.
            floatingActionMenu.addMenuButton(createHeader());
            floatingActionMenu.addMenuButton(createEditorButton(R.string.create_new_group,
                    v -> openEditor(CreateGroupFragment.newInstance(openedGroupId))));
            floatingActionMenu.addMenuButton(createEditorButton(R.string.create_new_local,
                    v -> openEditor(CreateLocalFragment.newInstance(openedGroupId))));
        }
    }

    /** A button of the floating menu that opens an editor. */
    private FloatingActionButton createEditorButton(int labelRes, View.OnClickListener listener) {
        FloatingActionButton button = new FloatingActionButton(getActivity());
        button.setLabelText(getString(labelRes));
        button.setImageResource(R.drawable.fab_add);
        button.setOnClickListener(listener);
        return button;
    }

    /** A new "new host" button of the floating menu. */
    protected FloatingActionButton createHeader() {
        // Without an activity there is nothing to build the button on, and null is returned.
        if (getActivity() == null) {
            return null;
        }
        FloatingActionButton button = new FloatingActionButton(getActivity());
        button.setLabelText(getString(R.string.new_host));
        button.setImageResource(R.drawable.fab_add);
        button.setOnClickListener(v -> openEditor(CreateHostFragment.newInstance(openedGroupId)));
        return button;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(getMenuResId(), menu);
        // Search is wired only when the inflated menu has a search item; a subclass menu may leave
        // it out.
        searchMenuItem = menu.findItem(R.id.search);
        if (searchMenuItem != null) {
            searchHelper = new SearchViewHelper(getActivity(), searchMenuItem);
            searchHelper.init();
            searchHelper.setOnActionExpandListener(new SearchActionListener(this));
            searchHelper.setOnQueryTextListener(new SearchQueryListener(this));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort_type) {
            // Only sorting is handled here; other items go to the base class.
            sortMenu.show(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener listener) {
        // While selecting, a tap toggles the row instead of opening or connecting.
        if (actionModeHelper.isActive()) {
            onItemCheck(position, listener);
            return;
        }
        HostsAdapter.ListItem item = listItems.get(position);
        // View type 1 is a group row and 0 a host row; header rows fall through and the tap does
        // nothing.
        if (item.getViewType() == 1) {
            openGroup(item.group.getIdInDatabase());
        } else if (item.getViewType() == 0 && hostsCallback != null) {
            // Without a hosts callback, a tap on a host does nothing.
            hostsCallback.applyHostSelection(item.host.getId(), item.host);
        }
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener listener) {
        return onItemSelectionStart(position, listener);
    }

    /** Toggles the row; the first selected row starts the action mode, the last one ends it. */
    @Override
    public boolean onItemCheck(int position, GroupSelectionListener listener) {
        // Toggling comes first so the count below already includes this row. For example, the
        // first check gives 1 and starts the mode, a second gives 2 and refreshes it, and
        // unchecking both gives 0 and ends it.
        hostsAdapter.toggleSelection(position);
        listener.onSelectionChanged(hostsAdapter.isSelected(position), hostsAdapter.getAnimationDuration());
        if (hostsAdapter.getSelectedItemCount() == 0) {
            actionModeHelper.finishActionMode();
        } else if (!actionModeHelper.isActive()) {
            // The activity must be an AppCompatActivity, or this cast throws.
            actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
        } else {
            // Invalidating reruns onPrepareActionMode so the title count and item visibility
            // follow the new selection.
            actionModeHelper.invalidateActionMode();
        }
        updateFloatingMenu();
        return true;
    }

    public boolean onItemSelectionStart(int position, GroupSelectionListener listener) {
        return onItemCheck(position, listener);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.hosts_action_menu, menu);
        return true;
    }

    /** Edit and duplicate are offered for one selected row. */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int count = hostsAdapter.getSelectedItemCount();
        mode.setTitle(String.valueOf(count));
        // Duplicate needs the single selected row to be a host, while edit is also shown for a
        // single group.
        boolean oneHost = count == 1 && listItems.get(hostsAdapter.getSelectedItems().get(0)).host != null;
        setMenuItemVisible(menu, R.id.edit, count == 1);
        setMenuItemVisible(menu, R.id.duplicate, oneHost);
        return true;
    }

    private static void setMenuItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Long> hostIds = new ArrayList<>();
        List<Long> groupIds = new ArrayList<>();
        // Selected rows are split by kind; header rows have neither a host nor a group and are
        // left out.
        for (Integer position : hostsAdapter.getSelectedItems()) {
            HostsAdapter.ListItem row = listItems.get(position);
            if (row.host != null) {
                hostIds.add(row.host.getId());
            } else if (row.group != null) {
                groupIds.add(row.group.getIdInDatabase());
            }
        }
        int id = item.getItemId();
        if (id == R.id.edit || id == R.id.duplicate) {
            // The host is reloaded from the database by id, so the editor gets the stored state
            // rather than the row's object.
            if (!hostIds.isEmpty()) {
                Host host = AdapterRegistry.getInstance().getHostsDbAdapter().getApplicationModel(hostIds.get(0));
                openEditor(id == R.id.edit ? EditHostFragment.newInstance(host) : DuplicateHostFragment.newInstance(host));
            } else if (!groupIds.isEmpty() && groupsCallback != null) {
                groupsCallback.delete(groupIds.get(0));
            }
        } else if (id == R.id.delete) {
            // Hosts and groups go through separate callbacks, and either is skipped when its
            // callback is missing.
            if (!hostIds.isEmpty() && hostsCallback != null) {
                hostsCallback.delete(toArray(hostIds));
            }
            if (!groupIds.isEmpty() && groupsCallback != null) {
                groupsCallback.delete(toArray(groupIds));
            }
        } else {
            // Unknown items are left to others and the mode stays open.
            return false;
        }
        // Ending the mode runs onDestroyActionMode, which clears the selection and brings the
        // floating menu back.
        actionModeHelper.finishActionMode();
        return true;
    }

    private static long[] toArray(List<Long> ids) {
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /** Shows an editor over the list, back to the list on back. */
    protected void openEditor(Fragment editor) {
        // The back stack entry makes back return from the editor to this list.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, editor)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // This runs for every way the mode ends, including the system's close button, so the
        // selection and floating menu are reset here rather than in each action.
        actionModeHelper.onActionModeDestroyed();
        hostsAdapter.clearSelection();
        updateFloatingMenu();
    }

    /** The grid's layout manager. */
    protected GridLayoutManager getLayoutManager() {
        return layoutManagerProvider.getLayoutManager();
    }
}
