package com.server.auditor.ssh.client.hosts.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.host.ui.CreateHostFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostsJobTest {

    static SshNavigationDrawerActivity start() {
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment content(SshNavigationDrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static View fabButton(SshNavigationDrawerActivity activity, String label) {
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
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        shadowOf(Looper.getMainLooper()).idle();
        List<Host> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        assertEquals(1, hosts.size());
        assertEquals("10.0.0.5", hosts.get(0).getHost());
        assertEquals("web", hosts.get(0).getAlias());
        HostListFragment list = (HostListFragment) content(activity);
        assertEquals(2, list.listItems.size());
    }
}
