/*
 * Robolectric tests of the hosts screen in SshNavigationDrawerActivity: creating hosts and groups
 * from the floating action menu, port validation, editing, duplicating, searching, sorting,
 * tagging, the proxy upsell and connecting with a group's SSH settings. The public static helpers
 * open the screen, return the current content fragment, find a menu button by its label, press an
 * editor's save item and fill fields, and other tests call them too. start and save idle the main
 * looper themselves; after other clicks the tests idle it, so that posted fragment transactions
 * finish before the next assertion.
 */
package com.server.auditor.ssh.client.hosts.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.layout.chaining.ChainingHostsEditFragment;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.host.ui.CreateHostFragment;
import com.server.auditor.ssh.client.host.ui.DuplicateHostFragment;
import com.server.auditor.ssh.client.host.ui.EditHostFragment;
import com.server.auditor.ssh.client.identities.SelectIdentityFragment;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.hostsync.HostUpdater;
import com.server.auditor.ssh.client.layout.knownhosts.KnownHostsJobTest;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.proxyeditor.ProxyEditFragment;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostsJobTest {

    /**
     * AppHost.prepare runs before the activity is built, and the idle lets the first content
     * fragment attach before the activity is returned.
     */
    static SshNavigationDrawerActivity start() {
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * content_frame holds whatever screen is current, so the result changes as editors replace the
     * list and close again.
     */
    public static Fragment content(SshNavigationDrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Buttons are matched by label text among the menu's children. A missing label fails with an
     * AssertionError that names it.
     */
    public static View fabButton(SshNavigationDrawerActivity activity, String label) {
        FloatingActionMenu menu = activity.findViewById(R.id.floating_action_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                return child;
            }
        }
        throw new AssertionError("no FAB " + label);
    }

    /** The FAB's New host opens the editor; saving stores the host and the list shows it. */
    @Test
    public void newHostFromTheFloatingMenu() {
        SshNavigationDrawerActivity activity = start();
        assertTrue(content(activity) instanceof HostListFragment);
        fabButton(activity, activity.getString(R.string.new_host)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment editor = content(activity);
        assertTrue(String.valueOf(editor), editor instanceof CreateHostFragment);
        View view = editor.getView();
        ((EditText) view.findViewById(R.id.alias_edit_text)).setText("web");
        ((EditText) view.findViewById(R.id.host_edit_text)).setText("10.0.0.5");
        // A port too long for a number is refused with the port's error, and nothing is saved.
        type(view, R.id.ssh_port_edit_text, "99999999999");
        // The too-long port is refused, so the editor stays in content_frame and the same view can
        // be checked and edited again.
        save(editor);
        assertEquals(activity.getString(R.string.error_incorrect_port),
                String.valueOf(((EditText) view.findViewById(R.id.ssh_port_edit_text)).getError()));
        assertTrue(AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter().isEmpty());
        // With the port left empty, the save goes through.
        type(view, R.id.ssh_port_edit_text, "");
        save(editor);
        List<Host> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        assertEquals(1, hosts.size());
        assertEquals("10.0.0.5", hosts.get(0).getHost());
        assertEquals("web", hosts.get(0).getAlias());
        HostListFragment list = (HostListFragment) content(activity);
        // One host gives two rows: the host is read from index 1, and index 0 holds a row of
        // another kind.
        assertEquals(2, list.listItems.size());
    }

    /**
     * Saving goes through the options-item path with a fake save item; the idle then runs the
     * transaction that closes the editor.
     */
    public static void save(Fragment editor) {
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the editor's SSH section unless it is open already (a tap on its header toggles it). */
    public static void expandSsh(View form) {
        // The checkbox shows whether the section is open; a tap on an open header would close it,
        // hence the check first.
        if (!((CheckBox) form.findViewById(R.id.show_hide_ssh)).isChecked()) {
            form.findViewById(R.id.ssh_head_layout).performClick();
        }
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The hosts the list shows, in its order. */
    public static List<Host> shownHosts(HostListFragment list) {
        // Rows with a null host are skipped, so only host rows are kept, in list order.
        List<Host> hosts = new java.util.ArrayList<>();
        for (HostsAdapter.ListItem item : list.listItems) {
            if (item.host != null) {
                hosts.add(item.host);
            }
        }
        return hosts;
    }

    /**
     * A group made in the group editor lends its SSH port and user to a host made inside it that
     * leaves them empty; tapping the host connects with them. Deleting the host (once synced) marks
     * it, and its server id stays for the sync until the server has it.
     */
    @Test
    public void hostInGroupConnectsWithGroupSettingsAndDeleteIsSyncedOnce() throws Exception {
        // A loopback port that takes the connection and never speaks, so the session stays open
        // until it is checked.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        SshNavigationDrawerActivity activity = start();
        // Pro mode is switched on so that the paid agent-forwarding checkbox accepts the tap made
        // further down.
        AppSettings.getInstance().setProMode(true);
        fabButton(activity, activity.getString(R.string.create_new_group)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment groupEditor = content(activity);
        View form = groupEditor.getView();
        expandSsh(form);
        type(form, R.id.alias_edit_text, "prod");
        // The group's port is the silent socket's, so a connection that uses the group's settings
        // lands on it.
        type(form, R.id.ssh_port_edit_text, String.valueOf(silent.getLocalPort()));
        ((IdentityEditorLayout) form.findViewById(R.id.ssh_identity_editor_layout)).getUsernameEditText().setText("admin");
        save(groupEditor);

        HostListFragment list = (HostListFragment) content(activity);
        assertEquals("prod", list.listItems.get(1).group.getTitle());
        // Tapping the group row opens the group, so the host created next is saved inside it.
        list.onItemClick(1, (selected, duration) -> { });
        fabButton(activity, activity.getString(R.string.new_host)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment hostEditor = content(activity);
        type(hostEditor.getView(), R.id.alias_edit_text, "app");
        type(hostEditor.getView(), R.id.host_edit_text, "127.0.0.1");
        // The first tap on agent forwarding, a paid setting, is the host's own and is saved.
        hostEditor.getView().findViewById(R.id.checkbox_use_agent_forwarding).performClick();
        save(hostEditor);

        list = (HostListFragment) content(activity);
        assertEquals(2, list.listItems.size());
        Host host = list.listItems.get(1).host;
        assertEquals("prod", host.getGroup().getTitle());
        assertTrue(host.getSshProperties().isUseAgentForwarding());
        // Tapping the host starts a session; its port and user can only come from the group,
        // because the host left both empty.
        list.onItemClick(1, (selected, duration) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> sessions = SessionManager.getInstance().getTerminalSessionIds();
        assertEquals(1, sessions.size());
        ActiveConnection connection = SessionManager.getInstance().getActiveConnection(sessions.get(0));
        assertEquals(Integer.valueOf(silent.getLocalPort()), connection.getSshProperties().getPort());
        assertEquals("admin", connection.getSshProperties().getIdentity().getUsername());

        HostsDBAdapter hosts = AdapterRegistry.getInstance().getHostsDbAdapter();
        // Giving the host a server id (7) and status 0 makes it look synced, so deleting it must
        // keep that id for the next sync instead of just dropping the row.
        ContentValues synced = new ContentValues();
        synced.put(Column.ID_ON_SERVER, 7L);
        synced.put(Column.STATUS, 0);
        hosts.editByLocalId(host.getId(), synced);
        // The test goes back to the hosts screen through the drawer and reopens the group to find
        // the host at row 1.
        list = (HostListFragment) KnownHostsJobTest.navigate(activity, R.id.hosts_nav_item);
        list.openGroup(host.getGroup().getIdInDatabase());
        assertEquals("app", list.listItems.get(1).host.getAlias());
        // A long press starts selection mode on the host, and the delete action is then sent
        // through that mode.
        list.onItemLongClick(1, (selected, duration) -> { });
        list.onActionItemClicked(KnownHostsJobTest.actionMode(list), new RoboMenuItem(R.id.delete));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hosts.getItemListWhichNotDeleted().isEmpty());
        // Read twice: the second read returns the same id, so reading does not consume it before
        // the server has it.
        assertEquals(Collections.singletonList(7L), hosts.getDeletedRemoteId());
        assertEquals(Collections.singletonList(7L), hosts.getDeletedRemoteId());
        // The path's root header leads back to the top, where the group is listed.
        ((ViewGroup) list.getView().findViewById(R.id.path_items_lin_lay)).getChildAt(0).performClick();
        assertEquals("prod", list.listItems.get(1).group.getTitle());
        // A second "prod" is asked about first: the editor stays until the answer, Cancel saves nothing.
        fabButton(activity, activity.getString(R.string.create_new_group)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        groupEditor = content(activity);
        type(groupEditor.getView(), R.id.alias_edit_text, "prod");
        save(groupEditor);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(groupEditor, content(activity));
        // getItemsListByGroupId(null) lists top-level groups; after Cancel there is still one.
        assertEquals(1, AdapterRegistry.getInstance().getGroupDbAdapter().getItemsListByGroupId(null).size());
        // The second save brings the question back, and the positive answer stores the duplicate
        // title and closes the editor.
        save(groupEditor);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof HostListFragment);
        assertEquals(2, AdapterRegistry.getInstance().getGroupDbAdapter().getItemsListByGroupId(null).size());
        // The session ends with its peer inside this test, not while the next test sets up.
        silent.close();
        // Closing the socket ends the session's connection, and the wait lasts until
        // SessionManager holds no sessions.
        SshTerminalSessionTest.await(() -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    /** A port typed on a new host is still there after a visit to the identity picker and back. */
    @Test
    public void typedPortSurvivesAVisitToAnotherPicker() {
        SshNavigationDrawerActivity activity = start();
        fabButton(activity, activity.getString(R.string.new_host)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(content(activity).getView(), R.id.ssh_port_edit_text, "2222");
        // The attach button inside the identity editor moves to SelectIdentityFragment; the back
        // press then returns to the host editor, whose port field is checked.
        content(activity).getView().findViewById(R.id.ssh_identity_editor_layout)
                .findViewById(R.id.attach_identity_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(content(activity)), content(activity) instanceof SelectIdentityFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2222", ((EditText) content(activity).getView().findViewById(R.id.ssh_port_edit_text)).getText().toString());
    }

    /** Proxies and jump hosts are for paid accounts: a free account's button leads to the upsell. */
    @Test
    public void proxyNeedsAPlan() {
        SshNavigationDrawerActivity activity = start();
        fabButton(activity, activity.getString(R.string.new_host)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment editor = content(activity);
        expandSsh(editor.getView());
        editor.getView().findViewById(R.id.ssh_attach_proxy_button).performClick();
        // getNextStartedActivity returns the Intent the click sent without launching it, so only
        // its target class is checked.
        Intent upsell = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), upsell.getComponent().getClassName());
    }

    /** Search narrows the list; a selected host is edited and duplicated through its editors. */
    @Test
    public void searchEditAndDuplicate() {
        AppHost.prepare();
        // Both hosts are added through HostUpdater before the activity is built, so the list
        // already shows them at setup: two hosts plus the extra row make three.
        HostUpdater updater = AdapterRegistry.getInstance().getSyncServiceUtils(AdapterRegistry.getInstance().getSyncServiceHelper());
        updater.addHost(new Host("127.0.0.3", "db", new SshProperties()));
        updater.addHost(new Host("127.0.0.4", "web", new SshProperties()));
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HostListFragment list = (HostListFragment) content(activity);
        assertEquals(3, list.listItems.size());

        // The search view must be expanded before a query is set; setQuery with false filters
        // without submitting, and the idle applies the filter.
        list.searchMenuItem.expandActionView();
        list.searchHelper.getSearchView().setQuery("db", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.listItems.size());
        assertEquals("db", list.listItems.get(1).host.getAlias());
        // A search with no hits says so.
        list.searchHelper.getSearchView().setQuery("zzz", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getView().findViewById(R.id.grid_empty_title).isShown());
        // The "db" filter is put back so that row 1 is that host for the edit below.
        list.searchHelper.getSearchView().setQuery("db", false);
        shadowOf(Looper.getMainLooper()).idle();

        list.onItemLongClick(1, (selected, duration) -> { });
        // The selection mode comes from KnownHostsJobTest's helper, and the edit item opens
        // EditHostFragment for the selected host.
        list.onActionItemClicked(KnownHostsJobTest.actionMode(list), new RoboMenuItem(R.id.edit));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment editor = content(activity);
        assertTrue(String.valueOf(editor), editor instanceof EditHostFragment);
        type(editor.getView(), R.id.alias_edit_text, "database");
        save(editor);

        list = (HostListFragment) content(activity);
        list.searchMenuItem.collapseActionView();
        shadowOf(Looper.getMainLooper()).idle();
        // Where the renamed host sits depends on the list's order after the rename, so its row is
        // looked up, not assumed.
        int row = "database".equals(list.listItems.get(1).host.getAlias()) ? 1 : 2;
        assertEquals("database", list.listItems.get(row).host.getAlias());
        list.onItemLongClick(row, (selected, duration) -> { });
        list.onActionItemClicked(KnownHostsJobTest.actionMode(list), new RoboMenuItem(R.id.duplicate));
        shadowOf(Looper.getMainLooper()).idle();
        editor = content(activity);
        assertTrue(String.valueOf(editor), editor instanceof DuplicateHostFragment);
        // The duplicate is saved unchanged, so the total goes from 2 to 3, and two of the hosts
        // share the address 127.0.0.3.
        save(editor);
        List<Host> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        assertEquals(3, hosts.size());
        int copies = 0;
        for (Host host : hosts) {
            copies += "127.0.0.3".equals(host.getHost()) ? 1 : 0;
        }
        assertEquals(2, copies);
    }

    /** The sort menu's choice orders the list: by name, or by last use and then age. */
    @Test
    public void sortMenuOrdersByNameOrByDate() {
        AppHost.prepare();
        HostUpdater updater = AdapterRegistry.getInstance().getSyncServiceUtils(AdapterRegistry.getInstance().getSyncServiceHelper());
        // addHost returns the local id that editByLocalId needs below.
        int web = updater.addHost(new Host("127.0.0.6", "web", new SshProperties()));
        int db = updater.addHost(new Host("127.0.0.7", "db", new SshProperties()));
        // web was used last: each host's time is set here, not left to the clock of the adds
        HostsDBAdapter hosts = AdapterRegistry.getInstance().getHostsDbAdapter();
        ContentValues used = new ContentValues();
        used.put(Column.INTERACTION_DATE, "2020-01-02 10:00:00");
        hosts.editByLocalId(web, used);
        used.put(Column.INTERACTION_DATE, "2020-01-01 10:00:00");
        // web's interaction date is the later of the two, so a sort by last use puts web first.
        hosts.editByLocalId(db, used);
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HostListFragment list = (HostListFragment) content(activity);
        // The default order puts db before web, consistent with sorting by name.
        assertEquals("db", list.listItems.get(1).host.getAlias());

        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.sort_type)));
        // The sort item opens a popup window; clicking its by-date entry reorders the list at
        // once, and web moves to row 1.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sort_type_by_date).performClick();
        assertEquals("web", list.listItems.get(1).host.getAlias());
    }

    /** A tag typed in the host editor is stored and linked to the saved host. */
    @Test
    public void tagTypedInTheEditorIsSavedWithTheHost() {
        SshNavigationDrawerActivity activity = start();
        fabButton(activity, activity.getString(R.string.new_host)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment editor = content(activity);
        type(editor.getView(), R.id.alias_edit_text, "tagged");
        type(editor.getView(), R.id.host_edit_text, "127.0.0.5");
        ((EditText) editor.getView().findViewById(R.id.tags_chips_multi_auto_complete)).getText().append("prod");
        // The tag is typed as plain text in the chips field, and the save alone turns it into the
        // host's only tag.
        save(editor);
        List<Host> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        assertEquals(1, hosts.size());
        // The tags are read back through the editor's lookup for the saved host, which shows that
        // the tag is linked to it and not just stored.
        List<TagDBModel> tags = TagsEditorLayout.getTagsForConnection(hosts.get(0));
        assertEquals(1, tags.size());
        assertEquals("prod", tags.get(0).getTitle());
    }
}
