/*
 * Robolectric test of the known-hosts screen. It seeds two stored host keys, starts the drawer
 * activity and reaches the list through navigate, which opens the drawer, taps the menu item and
 * then calls the drawer's own listeners to report it closed before draining the main looper. The
 * test then drives the list's selection and action-mode menu through actionMode, which finds the
 * fragment's ActionModeController by reflection. After each action it checks both the database and
 * the adapter's row count.
 */
package com.server.auditor.ssh.client.layout.knownhosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.history.ActionModeController;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.host.ui.DuplicateHostFragment;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnownHostsJobTest {

    /** Opens a drawer item the way a user does: open the drawer, tap the item, the drawer closes. */
    public static Fragment navigate(SshNavigationDrawerActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it counts as open at once and the
        // tap below happens on an open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        // The drawer slides shut over frames that Robolectric never draws: its listeners are told
        // it closed, as the platform does when the slide ends.
        try {
            // mListeners is a private field of DrawerLayout; if the library has no field by that
            // name, the reflective lookup throws and the catch below turns it into a test failure.
            java.lang.reflect.Field listeners = DrawerLayout.class.getDeclaredField("mListeners");
            listeners.setAccessible(true);
            // Iterates over a copy so a listener that removes itself during onDrawerClosed cannot
            // disturb the loop; the drawer view handed to each listener is the navigation view's
            // parent.
            for (Object listener : new java.util.ArrayList<>((List<?>) listeners.get(drawer))) {
                ((DrawerLayout.DrawerListener) listener).onDrawerClosed((View) nav.getParent());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Idling runs the fragment transaction the closed-drawer callback posted, so the lookup
        // below sees the new screen rather than the old one.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever fragment now fills content_frame, or null when none does.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Known hosts lists the stored keys; delete removes one, add as host opens a host editor with its port. */
    @Test
    public void listDeleteAndAddAsHost() {
        AppHost.prepare();
        // The bracketed host with a port is the form the editor must later strip: the last
        // assertion expects plain example.org in the host field.
        AdapterRegistry.getInstance().getKnownHostsDbAdapter().add(new KnownHostsDBModel("[example.org]:2222", "ssh-ed25519 AAAA1"));
        AdapterRegistry.getInstance().getKnownHostsDbAdapter().add(new KnownHostsDBModel("old.example.org", "ssh-ed25519 AAAA2"));
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        KnownHostsFragment list = (KnownHostsFragment) navigate(activity, R.id.known_hosts_nav_item);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        // Both seeded keys show as rows.
        assertEquals(2, rows.getAdapter().getItemCount());

        List<KnownHost> shown = AdapterRegistry.getInstance().getKnownHostsDbAdapter().getKnownHostsItems();
        // The stored order is not assumed: the index of the old host is looked up and used as the
        // row position, which relies on the adapter listing rows in the same order as
        // getKnownHostsItems.
        int old = shown.get(0).getHost().startsWith("old") ? 0 : 1;
        // A long press selects the row and starts the action mode that actionMode fetches next.
        list.onItemLongClick(old, (selected, duration) -> { });
        list.onActionItemClicked(actionMode(list), new RoboMenuItem(R.id.delete));
        shadowOf(Looper.getMainLooper()).idle();
        // Counting rows not flagged deleted lets the check hold whether delete removes the row or
        // only marks it.
        assertEquals(1, AdapterRegistry.getInstance().getKnownHostsDbAdapter().getItemListWhichNotDeleted().size());
        assertEquals(1, rows.getAdapter().getItemCount());

        // After the delete only the bracketed host is left, at position 0.
        list.onItemLongClick(0, (selected, duration) -> { });
        list.onActionItemClicked(actionMode(list), new RoboMenuItem(R.id.add_to_host));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The fragment's string form is the failure message, so a wrong screen shows which
        // fragment appeared instead.
        assertTrue(String.valueOf(editor), editor instanceof DuplicateHostFragment);
        View form = editor.getView();
        // The editor's host field holds the name without the brackets or port, example.org from
        // [example.org]:2222.
        assertEquals("example.org", ((EditText) form.findViewById(R.id.host_edit_text)).getText().toString());
    }

    /** The action mode the fragment's selection started (the one its menu items finish). */
    public static ActionMode actionMode(Fragment fragment) {
        try {
            // Only fields declared on the fragment's own runtime class are searched, and the type
            // must match exactly, so an inherited field or a subclass of ActionModeController is
            // not found.
            for (java.lang.reflect.Field field : fragment.getClass().getDeclaredFields()) {
                if (field.getType() == ActionModeController.class) {
                    field.setAccessible(true);
                    return ((ActionModeController) field.get(fragment)).getActionMode();
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        // Reached when the fragment declares no field of that type, failing the test rather than
        // returning null.
        throw new AssertionError("no action mode controller");
    }
}
