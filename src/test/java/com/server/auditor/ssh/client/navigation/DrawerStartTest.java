/*
 * Robolectric tests that start the navigation drawer activity and check what the user sees: which
 * fragment fills the content frame after each drawer item, the theme item, the first sync on a
 * network change, and the local key on a fresh install. Most tests go through start(), which gives
 * a resumed activity with its main looper drained. open() then drives the real drawer and menu and
 * reads the fragment left in the content frame. Settings are read and written through the
 * AppSettings singleton, so each test sets what it needs before start().
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;


import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DrawerStartTest {

    /**
     * Every screen test begins here. AppHost.prepare() has to run before the activity is built.
     * setup() takes the activity through create, start and resume.
     */
    static SshNavigationDrawerActivity start() {
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // Draining the main looper runs work the activity posted while starting, such as the
        // fragment transaction for the first screen. Without it the content frame can still be
        // empty when the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks a drawer item the way a user does: opens the drawer, taps the item, the drawer closes. */
    static Fragment open(SshNavigationDrawerActivity activity, int navViewId, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer counts as open straight away. The menu
        // action below then acts on an open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = activity.findViewById(navViewId);
        // performIdentifierAction sends the item to the NavigationView's selection listener, just
        // as a tap on the menu row would.
        nav.getMenu().performIdentifierAction(itemId, 0);
        // The drawer slides shut (no animation frames run here); once closed it opens the picked screen.
        drawer.closeDrawer(GravityCompat.START, false);
        // The screen change is queued work, so the looper must be drained before the content frame
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever fragment fills the content frame. This may be null if the item opened
        // no screen, in which case the caller's getClass() throws.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void startShowsTheDrawerAndEachSectionOpensItsScreen() {
        SshNavigationDrawerActivity activity = start();
        // A fresh start with no item picked shows the hosts list.
        assertEquals("HostListFragment", activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getClass().getSimpleName());

        // All picks reuse one activity, so each one replaces the screen left by the one before it.
        // The last pick goes back to hosts, which checks that a screen shown earlier can be opened
        // again.
        assertEquals("TerminalsFragment", open(activity, R.id.nav_view, R.id.terminals_nav_item).getClass().getSimpleName());
        assertEquals("PortForwardingFragment", open(activity, R.id.nav_view, R.id.pf_rules_nav_item).getClass().getSimpleName());
        assertEquals("IdentitiesFragment", open(activity, R.id.nav_view, R.id.keychains_nav_item).getClass().getSimpleName());
        assertEquals("KnownHostsFragment", open(activity, R.id.nav_view, R.id.known_hosts_nav_item).getClass().getSimpleName());
        assertEquals("HistoryFragment", open(activity, R.id.nav_view, R.id.histories_nav_item).getClass().getSimpleName());
        // Settings and feedback sit in the bottom NavigationView, not the main one, so open() is
        // given that view's id.
        assertEquals("SettingsContainerFragment", open(activity, R.id.nav_view_bottom, R.id.settings_nav_item).getClass().getSimpleName());
        assertEquals("HelpFragment", open(activity, R.id.nav_view_bottom, R.id.feedback_nav_item).getClass().getSimpleName());
        assertEquals("HostListFragment", open(activity, R.id.nav_view, R.id.hosts_nav_item).getClass().getSimpleName());
    }

    /** The drawer's theme item moves to the next theme, and the screen comes back in it. */
    @Test
    public void themeItemSwitchesToTheDarkTheme() {
        SshNavigationDrawerActivity activity = start();
        // This calls the activity's selection handler directly instead of going through open().
        // The drawer plays no part; only the theme change is under test.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.themes_nav_item));
        // On a fresh start, one selection leaves theme id 1.
        assertEquals(1, AppSettings.getInstance().getThemeId());
        // A new activity is built instead of recreating the old one. It takes its theme from the
        // saved setting when it is created, and the toolbar colour it resolves is white.
        SshNavigationDrawerActivity recreated = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        assertEquals(Color.WHITE, ThemeHelper.resolveThemeColor(recreated, R.attr.toolbarElementColor));
    }

    /** The first sync starts on a network change that finds the screen in front; one while it is paused waits. */
    @Test
    public void initialSyncWaitsForANetworkChangeWhileTheScreenIsShown() {
        AppHost.prepare();
        ActivityController<SshNavigationDrawerActivity> screen = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        // The activity is paused first, so the broadcast below reaches a screen that is not in
        // front.
        screen.pause();
        screen.get().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // While paused, the network change leaves the first sync still pending.
        assertTrue(AppSettings.getInstance().isInitialSyncNeeded());
        // Once the activity is resumed, the same broadcast clears the flag. The order of pause,
        // broadcast, then resume, broadcast is the point of the test.
        screen.resume();
        screen.get().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.getInstance().isInitialSyncNeeded());
    }

    @Test
    public void withAnAccountTheDrawerAlsoOpensSftpAndSnippets() {
        // Logged-in state is set before start(), so the drawer is built with the account-only
        // items.
        AppSettings.getInstance().setLoggedIn(true);
        SshNavigationDrawerActivity activity = start();
        assertEquals("SftpFragment", open(activity, R.id.nav_view, R.id.sftp_nav_item).getClass().getSimpleName());
        assertEquals("BaseSnippetFragment", open(activity, R.id.nav_view, R.id.snippets_nav_item).getClass().getSimpleName());
    }

    @Test
    public void aFreshInstallDerivesItsLocalKeyOnceAndTheNextStartReadsItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Application found no local key: it opened the launcher itself.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(SshNavigationDrawerActivity.class.getName(), launch.getComponent().getClassName());
        start();
        KeyStorage keys = AppSettings.getInstance().getCryptoKeyStorage();
        // The key is not there as soon as the activity starts. The loop polls up to 500 times, 10
        // ms apart, for about 5 s in all. Each round drains the main looper so callbacks posted
        // there can run, and the loop stops once the key has any bytes.
        for (int i = 0; i < 500 && keys.loadKey(KeyStorage.KeyType.LOCAL).length == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        byte[] key = keys.loadKey(KeyStorage.KeyType.LOCAL);
        // A derived local key is 32 bytes long.
        assertEquals(32, key.length);

        // Clearing the recorded starts means the next check sees only what the second onCreate
        // does.
        shadowOf(app).clearNextStartedActivities();
        app.onCreate();
        // With the key now stored, onCreate starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        start();
        shadowOf(Looper.getMainLooper()).idle();
        // The second start reads back the same bytes instead of deriving new ones, both from
        // storage and through getLocalKey.
        assertArrayEquals(key, AppSettings.getInstance().getCryptoKeyStorage().loadKey(KeyStorage.KeyType.LOCAL));
        assertArrayEquals(key, AppSettings.getInstance().getLocalKey(app).getEncoded());
    }
}
