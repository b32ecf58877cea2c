/*
 * Checks ActionModeController through a callback wired the way the history list wires it. Creating
 * the mode records the menu and delegates to onActionModeCreated with the history contextual menu,
 * and destroying it counts the call and ends the controller's mode. One test starts a mode and
 * checks the inflated items; the other finishes the mode from outside and checks that the
 * controller ends exactly once.
 */
package com.server.auditor.ssh.client.history;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The contextual action mode of the history list, driven the way HistoryFragment drives it: its
 * onCreateActionMode hands over to onActionModeCreated and its onDestroyActionMode calls
 * finishActionMode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionModeControllerTest {

    /**
     * Shared by the callback and the tests, so the callback acts on the same controller that the
     * test starts.
     */
    private final ActionModeController controller = new ActionModeController();
    private AppCompatActivity activity;
    private Menu createdMenu;
    /**
     * Counts onDestroyActionMode calls; the finish test expects exactly one.
     */
    private int destroyed;

    private final ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            createdMenu = menu;
            // The return value decides whether the mode starts: under the ActionMode.Callback
            // contract, returning false aborts it.
            return controller.onActionModeCreated(mode, menu, R.menu.history_contextual_menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            destroyed++;
            // Runs inside the destroy callback, so finishActionMode is entered while the mode is
            // already ending; the second test checks that this does not lead to a second destroy.
            controller.finishActionMode();
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
    }

    @Test
    public void startInflatesTheContextualMenu() {
        controller.startActionMode(activity, callback);

        assertTrue(controller.isActive());
        assertNotNull(controller.getActionMode());
        // Both items come from the history contextual menu that onActionModeCreated inflated into
        // the recorded menu.
        assertNotNull(createdMenu.findItem(R.id.delete));
        assertNotNull(createdMenu.findItem(R.id.connect));
    }

    @Test
    public void finishingFromTheDestroyCallbackEndsTheModeOnce() {
        controller.startActionMode(activity, callback);
        ActionMode mode = controller.getActionMode();

        // Finishing from outside goes through the callback's onDestroyActionMode, which in turn
        // calls finishActionMode.
        mode.finish();

        assertFalse(controller.isActive());
        assertSame(1, destroyed);
    }
}
