/*
 * Drives the keychain from the navigation drawer. openKeychain builds the main activity, selects
 * the keychain drawer item and steps the drawer's closing animation until an IdentitiesFragment
 * fills content_frame. clickFab presses a floating-menu button by its label, and waitFinished
 * polls until an activity finishes. One test generates a key through SshKeyGenActivity and checks
 * it is stored under its label. The other pastes a generated key, shares it by email through the
 * list's action mode, checks that the chooser carries two files, and then deletes the key.
 */
package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.identities.IdentitiesFragment;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.view.ActionMode;

import com.valmenex.torsano.libtermius.Keygen;
import com.valmenex.torsano.libtermius.wrappers.options.KeygenOptions;
import com.valmenex.torsano.libtermius.SshKey;
import com.valmenex.terminal.transport.ssh.keys.SshKeyType;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The keychain from the app's start: the drawer's keychain item, its floating menu and the key screens. */
@RunWith(RobolectricTestRunner.class)
public class KeychainTest {

    /**
     * The drawer is opened without animation so that selecting the item closes it from a known
     * state.
     */
    static SshNavigationDrawerActivity openKeychain() {
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.keychains_nav_item));
        // The drawer slides shut over a few frames; its close opens the chosen screen.
        for (int i = 0; i < 40; i++) {
            // 40 steps of 25 ms give about 1 s of looper time; computeScroll advances the drawer's
            // scroller on each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // On failure the message shows the content fragment, the drawer's widths and open and
        // visible state, and the activity's private navigation fields read by reflection, to show
        // why the keychain was not opened.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) + " " + drawer.getWidth() + " " + nav.getWidth() + " " + drawer.isDrawerOpen(GravityCompat.START) + " " + drawer.isDrawerVisible(GravityCompat.START) + " " + org.robolectric.util.ReflectionHelpers.getField(activity, "pendingFragment") + " " + org.robolectric.util.ReflectionHelpers.getField(activity, "currentFragment") + " " + ((com.server.auditor.ssh.client.navigation.DrawerViewModel) org.robolectric.util.ReflectionHelpers.getField(activity, "drawerViewModel")).getCounterLiveData().getValue(),
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IdentitiesFragment);
        return activity;
    }

    /**
     * Matches the label text exactly and clicks the first matching button; no match throws an
     * AssertionError naming the label.
     */
    public static void clickFab(SshNavigationDrawerActivity activity, String label) {
        FloatingActionMenu menu = activity.findViewById(R.id.floating_action_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Up to 600 polls at 50 ms, about 30 s, idling the main looper each time so posted work
     * completes.
     */
    static <T extends android.app.Activity> T waitFinished(T activity) throws InterruptedException {
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void generatesAKeyFromTheKeychain() throws Exception {
        SshNavigationDrawerActivity main = openKeychain();
        clickFab(main, "Generate key");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The "Generate key" button must start the key generation screen.
        assertEquals(SshKeyGenActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SshKeyGenActivity> controller = Robolectric.buildActivity(SshKeyGenActivity.class, intent).setup();
        SshKeyGenActivity gen = controller.get();
        ((EditText) gen.findViewById(R.id.editForLabel)).setText("work key");
        // Generation finishes the screen only later, so the test waits for it to finish.
        gen.onOptionsItemSelected(new RoboMenuItem(R.id.generate));
        waitFinished(gen);

        // One stored key whose label is the one typed.
        List<SshKeyInfo> keys = AdapterRegistry.getInstance().getSshKeyDbAdapter().getStorageKeysItemListView();
        assertEquals(1, keys.size());
        assertEquals("work key", keys.get(0).getLabel());
    }

    @Test
    public void aPastedKeyIsSharedByMailAndDeleted() throws Exception {
        SshNavigationDrawerActivity main = openKeychain();
        clickFab(main, "Paste key");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The "Paste key" button starts the edit screen with the "new" action.
        assertEquals("new", intent.getAction());
        SshKeyManagerChangeActivity paste = Robolectric.buildActivity(SshKeyManagerChangeActivity.class, intent).setup().get();
        KeygenOptions options = new KeygenOptions();
        options.setKeyType(SshKeyType.ED25519.ordinal());
        options.setIncludePublicKey(true);
        // A real key pair is generated so that the pasted private and public parts match.
        SshKey generated = Keygen.generateSshKey(options);
        ((EditText) paste.findViewById(R.id.editForTitleOfPublicKey)).setText("pasted");
        ((EditText) paste.findViewById(R.id.editForPrivateKey)).setText(generated.getPrivateKey());
        ((EditText) paste.findViewById(R.id.editForPublicKey)).setText(generated.getPublicKey());
        // Saving finishes the screen at once, as the next line asserts without waiting.
        paste.onOptionsItemSelected(new RoboMenuItem(R.id.save_key));
        assertTrue(paste.isFinishing());

        IdentitiesFragment keychain = (IdentitiesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Reloads the list so it includes the key saved by the other activity.
        keychain.reloadItems();
        int row = 1; // after the keys' header
        // A long click starts the action mode with that row selected; the listener passed in does
        // nothing.
        keychain.onItemLongClick(row, (selected, id) -> { });
        // The action mode is read from the fragment's private actionModeHelper field.
        ActionMode mode = ((com.server.auditor.ssh.client.history.ActionModeController) ReflectionHelpers.getField(keychain, "actionModeHelper")).getActionMode();
        // Sharing writes the key files first, so it needs mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sharing by email writes the key files and starts a chooser.
        keychain.onActionItemClicked(mode, new RoboMenuItem(R.id.export_via_email));
        Intent chooser;
        do {
            // Other intents started before the chooser are skipped until the chooser is found.
            chooser = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // The chooser wraps the send intent carrying the files.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two files, the first named after the title "pasted" with a .pub suffix.
        assertEquals(2, files.size());
        assertEquals("pasted.pub", files.get(0).getLastPathSegment());

        // The row is selected again with a long click to get a fresh action mode for deleting.
        keychain.onItemLongClick(row, (selected, id) -> { });
        mode = ((com.server.auditor.ssh.client.history.ActionModeController) ReflectionHelpers.getField(keychain, "actionModeHelper")).getActionMode();
        keychain.onActionItemClicked(mode, new RoboMenuItem(R.id.delete));
        // Idling the looper lets the delete finish before the stored keys are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdapterRegistry.getInstance().getSshKeyDbAdapter().getStorageKeysItemListView().isEmpty());
    }
}
