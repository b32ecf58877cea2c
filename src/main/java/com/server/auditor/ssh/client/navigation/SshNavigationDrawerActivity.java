/*
 * Runs the app's main screen: a navigation drawer and a bottom menu that swap top-level fragments
 * in one content frame. SFTP and snippets sections appear only while the user is logged in with
 * sync enabled. Intents are queued on SessionManager as IntentHandler objects. Those handlers
 * write the LastOpenedFragment preference and set fragmentRefreshPending, so onResume reopens the
 * saved section. Sync-service results arrive in onServiceCallback, which drives relogin, key
 * derivation, migration and refresh broadcasts; RefreshReceiver turns those broadcasts into
 * EventBus events and listener calls. FragmentNavigator performs the fragment swaps and keeps
 * currentFragment, pendingFragment and the saved section in step, with BackStackListener syncing
 * them again on every back-stack change.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.utils.CustomTypefaceSpan;
import com.valmenex.torsano.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.adapters.common.SyncPanelViewHolder;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordSessionHelper;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.billing.PurchaseScreenHelper;
import com.server.auditor.ssh.client.billing.PurchaseViewModel;
import com.server.auditor.ssh.client.billing.SubscriptionCallback;
import com.server.auditor.ssh.client.contracts.ConnectionCallback;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.contracts.ListMarker;
import com.server.auditor.ssh.client.contracts.ProgressCallback;
import com.server.auditor.ssh.client.crypto.KeyProvider;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.crypto.MasterPasswordDialog;
import com.server.auditor.ssh.client.security.keys.ApiKeyStorage;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.crypto.writers.CompositeKeyWriter;
import com.server.auditor.ssh.client.database.DataLoadingHelper;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.sessions.events.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.fragments.containers.QuickConnectListener;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.snippets.PortKnockingEditFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetEditFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetExecutionFragment;
import com.server.auditor.ssh.client.fragments.snippets.BaseSnippetFragment;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorDialog;
import com.server.auditor.ssh.client.help.HelpCenterFragment;
import com.server.auditor.ssh.client.help.HelpFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyFileImporter;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.keymanager.cache.KeyCache;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.navigation.updater.TitleUpdater;
import com.server.auditor.ssh.client.notifications.PushTokenProviderFactory;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.server.auditor.ssh.client.receivers.NetworkBroadcastReceiver;
import com.server.auditor.ssh.client.screens.DrawerIndicatorEvent;
import com.server.auditor.ssh.client.keydelete.SshKeyDeleter;
import com.server.auditor.ssh.client.group.ui.EditGroupFragment;
import com.server.auditor.ssh.client.local.ui.EditLocalFragment;
import com.server.auditor.ssh.client.local.ui.ChangeAndConnectFragment;
import com.server.auditor.ssh.client.host.ui.EditHostFragment;
import com.server.auditor.ssh.client.host.ui.DuplicateHostFragment;
import com.server.auditor.ssh.client.screens.history.HistoryCallback;
import com.server.auditor.ssh.client.history.HistoryDetailsFragment;
import com.server.auditor.ssh.client.history.HistoryFragment;
import com.server.auditor.ssh.client.hosts.list.HostDeleteCallback;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.identities.IdentityActionBase;
import com.server.auditor.ssh.client.identities.IdentitiesFragment;
import com.server.auditor.ssh.client.identities.IdentityEditFragment;
import com.server.auditor.ssh.client.layout.knownhosts.KnownHostInfoFragment;
import com.server.auditor.ssh.client.layout.knownhosts.KnownHostsActions;
import com.server.auditor.ssh.client.layout.knownhosts.KnownHostsFragment;
import com.server.auditor.ssh.client.portforwarding.PortForwardingRulePresenter;
import com.server.auditor.ssh.client.portforwarding.PortForwardingFragment;
import com.server.auditor.ssh.client.portforwarding.PortForwardingRuleFragment;
import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.snippet.execution.ConnectionSessionActions;
import com.server.auditor.ssh.client.snippet.execution.TerminalsFragment;
import com.server.auditor.ssh.client.settings.SettingsContainerFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.ssh.terminal.autocomplete.CompletionDictionary;
import com.server.auditor.ssh.client.ssh.terminal.autocomplete.CompletionDictionary2;
import com.server.auditor.ssh.client.ssh.terminal.autocomplete.MikrotikDictionary;
import com.server.auditor.ssh.client.ssh.terminal.autocomplete.SnippetCompletions;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.synchronization.SyncConstants;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.user.MigrationDeviceModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.BackgroundTracker;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.HostImporter;
import com.server.auditor.ssh.client.utils.HotkeyUtils;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;
import com.server.auditor.ssh.client.utils.dialog.AppRater;
import com.server.auditor.ssh.client.utils.dialog.BlockedAccountDialog;
import com.server.auditor.ssh.client.utils.dialog.BrandingDialog;
import com.server.auditor.ssh.client.utils.dialog.MergeIssueDialog;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialog2;
import com.server.auditor.ssh.client.utils.hostsync.GroupSaveHandler;
import com.server.auditor.ssh.client.utils.hostsync.HostUpdater;
import com.server.auditor.ssh.client.utils.startup.StartupTracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.gms.tasks.Task;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import timber.log.Timber;
import com.server.auditor.ssh.client.widget.OutdatedAlertDialog;
import com.terminal.completion.engine.api.CompletionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SshNavigationDrawerActivity extends SshBaseFragmentActivity implements
        ListMarker, SyncCallbackResultReceiver, QuickConnectListener, NavigationEvents.Callback,
        NavigationView.OnNavigationItemSelectedListener, SubscriptionCallback {

    /**
     * Static, so the 5-second throttle on relaunching the keyboard-interactive screen in onResume
     * outlives a single activity instance. It is refreshed on every resume that finds that screen
     * on top, even when the launch itself is skipped.
     */
    private static long lastLaunchTime;
    private NavigationView bottomNavView;
    GroupSaveHandler connectionsNotifier;
    private HostsDBAdapter hostsDbAdapter;
    private PFRulesDBAdapter pfRulesDbAdapter;
    private IdentityDBAdapter identityDbAdapter;
    SnippetDBAdapter snippetDbAdapter;
    PortKnockingDBAdapter portKnockingDbAdapter;
    private TitleUpdater actionBarUpdater;
    /**
     * Holds the listeners shared by the fragment callbacks. It must exist before onCreate builds
     * those callbacks and before registerConnectivityReceiver reads its networkListener.
     */
    private FragmentCallbacks fragmentCallbacks;
    /**
     * Section last opened through FragmentNavigator; saveLastSection mirrors it into the
     * LastOpenedFragment preference as the enum constant's name.
     */
    private DrawerSection lastSection;
    /**
     * Set once a 401 callback has asked AppSettings to reload the session, so later 401s do not
     * request another reload; onCreate resets it to false.
     */
    boolean reloginScheduled;
    SyncServiceHelper syncServiceHelper;
    private PortForwardingRulePresenter pfRulesCallback;
    private HostDeleteCallback hostsCallback;
    private IdentityActionBase identitiesCallback;
    HostUpdater connectionsHolder;
    /**
     * Receives the BulkBadRequest of a bulk sync that answered with status 400 in
     * onServiceCallback.
     */
    private MergeIssueDialog cachedBackHelper;
    long pendingTimestamp;
    /**
     * When true, onStart pops a QuickConnectFragment found in the content frame and clears the
     * flag.
     */
    boolean quickConnectPending;
    TwoFactorDialog twoFactorHelper;
    private Toast toast;
    UserAuthModel reloginAuthModel;
    ChoosePlansViewModel navigationViewModel;
    private BillingHelper billingHelper;
    DrawerViewModel drawerViewModel;
    private SyncPanelViewHolder syncPanelHolder;
    private ProgressDialog2 logoutProgressDialog;
    /**
     * Fragment shown in the content frame, as last recorded by showFragment or by
     * BackStackListener.
     */
    Fragment currentFragment;
    /**
     * Target chosen by a drawer tap or an intent; showFragment and BackStackListener reset it to
     * currentFragment, and restoreCurrentFragment opens it when the two differ.
     */
    Fragment pendingFragment;
    private Toolbar toolbar;
    private SftpFragment sftpFragment;
    KnownHostInfoFragment knownHostsFragment;
    private BaseSnippetFragment snippetsFragment;
    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navView;
    private NavigationEvents navigationHelper = new NavigationEvents();
    private boolean serviceBound = false;
    /**
     * The top-level fragments are created once per activity and reused on every visit, so
     * openFragment can tell them apart by comparing their title resource ids.
     */
    private HelpFragment feedbackFragment = new HelpFragment();
    private TerminalsFragment terminalsFragment = new TerminalsFragment();
    private HostListFragment hostsFragment = new HostListFragment();
    PortForwardingFragment pfRulesFragment = new PortForwardingFragment();
    private IdentitiesFragment identitiesFragment = new IdentitiesFragment();
    private SnippetExecutionFragment snippetExecutionFragment = new SnippetExecutionFragment();
    private SettingsContainerFragment settingsFragment = new SettingsContainerFragment();
    private HistoryFragment historyFragment = new HistoryFragment();
    KnownHostsFragment knownHostsListFragment = new KnownHostsFragment();
    private RefreshReceiver refreshReceiver = new RefreshReceiver();
    private AppPreferences preferences2 = AppSettings.getInstance().getPreferences();
    FragmentNavigator fragmentNavigator = new FragmentNavigator();
    private NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
    /**
     * Master-password dialog; showAuthDialog replaces it, and a successful relogin dismisses it
     * and sets it back to null.
     */
    MasterPasswordDialog authDialog = null;
    /**
     * Starts true so the first showAuthDialog call may build and show the dialog. It is cleared
     * once a dialog is actually shown, which stops later calls from replacing a dialog that is
     * still live.
     */
    boolean authDialogPending = true;
    /**
     * Set by IntentHandler after it rewrites LastOpenedFragment; onResume then pops the back
     * stack, reopens the saved section and clears it.
     */
    private boolean fragmentRefreshPending = false;
    /**
     * Ensures startMigration sends its request at most once per activity instance.
     */
    private boolean migrationStarted = false;
    /**
     * Maps nav menu item ids to the fragments they open. SparseArray keeps its keys in ascending
     * order, so the index used by openFragmentAt follows menu-id order, not insertion order. The
     * SFTP and snippets entries are added and removed as the login and sync state changes.
     */
    private SparseArray<Countable> fragmentsByMenuId = new SparseArray<>();
    /**
     * Password stored by startRelogin. A successful action_relogin callback uses it to derive the
     * encryption and HMAC keys; it stays empty until startRelogin runs.
     */
    private String reloginToken = "";

    /**
     * Clears a leftover sync_in_progress flag when sync is disabled and publishes the result to
     * the shared LiveData. Example: flag true with sync off gives a stored false and LiveData
     * false; flag true with sync on stays true.
     */
    private void resetSyncProgress() {
        boolean isSync = preferences2.getBoolean("sync_in_progress", false);
        if (isSync && !AppSettings.getInstance().isSyncEnabled()) {
            preferences2.edit().putBoolean("sync_in_progress", false).apply();
            isSync = false;
        }
        AppSettings.getInstance().getSyncInProgressState().setValue(isSync);
    }

    /**
     * Must run before initNavigationViews, because the drawer toggle built there is bound to this
     * toolbar.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTinter.tintToolbar(toolbar,
                ThemeHelper.resolveThemeColor(this, R.attr.toolbarElementColor));
        setSupportActionBar(toolbar);
    }

    /**
     * Called on a background thread from onCreate; it installs the four completion dictionaries
     * into the CompletionManager singleton.
     */
    private void initTerminalSettings() {
        CompletionManager completions = CompletionManager.getInstance();
        completions.setPrimaryDictionary(CompletionDictionary2.getInstance());
        completions.setSnippetDictionary(SnippetCompletions.getInstance());
        completions.setBaseDictionary(CompletionDictionary.getInstance());
        completions.setMikrotikDictionary(MikrotikDictionary.getInstance());
    }

    /**
     * Needs navView to be set; tapping the panel opens the user profile screen.
     */
    private void initSyncPanel() {
        syncPanelHolder = new SyncPanelViewHolder(navView, this, view -> onSyncPanelClicked());
    }

    private void initNavigationViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bottomNavView = (NavigationView) findViewById(R.id.nav_view_bottom);
        bottomNavView.setNavigationItemSelectedListener(this);
        navView = (NavigationView) findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        // The observer gets the current login value once the activity is started and again on each
        // change. Each time it adjusts the bottom padding and rebuilds the nav map, which shows or
        // hides SFTP and snippets.
        LiveData loggedInData = AppSettings.getInstance().getLoggedInLiveData();
        Timber.d("register to observe isLogined initializeNavViews", new Object[0]);
        loggedInData.observe(this, (Observer<Boolean>) isLoggedIn -> {
            updateBottomNavPadding(isLoggedIn);
            refreshNavigationByLogin();
        });

        Menu menu = navView.getMenu();
        Menu bottomNavbarMenu = bottomNavView.getMenu();

        // Only top-level items of each menu get the bold font; items inside submenus are not
        // visited here.
        for (int i = 0; i < menu.size(); i++) {
            applyCustomFont(menu.getItem(i));
        }

        for (int i = 0; i < bottomNavbarMenu.size(); i++) {
            applyCustomFont(bottomNavbarMenu.getItem(i));
        }

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The toggle links the toolbar's navigation icon to the drawer; the two strings describe
        // the open and closed states.
        drawerToggle = new NavigationDrawerToggle(this, this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // Registering the toggle as drawer listener keeps its icon in step with the drawer's
        // slide.
        drawerLayout.setDrawerListener(drawerToggle);
        initSyncPanel();
        // Shows the current theme name beside the themes item; tapping that item cycles the theme
        // in onNavigationItemSelected.
        initThemesItem(R.id.themes_nav_item);
    }

    /**
     * Launches that arrive as VIEW intents (opened files) are neither counted toward the rating
     * prompt nor allowed to show it.
     */
    private void initAppSession() {
        if (!isViewIntent(getIntent())) {
            AppRater.incrementLaunchCount(preferences2);
            AppRater.maybeShowRateDialog(this);
        }
    }

    /**
     * Connectivity changes are forwarded to fragmentCallbacks.networkListener;
     * unregisterNetworkReceiver undoes both the registration and the listener.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver.setListener(fragmentCallbacks.networkListener);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Listens on the local broadcast bus for the two refresh actions that sendRefreshConnections
     * and sendRefreshSshKeys emit.
     */
    private void registerRefreshReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        filter.addAction("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        manager.registerReceiver(refreshReceiver, filter);
    }

    /**
     * Does nothing while the passcode lock is up, or while a dialog exists and is no longer
     * pending. It also needs the two-factor dialog to be hidden. It then discards any old dialog
     * and builds a new one, but shows it only when logged in. Showing clears authDialogPending, so
     * a later call leaves the visible dialog alone.
     */
    private void showAuthDialog() {
        if (TorsanoApplication.isPasscodeLocked()) return;
        if (authDialog == null || authDialogPending) {
            if (twoFactorHelper != null && !twoFactorHelper.isShowing()) {
                if (authDialog != null) {
                    authDialog.dismissDialog();
                    authDialog = null;
                }

                authDialog = createAuthDialog(this);
                authDialog.setListener(new SshNavigationCallbacks(this));

                if (AppSettings.getInstance().isLoggedIn()) {
                    authDialogPending = false;
                    authDialog.showDialog();
                }
            }
        }
    }

    /**
     * Opens the section saved under LastOpenedFragment, falling back to hosts.
     */
    private void showInitialFragment() {
        Fragment initialFragment = fragmentNavigator.getLastOpenedFragment();
        fragmentNavigator.openFragment(initialFragment);
    }

    private void onSyncPanelClicked() {
        openUserProfile();
    }

    private void showTeamSubscriptionExpired() {
        TeamSubscriptionExpiredActivity.shouldRedirect(this);
    }

    /**
     * A missing push token is sent as the literal string "null", so the model always carries a
     * value. The result returns to onServiceCallback as action_api_migration.
     */
    private void startMigration() {
        if (migrationStarted) {
            return;
        }

        migrationStarted = true;
        Timber.d("Start migaration", new Object[0]);
        String pushToken = PushTokenProviderFactory.create(this).getToken();
        if (pushToken == null) {
            pushToken = "null";
        }
        MigrationDeviceModel model = new MigrationDeviceModel();
        model.setPushToken(pushToken);
        AdapterRegistry.getInstance().getSyncServiceHelper().migrateAPI(model);
    }

    /**
     * After opening quick connect, the activity intent is replaced with an empty one so the next
     * onResume does not open it again.
     */
    private void handleQuickConnectIntent() {
        String action = getIntent().getAction();
        if ("action_open_quick_connect".equals(action)) {
            FragmentNavigator navigator = fragmentNavigator;
            if (navigator != null) {
                navigator.openQuickConnect(null);
                setIntent(new Intent());
            }
        }
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(refreshReceiver);
    }

    /**
     * Also drops the receiver reference and both listener links, so this instance cannot register
     * the receiver again.
     */
    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
        networkReceiver.setListener(null);
        fragmentCallbacks.networkListener = null;
        networkReceiver = null;
    }

    /**
     * Reopens pendingFragment when it differs from currentFragment: the content fragment is
     * removed and its back stack popped first.
     */
    private void restoreCurrentFragment() {
        if (pendingFragment != null && !currentFragment.equals(pendingFragment)) {
            Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            fragmentNavigator.removeFragment(content);
            fragmentNavigator.openFragment(pendingFragment);
        }
    }

    /**
     * Badges count the open terminal sessions and port-forwarding sessions; setBadgeCount blanks
     * the badge when a count is 0.
     */
    final void updateNavBadges() {
        setBadgeCount(R.id.terminals_nav_item, SessionManager.getInstance().getTerminalSessionIds().size());
        setBadgeCount(R.id.pf_rules_nav_item, SessionManager.getInstance().getPFSessionsIds().size());
    }

    /**
     * Rebuilds the nav map from scratch, then adds SFTP and snippets only when logged in with sync
     * enabled; in every other case they are removed and their items hidden.
     */
    private void refreshNavigationByLogin() {
        registerNavFragments();
        if (AppSettings.getInstance().isLoggedIn()) {
            if (AppSettings.getInstance().isSyncEnabled()) {
                showSftpFragment();
                showSnippetsFragment();
            } else {
                hideOptionalNavItems();
            }
        } else {
            hideOptionalNavItems();
        }
    }

    /**
     * EventBus subscriber; like the others here it only receives events between the register in
     * onStart and the unregister in onStop.
     */
    @org.greenrobot.eventbus.Subscribe
    public void handleUnauthorizedApiResponse(UnauthorizedApiResponseEvent event) {
        showAuthDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("OnActivityResult in NavigationDrawerActivity requestCode = %d", requestCode);
        switch (requestCode) {
            // Request code 4 is used by the welcome, trial-login and forced-login screens; both
            // codes are handled the same way.
            case 3:
            case 4: {
                if (resultCode == 2) {
                    // Result code 2 opens trial login with the returned name and password; only
                    // request code 3 passes true as the trial flag.
                    openTrialLogin(data, 3 == requestCode);
                }
                if (resultCode == 1 || resultCode == 3) {
                    fragmentNavigator.openFragment(hostsFragment);
                    // Bumps the page-index counter so observers react, starting it at 0 when
                    // unset. Example: a value of 4 becomes 5, and null becomes 0.
                    MutableLiveData<Integer> refreshCounter = navigationViewModel.getPageIndex();
                    if (refreshCounter.getValue() == null) {
                        refreshCounter.setValue(0);
                    } else {
                        refreshCounter.setValue(refreshCounter.getValue() + 1);
                    }
                    // Runs after hosts is opened, so a different pending section can still take
                    // the screen back.
                    restoreCurrentFragment();
                    if (resultCode == 1) {
                        onSyncPanelClicked();
                    }
                }
                break;
            }

            // onServiceCallback re-enters here with request code 112 and the HTTP status as the
            // result code after a successful login.
            case 112:
                if (resultCode == 200 || resultCode == 201) {
                    getSupportFragmentManager().popBackStack();
                    fragmentNavigator.openFragment(hostsFragment);
                    uncheckMenuItems(bottomNavView.getMenu());
                }
                break;

            // 1105 is the request code importKeyFromPath uses for the key editor; on success the
            // keychain list is shown.
            case 1105:
                if (resultCode == RESULT_OK) {
                    if (fragmentNavigator != null) {
                        fragmentNavigator.openFragment(identitiesFragment);
                    }
                }
                break;

            case 32459:
                // Forwarded to the BillingHelper published by onSubscriptionError; the result is
                // ignored while none is selected or when no data came back.
                if (data != null) {
                    BillingHelper helper = navigationViewModel.getSelectedPlan().getValue();
                    if (helper != null) {
                        helper.forwardActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    /**
     * Each attached fragment that is Countable updates the action-bar title.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        updateActionBarForFragment(fragment);
    }

    /**
     * Resolved in order: close the open drawer, then let hosts or SFTP decide, then apply the rule
     * editor's host-picker check, then fall back to default handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = drawerLayout;
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        // While the hosts fragment is attached, the back press is consumed even when it cannot go
        // back, so the activity is not finished from there.
        if (hostsFragment != null && hostsFragment.isAdded()) {
            if (hostsFragment.canGoBack()) {
                super.onBackPressed();
            }
            return;
        }

        if (sftpFragment != null && currentFragment == sftpFragment) {
            if (sftpFragment.canGoBack()) {
                super.onBackPressed();
            }
            return;
        }

        // The rule editor only handles back when its host picker is hidden; otherwise the press is
        // swallowed.
        if (currentFragment instanceof PortForwardingRuleFragment) {
            if (((PortForwardingRuleFragment) currentFragment).isHostPickerHidden()) super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it holds for the whole start-up.
        AppSettings.getInstance().setFirstRun(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_main);
        initRemoteConfig();
        navigationViewModel = ViewModelProviders.of(this).get(ChoosePlansViewModel.class);
        drawerViewModel = ViewModelProviders.of(this).get(DrawerViewModel.class);
        resetSyncProgress();
        billingHelper = new BillingHelper(this);
        billingHelper.setStateListener(this);
        logoutProgressDialog = new ProgressDialog2(getResources().getString(R.string.progressdialog_logout));
        StartupTracker.onAppStarted(this);
        AdapterRegistry registry = AdapterRegistry.getInstance();
        initToolbar();
        new DataLoadingHelper().startLoading();
        // Flushes any fragment transactions queued during restore before the navigation views and
        // fragments are wired.
        getSupportFragmentManager().executePendingTransactions();
        fragmentCallbacks = new FragmentCallbacks();
        reloginScheduled = false;
        initNavigationViews();
        cachedBackHelper = new MergeIssueDialog(this);
        twoFactorHelper = new TwoFactorDialog(this);
        hostsDbAdapter = registry.getHostsDbAdapter();
        pfRulesDbAdapter = registry.getPfRulesDbAdapter();
        snippetDbAdapter = registry.getSnippetDbAdapter();
        portKnockingDbAdapter = registry.getPortKnockingDbAdapter();
        identityDbAdapter = registry.getIdentityDbAdapter();
        syncServiceHelper = AdapterRegistry.getInstance().getSyncServiceHelper();
        syncServiceHelper.addListener(this);
        // May start the welcome screen; its result comes back through onActivityResult with
        // request code 4.
        showWelcomeIfNeeded();
        connectionsNotifier = registry.createGroupSaveHandler(syncServiceHelper);
        connectionsHolder = new HostUpdater(syncServiceHelper);
        ConnectionSessionActions terminalsCallback = new ConnectionSessionActions(this, fragmentCallbacks.connectionCallback);
        HistoryCallback historyCallback = new HistoryCallback(this, fragmentCallbacks.connectionCallback,
                fragmentCallbacks.historyListener);
        KnownHostsActions knownHostsCallback = new KnownHostsActions(fragmentCallbacks.knownHostsListener);
        hostsCallback = new HostsCallback(this, this, fragmentCallbacks.hostsListener, connectionsHolder,
                fragmentCallbacks.connectionCallback, hostsDbAdapter);
        pfRulesCallback = new PFRulesCallback(this, this, fragmentCallbacks.portForwardingListener,
                pfRulesDbAdapter);
        identitiesCallback = new IdentityCallback(this, registry.getIdentityApiAdapter(), identityDbAdapter);
        GroupsCallback hostsQuickActionsListener = new GroupsCallback(this);
        initFloatingActionMenu();
        terminalsFragment.setConnectionListener(terminalsCallback);
        terminalsFragment.setQuickConnectListener((QuickConnectListener) this);
        hostsFragment.setHostsCallback(hostsCallback);
        hostsFragment.setHostsActionsListener(hostsQuickActionsListener);
        pfRulesFragment.setListener(pfRulesCallback);
        SshKeyDeleter dialogHelper = new SshKeyDeleter(new AlertDialog.Builder(this));
        dialogHelper.setCallback(
                () -> EventBusProvider.getBus().post(new IdentitiesFragment.UpdateIdentityEvent()));
        identitiesFragment.setSelectionListener(identitiesCallback);
        identitiesFragment.setKeyDeleter(dialogHelper);
        historyFragment.setCallback(historyCallback);
        knownHostsListFragment.setCallback(knownHostsCallback);
        // Triggers the first load of the known-hosts data.
        fragmentCallbacks.knownHostsListener.onDataChanged();
        // Only a fresh start queues the launch intent; later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            SessionManager.getInstance().enqueueIntentHandler(new IntentHandler(getIntent()));
        }
        registerRefreshReceiver();
        registerConnectivityReceiver();
        AppSettings.getInstance().getTeamSubscriptionLiveData().observe(this, (Observer<Boolean>) isTeamActive -> {
            refreshNavigationByLogin();
            if (isTeamActive != null && !isTeamActive) {
                showTeamSubscriptionExpired();
            }
        });
        // The back-stack listener keeps currentFragment, the drawer lock and the toggle animation
        // in step from here on.
        fragmentNavigator.registerBackStackListener();
        showInitialFragment();
        PurchaseScreenHelper purchaseScreenHelper = new PurchaseScreenHelper(this);
        BrandingDialog brandingDialog = new BrandingDialog(this);
        // Short-circuit: the branding dialog is only tried when no purchase screen is needed, and
        // the app session (launch count, rating prompt) only starts when neither is shown.
        if (!purchaseScreenHelper.shouldShowPurchaseScreen() && !brandingDialog.show()) {
            initAppSession();
        }
        // Created after the first fragment opens; until then updateActionBarForFragment skips
        // titles because of its null check.
        actionBarUpdater = new TitleUpdater(getSupportActionBar());
        // The key cache reset and the dictionary setup run off the main thread, so onCreate does
        // not wait for them.
        new Thread(() -> {
            KeyCache.reset();
            initTerminalSettings();
        }).start();
        // Consumes the theme-changed flag set by the themes menu item before recreate().
        if (AppSettings.isThemeChanged()) {
            AppSettings.setThemeChanged(false);
        }
        drawerLayout.setScrimColor(getResources().getColor(R.color.black_alpha_30));
    }

    @Override
    public void onDestroy() {
        Timber.d("SessionManager: SshNavDrawerActivity onDestroy", new Object[0]);
        // SFTP sessions are closed before the session-storage service is unbound and its binder
        // cleared.
        SessionManager.getInstance().disconnectAllSftpSessions();
        if (serviceBound) {
            // An IllegalArgumentException from unbinding is logged to Crashlytics instead of
            // crashing teardown.
            try {
                Timber.d("SessionManager: SshNavDrawerActivity onDestroy unbindService", new Object[0]);
                SessionManager.getInstance().unbindService(this);
            } catch (IllegalArgumentException e) {
                Crashlytics.logException(e);
            }
            serviceBound = false;
        } else {
            Timber.d("SessionManager: SshNavDrawerActivity onDestroy service is not binded", new Object[0]);
        }
        unregisterRefreshReceiver();
        unregisterNetworkReceiver();
        SessionManager.getInstance().clearSessionStorageServiceBinder();
        syncServiceHelper.removeListener(this);
        KeyCache.reset();
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onHotkeysToastEvent(HotkeysToastEvent event) {
        // Cancels the previous toast, so rapid hotkeys replace the message instead of queueing
        // several.
        Toast previousToast = toast;
        if (previousToast != null) {
            previousToast.cancel();
        }
        toast = Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Delete is routed to the SFTP fragment while it is attached; otherwise the key gets
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Fragment sftp = sftpFragment;
            if (sftp != null && sftp.isAdded()) {
                sftpFragment.onDeleteKey();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so handlers that read getIntent(), such as quick connect and
        // key import, see the new one.
        setIntent(intent);
        SessionManager.getInstance().enqueueIntentHandler(new IntentHandler(intent));
    }

    @Override
    protected void onPause() {
        // The drawer is closed before pausing, so it is shut when the user returns.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        super.onPause();
        // FLAG_SECURE hides the screen content while the app is in the background
        getWindow().setFlags(8192, 8192);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after onCreate has restored state, so the drawer icon matches the drawer's actual
        // position.
        drawerToggle.syncState();
        toolbar.setNavigationOnClickListener(new NavigationButtonClickListener(this));
    }

    @Override
    public void onQuickConnect(View view) {
        popSnippetExecutionFragment();
        // Shared-element transitions need API 21 or later; older versions open quick connect
        // without one.
        View sharedView = Build.VERSION.SDK_INT < 21 ? null : view;
        fragmentNavigator.openQuickConnect(sharedView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The FCM instance-id result goes to FcmTokenListener, tied to this activity's lifetime.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this, new FcmTokenListener(this));
        // Clears the secure flag that onPause set.
        getWindow().clearFlags(8192);
        // Rebinds when never bound or when SessionManager has lost its service reference;
        // serviceBound records the outcome for onDestroy.
        if (!serviceBound || SessionManager.getInstance().isSessionStorageServiceNull()) {
            serviceBound = SessionManager.getInstance().bindService(this);
        }
        // A persisted unauthorized_request flag shows the password dialog on every resume until a
        // successful relogin removes it.
        if (preferences2.getBoolean("unauthorized_request", false)) {
            showAuthDialog();
        }
        // Applies a section change written by IntentHandler: the back stack is popped and the
        // saved section reopened, once.
        if (fragmentRefreshPending) {
            getSupportFragmentManager().popBackStackImmediate();
            showInitialFragment();
            fragmentRefreshPending = false;
        }
        handleQuickConnectIntent();
        // Example: resumes at 0 s and 7 s both launch the screen; a resume at 3 s only moves the
        // timestamp, which also pushes back the next allowed launch.
        if (isKeyboardInteractiveOnTop()) {
            Intent intent = new Intent(this, KeyboardInteractiveRequestActivity.class);
            intent.setAction("action_simply_bring_to_front");
            // Avoid relaunching the request screen repeatedly within a short interval
            if (System.currentTimeMillis() - lastLaunchTime > 5000L) {
                startActivity(intent);
            }
            lastLaunchTime = System.currentTimeMillis();
        }
        // Checked on every resume as well as on team-subscription changes.
        showTeamSubscriptionExpired();
    }

    @Override
    public void onServiceCallback(int status, Bundle bundle) {
        // Callbacks without a bundle_action are ignored.
        String action = bundle.getString("bundle_action");
        if (action == null) {
            return;
        }
        // On a 401, a failed migration shows the password dialog. With stored credentials, one
        // session reload is scheduled and the dialog shown. Without credentials, any action other
        // than login starts the API migration.
        if (status == 401) {
            if (action.equals("action_api_migration")) {
                Timber.d("Migration failed", new Object[0]);
                showAuthDialog();
            } else if (AppSettings.getInstance().hasCredentials()) {
                if (!reloginScheduled && !AppSettings.getInstance().isSessionReloading()) {
                    AppSettings.getInstance().reloadSession();
                    reloginScheduled = true;
                }
                showAuthDialog();
            } else if (!action.equals("action_login")) {
                startMigration();
            }
            return;
        }
        // Status 490 only opens the update screen when an outdated message came with it.
        if (status == 490) {
            if (!TextUtils.isEmpty(bundle.getString("bundle_outdated_message"))) {
                UpdateInfoActivity.start(this);
            }
            return;
        }
        // For every sync variant, success refreshes keys and connections and stamps
        // last_sync_datetime, while 400 shows the merge issue. Any outcome clears the in-progress
        // flag.
        if (action.equals("action_first_sync") || action.equals("action_full_sync")
                || action.equals("action_full_profile_bulk_sync") || action.equals("action_reload_all_data")
                || action.equals("action_get_bulk_with_last_synced")) {
            if (status == 200 || status == 201) {
                sendRefreshSshKeys();
                sendRefreshConnections();
                preferences2.edit().putString("last_sync_datetime",
                        SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date())).apply();
            } else if (status == 400) {
                Timber.e("Bad Request (%s)", action);
                BulkBadRequest badRequest = bundle.getParcelable("bad_request_error_model");
                cachedBackHelper.showIssue(badRequest, syncServiceHelper);
            }
            preferences2.edit().putBoolean("sync_in_progress", false).apply();
            AppSettings.getInstance().getSyncInProgressState().postValue(false);
        } else if (action.equals("action_login")) {
            if (status == 200 || status == 201) {
                AppSettings.getInstance().refreshAccountState();
                AppSettings.getInstance().refreshDeviceState();
                // Reuses the onActivityResult 112 path, passing the HTTP status (200 or 201) as
                // the result code.
                onActivityResult(112, status, null);
                Timber.d("User Logined Handler SshNavigationDrawerActivity", new Object[0]);
            }
        } else if (action.equals("action_cancel_request")) {
            preferences2.edit().putBoolean("sync_in_progress", false).apply();
            AppSettings.getInstance().getSyncInProgressState().setValue(false);
        } else if (action.equals("action_api_migration")) {
            // Only status 201 is handled: the returned key keeps the current username, is saved
            // and made active, then the profile is fetched, which in turn starts a full sync.
            if (status == 201) {
                ApiKey apiKey = bundle.getParcelable("bundle_api_key");
                if (apiKey != null) {
                    apiKey.setUsername(AppSettings.getInstance().getApiKey().getUsername());
                    SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
                    ApiKeyStorage.INSTANCE.save(keyStorage, apiKey);
                    AppSettings.getInstance().setApiKey(apiKey);
                    AppSettings.getInstance().refreshAccountState();
                    Timber.d("API migrated successful", new Object[0]);
                    AdapterRegistry.getInstance().getSyncServiceHelper().getUserProfile();
                } else {
                    Crashlytics.logException(new IllegalArgumentException("Api could not migrated, key is null, but code success"));
                }
            }
        } else if (action.equals("action_logout")) {
            ChangePasswordSessionHelper.logout(this);
            hideLogoutProgress();
        } else if (action.equals("action_relogin")) {
            twoFactorHelper.setLoading(false);
            if (status != 200 && status != 201) {
                handleReloginError(status, bundle.getString("bundle_error_body"));
            } else {
                KeyStorage keyManager = AppSettings.getInstance().getCryptoKeyStorage();
                ApiKey apiKey = bundle.getParcelable("bundle_api_key");
                apiKey.setUsername(AppSettings.getInstance().getApiKey().getUsername());
                SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
                ApiKeyStorage.INSTANCE.save(keyStorage, apiKey);
                preferences2.edit().remove("unauthorized_request").apply();
                AppSettings.getInstance().reloadSession();
                AppSettings.getInstance().setLoggedIn(true);
                KeyProvider encryptionDerivation = new KeyProvider();
                KeyProvider hmacDerivation = new KeyProvider();
                ReloginKeyStoredListener keysListener = new ReloginKeyStoredListener(this, keyManager);
                CompositeKeyWriter encryptionWriter = new CompositeKeyWriter(KeyStorage.KeyType.ENCRIPTION,
                        keyManager, keysListener);
                CompositeKeyWriter hmacWriter = new CompositeKeyWriter(KeyStorage.KeyType.HMAC,
                        keyManager, keysListener);
                encryptionDerivation.setCallback(encryptionWriter);
                hmacDerivation.setCallback(hmacWriter);
                // The old HMAC and encryption keys are removed before derivation starts, so
                // ReloginKeyStoredListener only sees the newly written keys.
                keyManager.removeKey(KeyStorage.KeyType.HMAC);
                keyManager.removeKey(KeyStorage.KeyType.ENCRIPTION);
                encryptionDerivation.deriveKeyAsyncWithIv(reloginToken);
                hmacDerivation.deriveKeyAsync(reloginToken);
                MasterPasswordDialog dialog = authDialog;
                if (dialog != null) {
                    dialog.dismissDialog();
                }
                authDialog = null;
                twoFactorHelper.dismiss();
            }
        } else if (action.equals("action_get_user_profile")) {
            // A loaded profile refreshes account state and then starts a full sync.
            if (status == 200) {
                AppSettings.getInstance().refreshAccountState();
                AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
            }
        } else if (action.equals("action_change_email")) {
            // Re-applies the current login value without changing it; when the value is null
            // nothing is set.
            Boolean isLoggedIn = (Boolean) AppSettings.getInstance().getLoggedInLiveData().getValue();
            if (isLoggedIn != null && isLoggedIn) {
                AppSettings.getInstance().setLoggedIn(true);
            } else if (isLoggedIn != null) {
                AppSettings.getInstance().setLoggedIn(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusProvider.getBus().register(this);
        // A quick-connect screen flagged as pending is popped when the activity becomes visible
        // again.
        if (quickConnectPending && getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QuickConnectFragment) {
            quickConnectPending = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the stop to BackgroundTracker before the EventBus registration is dropped.
        BackgroundTracker.onActivityStopped(this);
        EventBusProvider.getBus().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSubscriptionUpdated(SubscriptionNotRestoredEvent event) {
        Toast.makeText(this, R.string.error_restore_subscription, Toast.LENGTH_LONG).show();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateBottomNavigationViewVisibility() {
        // Re-applies the login-dependent bottom padding and create-account visibility.
        updateBottomNavPadding(AppSettings.getInstance().isLoggedIn());
    }

    @org.greenrobot.eventbus.Subscribe
    public void updateCurrentConnections(ConnectionsChangedEvent event) {
        // Connection changes refresh the session badges, the hosts list and the port-forwarding
        // list.
        updateNavBadges();
        fragmentCallbacks.hostsListener.onFinished(null);
        fragmentCallbacks.portForwardingListener.onDataChanged();
    }

    @org.greenrobot.eventbus.Subscribe
    public void updateDrawerIndicator(DrawerIndicatorEvent event) {
        // Sets the lock mode for the whole drawer layout and for both edges, so neither side can
        // be swiped open while disabled.
        if (event.enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }
    }

    private void hideOptionalNavItems() {
        // Removing the optional entries shifts the indices openFragmentAt sees; the menu items are
        // hidden even if their fragments were never created.
        if (sftpFragment != null && fragmentsByMenuId.get(R.id.sftp_nav_item) != null) {
            fragmentsByMenuId.delete(R.id.sftp_nav_item);
        }
        navView.getMenu().findItem(R.id.sftp_nav_item).setVisible(false);
        if (snippetsFragment != null && fragmentsByMenuId.get(R.id.snippets_nav_item) != null) {
            fragmentsByMenuId.delete(R.id.snippets_nav_item);
        }
        navView.getMenu().findItem(R.id.snippets_nav_item).setVisible(false);
    }

    final void hideKeyboard() {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
    }

    private void initRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are installed before fetching, so reads return the bundled values until the
        // fetch activates new ones.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        Task<Boolean> fetchTask = remoteConfig.fetchAndActivate();
        fetchTask.addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                Timber.d("Firebase fetch is successful; Config params updated: %s", task.getResult());
            } else {
                Timber.d("Firebase fetch is not successful", new Object[0]);
            }
            Timber.d("ChoosePlansGroup %s", remoteConfig.getString("choose_plan_direct_comparison_group"));
        });
        // Fetch failures are handed to ExceptionLogger; the completion listener above runs in both
        // cases.
        fetchTask.addOnFailureListener(this, new ExceptionLogger(this));
    }

    private void initFloatingActionMenu() {
        FloatingActionMenu menu = (FloatingActionMenu) findViewById(R.id.floating_action_menu);
        menu.close(false);
        menu.setClosedOnTouchOutside(true);
        // Opening the floating menu locks the drawer after a 100 ms delay through
        // DrawerLockRunnable; closing unlocks it at once.
        menu.setOnMenuToggleListener(opened -> {
            if (opened) {
                new Handler().postDelayed(new DrawerLockRunnable(this), 100L);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });
    }

    private void showWelcomeIfNeeded() {
        // The welcome flow starts only when the onboarding key was never written and the user is
        // not logged in.
        if (!preferences2.contains(WelcomeActivity.onboardingKey) && !AppSettings.getInstance().isLoggedIn()) {
            startActivityForResult(new Intent(this, WelcomeActivity.class), 4);
        }
    }

    private void popSnippetExecutionFragment() {
        Fragment pending = pendingFragment;
        // Pops only when the pending fragment is the snippet-execution screen and something is on
        // the back stack.
        if (pending != null && pending.equals(snippetExecutionFragment) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Creates the SFTP fragment on first use with an empty connection list, re-attaches the hosts
     * callback, then registers and reveals its menu item. The fragment is returned so
     * getLastOpenedFragment can open it.
     */
    private Fragment showSftpFragment() {
        if (sftpFragment == null) {
            sftpFragment = new SftpFragment();
            sftpFragment.setConnections(new ArrayList());
        }
        sftpFragment.setHostsCallback(hostsCallback);
        fragmentsByMenuId.put(R.id.sftp_nav_item, sftpFragment);
        navView.getMenu().findItem(R.id.sftp_nav_item).setVisible(true);
        return sftpFragment;
    }

    /**
     * Creates the snippets fragment and its listener only once; later calls just re-register and
     * reveal its menu item.
     */
    private Fragment showSnippetsFragment() {
        if (snippetsFragment == null) {
            SnippetItemActionListener snippetsListener = new SnippetItemActionListener(this);
            snippetsFragment = new BaseSnippetFragment();
            snippetsFragment.setListener(snippetsListener);
        }
        fragmentsByMenuId.put(R.id.snippets_nav_item, snippetsFragment);
        navView.getMenu().findItem(R.id.snippets_nav_item).setVisible(true);
        return snippetsFragment;
    }

    private void registerNavFragments() {
        // Cleared first, so earlier SFTP or snippets entries are gone until
        // refreshNavigationByLogin adds them back.
        fragmentsByMenuId.clear();
        fragmentsByMenuId.put(R.id.hosts_nav_item, hostsFragment);
        fragmentsByMenuId.put(R.id.terminals_nav_item, terminalsFragment);
        fragmentsByMenuId.put(R.id.pf_rules_nav_item, pfRulesFragment);
        fragmentsByMenuId.put(R.id.keychains_nav_item, identitiesFragment);
        fragmentsByMenuId.put(R.id.histories_nav_item, historyFragment);
        fragmentsByMenuId.put(R.id.known_hosts_nav_item, knownHostsListFragment);
        fragmentsByMenuId.put(R.id.settings_nav_item, settingsFragment);
        fragmentsByMenuId.put(R.id.feedback_nav_item, feedbackFragment);
    }

    /**
     * file URIs are imported in place, content URIs are copied into the cache directory and then
     * imported, and any other scheme is treated as a host to connect to.
     */
    private void importKeyFromIntent() {
        Uri data = getIntent().getData();
        if (data == null) {
            Toast.makeText(this, R.string.open_file_failed, Toast.LENGTH_LONG).show();
            return;
        }
        if (data.getScheme().equals("file")) {
            importKeyFromPath(data.getPath());
        } else if (data.getScheme().equals("content")) {
            String fileName;
            try {
                // The display name is read from the content provider; a missing column or a null
                // name ends the import silently.
                Cursor cursor = getContentResolver().query(data, null, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("_display_name");
                if (columnIndex < 0) {
                    cursor.close();
                    return;
                }
                fileName = cursor.getString(columnIndex);
                if (fileName == null) {
                    cursor.close();
                    return;
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                return;
            }
            InputStream input = null;
            try {
                input = getContentResolver().openInputStream(data);
                // Only the last name segment is used so the copy stays inside the cache directory
                File file = new File(getCacheDir(), new File(fileName).getName());
                FileOutputStream output = new FileOutputStream(file);
                try {
                    try {
                        // Copies in 1024-byte chunks until read returns -1; the output stream is
                        // closed in every case.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Imports from the cached copy's absolute path.
                importKeyFromPath(file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Other schemes are parsed as a host and, if one is found, a terminal session starts
            // at once.
            Host host = HostImporter.hostFromIntent(getIntent());
            if (host != null) {
                TerminalConnectionManager.startTerminalSession(this, host);
            }
        }
    }

    private boolean isKeyboardInteractiveOnTop() {
        // Looks at up to 10 running tasks and matches their top activity's short class name
        // against the keyboard-interactive screen's simple name.
        for (ActivityManager.RunningTaskInfo info : ((ActivityManager) getSystemService("activity")).getRunningTasks(10)) {
            if (info.topActivity.getShortClassName().contains(KeyboardInteractiveRequestActivity.class.getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSubscriptionError() {
        // Publishes this BillingHelper as the selected plan, which is how billing activity results
        // (case 32459) reach it.
        navigationViewModel.getSelectedPlan().setValue(billingHelper);
    }

    @Override
    public boolean toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        drawerLayout.openDrawer(GravityCompat.START);
        return false;
    }

    public void hideLogoutProgress() {
        ProgressDialog2 dialog = logoutProgressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Caught by RefreshReceiver, which posts ConnectionsChangedEvent and refreshes hosts and port
     * forwarding.
     */
    protected void sendRefreshConnections() {
        Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Caught by RefreshReceiver, which posts UpdateIdentityEvent.
     */
    protected void sendRefreshSshKeys() {
        Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void showHelp() {
        fragmentNavigator.openHelp();
    }

    public void showLogoutProgress() {
        ProgressDialog2 dialog = logoutProgressDialog;
        if (dialog != null) {
            dialog.show(this);
        }
    }

    @Override
    public void onSubscriptionReady() {
        // Marks the purchase as completed in the activity-scoped PurchaseViewModel, so its
        // observers react.
        ViewModelProviders.of(this).get(PurchaseViewModel.class).getPurchaseCompleted().setValue(true);
    }

    @Override
    public String openUserProfile() {
        startActivity(new Intent(this, UserProfileActivity.class));
        return getString(R.string.user_info_title);
    }

    private void updateBottomNavPadding(Boolean isLoggedIn) {
        Menu menu = bottomNavView.getMenu();
        // Converts 25 dp to pixels, rounding to the nearest pixel. Example: density 2.0 gives
        // 50.5, cast to 50 px; the padding applies only while logged out.
        int bottomPadding = (int) (getResources().getDisplayMetrics().density * 25.0F + 0.5F);
        if (isLoggedIn) {
            bottomNavView.setPadding(0, 0, 0, 0);
        } else {
            bottomNavView.setPadding(0, 0, 0, bottomPadding);
        }
        MenuItem item = menu.findItem(R.id.create_account_item);
        if (item != null) {
            // Create account is offered only while logged out.
            item.setVisible(!isLoggedIn);
        }
    }

    private void initThemesItem(int themesItemId) {
        TextView actionView = (TextView) navView.getMenu().findItem(themesItemId).getActionView();
        ThemeHelper.applyTextColor(this, actionView);
        actionView.setText(ThemeHelper.getThemeName(AppSettings.getInstance().getThemeId()));
    }

    @Override
    public String getStringResource(int resId) {
        return getString(resId);
    }

    private void applyCustomFont(MenuItem item) {
        // Loads the bold typeface for each item and spans the whole title with it.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/circular_std_bold.ttf");
        SpannableString title = new SpannableString(item.getTitle());
        title.setSpan(new CustomTypefaceSpan("", typeface), 0, title.length(), 18);
        item.setTitle(title);
    }

    @Override
    public void openQuickConnect() {
        FragmentNavigator navigator = fragmentNavigator;
        if (navigator != null) {
            navigator.openQuickConnect(null);
        }
    }

    @Override
    public View findView(int id) {
        return findViewById(id);
    }

    private void updateActionBarForFragment(Fragment fragment) {
        // Only Countable fragments change the title, and only after actionBarUpdater exists.
        if (fragment instanceof Countable) {
            Countable countable = (Countable) fragment;
            TitleUpdater updater = actionBarUpdater;
            if (updater != null) {
                updater.applyTitle(countable);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Settings skips the checked-state handling below and only records the pending fragment.
        if (itemId != R.id.settings_nav_item) {
            if (itemId == R.id.create_account_item) {
                // Creating an account opens the premium feature list instead of a section and
                // consumes the tap.
                TorsanoPremiumFeaturesListActivity.startWithFeature(this, 110);
                return true;
            }
            if (itemId == R.id.themes_nav_item) {
                // Cycles the theme index 0 → 1 → 2 → 0. Example: id 2 gives 3, which wraps to 0.
                int nextTheme = AppSettings.getInstance().getThemeId() + 1;
                int themeIndex = nextTheme > 2 ? 0 : nextTheme;
                AppSettings.getInstance().setThemeIndex(themeIndex);
                AppSettings.setThemeChanged(true);
                // After recreate() the method still runs on, so the checked state and pending
                // fragment are also applied to the old instance.
                recreate();
            }
            // An item from one menu clears every checkmark in the other, so only one menu shows a
            // selection.
            if (navView.getMenu().findItem(itemId) != null) {
                uncheckMenuItems(bottomNavView.getMenu());
            }
            if (bottomNavView.getMenu().findItem(itemId) != null) {
                uncheckMenuItems(navView.getMenu());
            }
            if (!item.getTitle().toString().equals("Settings")) {
                item.setChecked(true);
            }
        }
        // The fragment is only recorded as pending here; this method does not open it.
        Countable navItem = fragmentsByMenuId.get(itemId);
        if (navItem instanceof Fragment) {
            pendingFragment = (Fragment) navItem;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void importKeyFromPath(String path) {
        // An empty or null path is ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        SshKeyFileImporter importer = new SshKeyFileImporter();
        try {
            // Any failure while parsing the key file is logged to Crashlytics and reported with a
            // toast; success opens the key editor with the parsed model.
            SshKeyDBModel model = importer.importKey(path);
            Intent intent = new Intent(this, SshKeyManagerChangeActivity.class);
            intent.setAction("import");
            Bundle bundle = new Bundle();
            bundle.putParcelable("ssh_key_extra", model);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1105);
        } catch (Throwable e) {
            Crashlytics.logException(e);
            Toast.makeText(this, getString(R.string.import_failed), Toast.LENGTH_LONG).show();
        }
    }

    public void openHostDetails(Host host) {
        fragmentNavigator.openConnectionDetails(host, true);
    }

    private boolean handleHotkey(KeyEvent event) {
        // Only called for events HotkeyUtils recognises as hotkeys; NavigationEvents decides
        // whether it consumes them.
        return navigationHelper.handleKeyEvent(this, event);
    }

    /**
     * Recurses into submenus and unchecks only leaf items.
     */
    private void uncheckMenuItems(Menu menu) {
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                uncheckMenuItems(item.getSubMenu());
            } else {
                item.setChecked(false);
            }
        }
    }

    private void setBadgeCount(int menuId, int count) {
        TextView actionView = (TextView) navView.getMenu().findItem(menuId).getActionView();
        ThemeHelper.applyTextColor(this, actionView);
        // A count of 0 or less clears the badge text; example: 3 sessions show "3".
        actionView.setText(count > 0 ? String.valueOf(count) : null);
    }

    @Override
    public String openFragmentAt(int index) {
        // Returns null when the index is out of range, or "" when the slot holds no fragment.
        // Otherwise it opens the fragment and returns its title, using getCount() as a string
        // resource id.
        if (fragmentNavigator != null && fragmentsByMenuId.size() > index) {
            int menuId = fragmentsByMenuId.keyAt(index);
            Countable navItem = fragmentsByMenuId.get(menuId);
            if (navItem == null) {
                return "";
            }
            fragmentNavigator.openFragment((Fragment) navItem);
            return getString(navItem.getCount());
        }
        return null;
    }

    private void saveLastSection(DrawerSection section) {
        lastSection = section;
        // Stores the enum name, which getLastOpenedFragment reads back with valueOf.
        preferences2.edit().putString("LastOpenedFragment", lastSection.toString()).apply();
    }

    private boolean isViewIntent(Intent intent) {
        return "android.intent.action.VIEW".equals(intent.getAction());
    }

    public void openTrialLogin(Intent intent, boolean fromNewTerminal) {
        // Forwards the name and password extras returned by the previous screen and starts trial
        // login with request code 4.
        Intent trialIntent = new Intent(this, TrialLoginActivity.class);
        trialIntent.putExtra(TrialLoginActivity.nameExtra, intent.getStringExtra(TrialLoginActivity.nameExtra));
        trialIntent.putExtra(TrialLoginActivity.passwordExtra, intent.getStringExtra(TrialLoginActivity.passwordExtra));
        trialIntent.putExtra(TrialLoginActivity.isTrialExtra, fromNewTerminal);
        startActivityForResult(trialIntent, 4);
    }

    public void openIdentity(long identityId, Identity identity) {
        fragmentNavigator.openIdentityEditor(identityId, identity);
    }

    void openRule(RuleDBModel model) {
        fragmentNavigator.openRuleEditor(model);
    }

    /**
     * Starts the session first and then shows the terminal list.
     */
    public void connect(Connection connection) {
        TerminalConnectionManager.startTerminalSession(this, connection);
        fragmentNavigator.openFragment(terminalsFragment);
    }

    private static MasterPasswordDialog createAuthDialog(Context context) {
        return new MasterPasswordDialog(context);
    }

    void startRelogin(String authPassword, String password) {
        // The password is kept for key derivation after relogin succeeds, and authPassword is sent
        // with the current API key's username. Must run before the action_relogin callback
        // arrives.
        reloginToken = password;
        reloginAuthModel = new UserAuthModel(AppSettings.getInstance().getApiKey().getUsername(), authPassword);
        AdapterRegistry.getInstance().getSyncServiceHelper().startExperimentalReLogin(reloginAuthModel);
    }

    @Override
    protected boolean handleKeyEvent(KeyEvent event) {
        // Short-circuit: non-hotkeys are never passed to the navigation helper.
        return HotkeyUtils.isHotkey(event) && handleHotkey(event);
    }

    /**
     * Linear search by equals over the nav map; fragments that are not registered, such as
     * editors, get 0.
     */
    private int getMenuItemId(Fragment fragment) {
        for (int i = 0; i < fragmentsByMenuId.size(); i++) {
            int menuId = fragmentsByMenuId.keyAt(i);
            if (fragment.equals(fragmentsByMenuId.get(menuId))) {
                return menuId;
            }
        }
        return 0;
    }

    private void handleReloginError(int status, String errorBody) {
        try {
            // A body that is not valid JSON is logged to Crashlytics and leaves the dialogs as
            // they are.
            UserLoginErrorModel errorModel = new Gson().fromJson(errorBody, UserLoginErrorModel.class);
            if (errorModel == null) {
                // An empty body sets no flag, so a status other than 487 shows the password dialog.
                errorModel = new UserLoginErrorModel();
            }
            // For status 487 the body decides: a required code opens the token prompt and hides
            // the password dialog, while a code error shows that error in the two-factor dialog.
            if (status == 487) {
                if (errorModel.isAuthiCodeRequired()) {
                    twoFactorHelper.promptAuthyToken(new AuthyTokenListener(this));
                    authDialog.dismissDialog();
                } else if (errorModel.isAuthyCode()) {
                    twoFactorHelper.showError(errorModel.getAuthyError());
                }
            } else if (errorModel.isAuthBlocked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                BlockedAccountDialog blockedDialog = new BlockedAccountDialog(builder);
                DialogCancelDismissListener clickListener = new DialogCancelDismissListener(this);
                blockedDialog.getBuilder().setPositiveButton(R.string.ok, clickListener).show();
            } else {
                // Any other failure replaces the password dialog with a fresh one.
                authDialog.dismissDialog();
                authDialog = createAuthDialog(this);
                authDialog.showDialog();
            }
        } catch (JsonSyntaxException e) {
            Crashlytics.logException(e);
        }
    }

    // State is intentionally not saved; the screen is rebuilt from preferences
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {}

    /**
     * Posted on the EventBus; onHotkeysToastEvent shows its message as a short toast.
     */
    public static class HotkeysToastEvent {
        private String message;

        public HotkeysToastEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class TextEvent {
        private String message;

        public TextEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Queued on SessionManager, which later calls handleIntent. Most branches only write
     * LastOpenedFragment and set fragmentRefreshPending, leaving onResume to switch sections. Some
     * branches also swap the activity intent for an empty one, so getIntent-based handlers do not
     * act on it twice.
     */
    public class IntentHandler {
        final SshNavigationDrawerActivity activity = SshNavigationDrawerActivity.this;
        private Intent intent;

        IntentHandler(Intent intent) {
            this.intent = intent;
        }

        public void handleIntent() {
            Intent current = intent;
            // A handler built with a null intent does nothing.
            if (current == null) {
                return;
            }
            if ("VIEW_CONNECTIONS".equals(current.getAction())) {
                preferences2.edit().putString("LastOpenedFragment", "Terminals").apply();
                fragmentRefreshPending = true;
                List<ActiveConnection> activeTerminalConnection = SessionManager.getInstance()
                        .getActiveTerminalConnection();
                // With a single open terminal, jump straight into it
                if (SessionManager.getInstance().getTerminalSessionIds().size() == 1
                        && activeTerminalConnection.size() > 0) {
                    BaseConnection connection = activeTerminalConnection.get(0);
                    TerminalConnectionManager.openActiveTerminalSession(SshNavigationDrawerActivity.this,
                            (int) connection.getId());
                    finish();
                }
            } else if ("VIEW_CHOSEN_CONNECTIONS".equals(intent.getAction())) {
                preferences2.edit().putString("LastOpenedFragment", "Terminals").apply();
                fragmentRefreshPending = true;
            } else if ("VIEW_PORT_FORWARDING".equals(intent.getAction())) {
                preferences2.edit().putString("LastOpenedFragment", "PFRules").apply();
                fragmentRefreshPending = true;
                setIntent(new Intent());
            } else if ("VIEW_SFTP".equals(intent.getAction())) {
                preferences2.edit().putString("LastOpenedFragment", "Sftp").apply();
                fragmentRefreshPending = true;
                setIntent(new Intent());
            } else if ("action_connect_to_host".equals(intent.getAction())) {
                setIntent(new Intent());
                preferences2.edit().putString("LastOpenedFragment", "Terminals").apply();
                fragmentRefreshPending = true;
                // A missing host_item extra looks up id 0; when no host comes back, nothing
                // connects.
                Host host = hostsDbAdapter.getApplicationModel(intent.getLongExtra("host_item", 0L));
                if (host != null) {
                    TerminalConnectionManager.startTerminalSession(SshNavigationDrawerActivity.this, host);
                }
            } else if ("action_connect_to_current".equals(intent.getAction())) {
                preferences2.edit().putString("LastOpenedFragment", "Terminals").apply();
                fragmentRefreshPending = true;
                // A missing active_connection_item extra opens id 0; the long is cast to int.
                long connectionId = intent.getLongExtra("active_connection_item", 0L);
                TerminalConnectionManager.openActiveTerminalSession(SshNavigationDrawerActivity.this, (int) connectionId);
            } else if ("action_open_pro".equals(intent.getAction())) {
                preferences2.edit().putString("LastOpenedFragment", "Terminals").apply();
                TorsanoPremiumFeaturesListActivity.startWithFeature(SshNavigationDrawerActivity.this, 115);
            } else if ("VIEW_LOGIN_FRAGMENT".equals(intent.getAction())) {
                // Opens settings at once instead of through onResume, and bumps the page-index
                // counter like onActivityResult does.
                pendingFragment = settingsFragment;
                if (fragmentNavigator != null) {
                    fragmentNavigator.openFragment(pendingFragment);
                    MutableLiveData<Integer> refreshCounter = navigationViewModel.getPageIndex();
                    if (refreshCounter.getValue() == null) {
                        refreshCounter.setValue(0);
                    } else {
                        refreshCounter.setValue(refreshCounter.getValue() + 1);
                    }
                }
            } else if ("VIEW_OUTDATE_ALERT".equals(intent.getAction())) {
                new OutdatedAlertDialog(SshNavigationDrawerActivity.this).show();
            } else if ("android.intent.action.QUICK_CONNECT".equals(intent.getAction())) {
                QuickConnectFragment quickConnectFragment = new QuickConnectFragment();
                quickConnectFragment.setConnectionListener(new ConnectionDialogListener(this));
                // A fresh quick-connect fragment is never in the nav map, so it gets menu id 0 and
                // stays off the back stack.
                fragmentNavigator.showFragment(quickConnectFragment, getMenuItemId(quickConnectFragment), false);
            } else if ("android.intent.action.CONNECT_HOST".equals(intent.getAction())) {
                long connectionId = intent.getLongExtra("shortcut_connection_id", -1L);
                // -1 marks a shortcut without a connection id; such shortcuts and unknown hosts
                // are ignored.
                if (connectionId == -1L) {
                    return;
                }
                Host host = hostsDbAdapter.getApplicationModel(connectionId);
                if (host == null) {
                    return;
                }
                connect(host);
                setIntent(new Intent());
            } else if ("android.intent.action.FORCE_LOGOUT".equals(intent.getAction())) {
                // Logs out without prompting, shows settings, then starts the login screen with
                // CLEAR_TOP and request code 4.
                ChangePasswordSessionHelper.logoutSilently(SshNavigationDrawerActivity.this);
                if (fragmentNavigator != null) {
                    fragmentNavigator.openFragment(settingsFragment);
                }
                Intent loginIntent = new Intent(SshNavigationDrawerActivity.this, LoginActivity.class);
                loginIntent.setAction("sa_action_login");
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(loginIntent, 4);
            } else if (isViewIntent(intent)) {
                importKeyFromIntent();
                setIntent(new Intent());
            }
        }

        @Override
        public String toString() {
            // Returns the wrapped intent's action.
            return intent.getAction();
        }
    }

    /**
     * Builds the shared listeners once per activity; the callbacks in onCreate and the
     * connectivity receiver all use these same instances.
     */
    class FragmentCallbacks {
        final SshNavigationDrawerActivity activity = SshNavigationDrawerActivity.this;
        private ConnectionCallback connectionCallback;
        private HostDeleteCallback.Finishable hostsListener;
        private HistoryCallback.Listener historyListener;
        private PortForwardingRulePresenter.PortForwardingCallback portForwardingListener;
        private ProgressCallback networkListener;
        private KnownHostsActions.KnownHostsCallback knownHostsListener;

        private FragmentCallbacks() {
            initConnectionCallback();
            initHostsListener();
            initPortForwardingListener();
            initKnownHostsListener();
            initHistoryListener();
            initNetworkListener();
        }

        private void initKnownHostsListener() {
            knownHostsListener = new KnownHostListener(this);
        }

        private void initHostsListener() {
            // A changed host refreshes that host in the list and then reloads the known hosts.
            hostsListener = hostId -> {
                hostsFragment.onHostChanged(hostId);
                knownHostsListener.onDataChanged();
            };
        }

        private void initPortForwardingListener() {
            portForwardingListener = new SyncListener(this);
        }

        private void initNetworkListener() {
            networkListener = new SessionCleanupListener(this);
        }

        private void initConnectionCallback() {
            connectionCallback = new UsedHostListener(this);
        }

        private void initHistoryListener() {
            historyListener = new DrawerCallbackAdapter(this);
        }
    }

    /**
     * Fragment switches go through here, so the checked menu item, saved section and
     * current/pending fragments stay consistent.
     */
    class FragmentNavigator {
        final SshNavigationDrawerActivity activity = SshNavigationDrawerActivity.this;
        private FragmentNavigator() {}

        private void openHelp() {
            HelpCenterFragment helpFragment = new HelpCenterFragment();
            showFragment(helpFragment, getMenuItemId(helpFragment), true);
        }

        final void openKnownHostInfo() {
            showFragment(knownHostsFragment, getMenuItemId(knownHostsFragment), true);
        }

        private void registerBackStackListener() {
            getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener());
        }

        final void openFragment(Fragment fragment) {
            // Pops one back-stack entry first, so opening a section also closes an editor or quick
            // connect above it.
            getSupportFragmentManager().popBackStackImmediate();
            // Sections are matched by title resource id against the reused top-level fragments. A
            // match checks the menu item and saves the section; entering hosts or port forwarding
            // also refreshes their data.
            int titleResId = ((Countable) fragment).getCount();
            if (titleResId == terminalsFragment.getCount()) {
                navView.setCheckedItem(R.id.terminals_nav_item);
                lastSection = DrawerSection.Terminals;
                saveLastSection(lastSection);
            } else if (titleResId == hostsFragment.getCount()) {
                navView.setCheckedItem(R.id.hosts_nav_item);
                lastSection = DrawerSection.Hosts;
                saveLastSection(lastSection);
                fragmentCallbacks.hostsListener.onFinished(null);
            } else if (titleResId == pfRulesFragment.getCount()) {
                navView.setCheckedItem(R.id.pf_rules_nav_item);
                lastSection = DrawerSection.PFRules;
                saveLastSection(lastSection);
                fragmentCallbacks.portForwardingListener.onDataChanged();
            } else if (titleResId == historyFragment.getCount()) {
                navView.setCheckedItem(R.id.histories_nav_item);
                lastSection = DrawerSection.History;
                saveLastSection(lastSection);
            } else if (sftpFragment != null && titleResId == sftpFragment.getCount()) {
                navView.setCheckedItem(R.id.sftp_nav_item);
                showSftpFragment();
                lastSection = DrawerSection.Sftp;
                saveLastSection(lastSection);
            } else if (identitiesFragment != null && titleResId == identitiesFragment.getCount()) {
                navView.setCheckedItem(R.id.keychains_nav_item);
                lastSection = DrawerSection.Identities;
                saveLastSection(lastSection);
            } else if (knownHostsListFragment != null && titleResId == knownHostsListFragment.getCount()) {
                navView.setCheckedItem(R.id.known_hosts_nav_item);
                lastSection = DrawerSection.KnownHosts;
                saveLastSection(lastSection);
            }
            // Settings goes on the back stack; every other section replaces the content without a
            // back-stack entry.
            if (fragment instanceof SettingsContainerFragment) {
                showFragment(fragment, getMenuItemId(fragment), true);
            } else {
                showFragment(fragment, getMenuItemId(fragment), false);
            }
        }

        public Fragment getLastOpenedFragment() {
            // An unknown stored name throws IllegalArgumentException and falls back to hosts; the
            // normalised value is written back.
            try {
                lastSection = DrawerSection.valueOf(preferences2.getString("LastOpenedFragment",
                        DrawerSection.Hosts.name()));
            } catch (IllegalArgumentException e) {
                lastSection = DrawerSection.Hosts;
            }
            saveLastSection(lastSection);
            Fragment fragment;
            switch (lastSection) {
                case Terminals:
                    fragment = terminalsFragment;
                    break;
                case Hosts:
                    fragment = hostsFragment;
                    break;
                case PFRules:
                    fragment = pfRulesFragment;
                    break;
                case History:
                    fragment = historyFragment;
                    break;
                case Sftp:
                    // Restoring SFTP creates and registers its fragment and reveals its menu item.
                    fragment = showSftpFragment();
                    break;
                case Identities:
                    fragment = identitiesFragment;
                    break;
                case KnownHosts:
                    fragment = knownHostsListFragment;
                    break;
                default:
                    fragment = hostsFragment;
                    break;
            }
            return fragment;
        }

        private void removeFragment(Fragment fragment) {
            // A null fragment is ignored; otherwise it is removed and the top back-stack entry
            // popped.
            if (fragment == null) {
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            getSupportFragmentManager().popBackStack(null, 0);
        }

        void openConnectionEditor(Connection connection) {
            // Local connections open EditLocalFragment and remote ones EditHostFragment, both on
            // the back stack; other host types open nothing.
            switch (connection.getHostType()) {
                case local: {
                    Fragment fragment = EditLocalFragment.newInstance(connection);
                    showFragment(fragment, getMenuItemId(fragment), true);
                    break;
                }
                case remote: {
                    Fragment fragment = EditHostFragment.newInstance(connection);
                    showFragment(fragment, getMenuItemId(fragment), true);
                    break;
                }
                default:
                    break;
            }
        }

        void openHistoryDetails(UsedHost host, ResultReceiver receiver) {
            Fragment fragment = HistoryDetailsFragment.newInstance(host, receiver);
            showFragment(fragment, getMenuItemId(fragment), true);
        }

        void openConnectionDetails(Connection connection, boolean addToBackStack) {
            // Like openConnectionEditor, but the caller chooses whether the screen goes on the
            // back stack.
            switch (connection.getHostType()) {
                case local: {
                    Fragment fragment = ChangeAndConnectFragment.newInstance(connection);
                    showFragment(fragment, getMenuItemId(fragment), addToBackStack);
                    break;
                }
                case remote: {
                    Fragment fragment = DuplicateHostFragment.newInstance(connection);
                    showFragment(fragment, getMenuItemId(fragment), addToBackStack);
                    break;
                }
                default:
                    break;
            }
        }

        private void openIdentityEditor(long identityId, Identity identity) {
            IdentityEditFragment fragment = new IdentityEditFragment();
            // A null identity opens an empty editor, and identityId is then not applied.
            if (identity != null) {
                fragment.setEditedIdentity(identityId, identity);
            }
            showFragment(fragment, getMenuItemId(fragment), true);
        }

        void openGroupEditor(GroupDBModel model) {
            EditGroupFragment fragment = EditGroupFragment.newInstance(model.getIdInDatabase());
            showFragment(fragment, getMenuItemId(fragment), true);
        }

        private void openRuleEditor(RuleDBModel model) {
            PortForwardingRuleFragment fragment = PortForwardingRuleFragment.newInstance(model);
            showFragment(fragment, getMenuItemId(fragment), true);
        }

        void openSnippetEditor(SnippetDBModel model) {
            SnippetEditFragment fragment = SnippetEditFragment.newInstance(model);
            showFragment(fragment, getMenuItemId(fragment), true);
        }

        void openPortKnockingEditor(PortKnockingDBModel model) {
            PortKnockingEditFragment fragment = PortKnockingEditFragment.newInstance(model);
            showFragment(fragment, getMenuItemId(fragment), true);
        }

        private void openQuickConnect(View sharedView) {
            // Does nothing if quick connect is already in the content frame; otherwise it is added
            // with fade animations and a back-stack entry.
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QuickConnectFragment) {
                return;
            }
            QuickConnectFragment quickConnectFragment = new QuickConnectFragment();
            quickConnectFragment.setConnectionListener(new ConnectionCloseListener(this));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (sharedView != null) {
                // Ties the tapped view to the transition name the quick-connect screen uses.
                transaction.addSharedElement(sharedView, "quick_connect_open");
            }
            transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
            transaction.replace(R.id.content_frame, quickConnectFragment);
            transaction.addToBackStack((String) null);
            transaction.commit();
        }

        private void showFragment(Fragment fragment, int menuItemId, boolean addToBackStack) {
            // Both current and pending are updated before commit; BackStackListener sets them
            // again when the back stack changes.
            Fragment previousFragment = currentFragment;
            currentFragment = fragment;
            pendingFragment = currentFragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            MenuItem item = navView.getMenu().findItem(menuItemId);
            if (item != null) {
                item.setChecked(true);
            }
            if (previousFragment != null) {
                // Fades are skipped only when leaving a fragment whose class name contains
                // SettingsBackgroundWrapper; the first fragment always fades in.
                if (!previousFragment.getClass().toString().contains("SettingsBackgroundWrapper")) {
                    transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
                }
            } else {
                transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
            }
            // Both branches replace the content; only the back-stack entry differs.
            if (addToBackStack) {
                transaction.replace(R.id.content_frame, fragment);
                transaction.addToBackStack((String) null);
            } else {
                transaction.replace(R.id.content_frame, fragment);
            }
            transaction.commit();
        }
    }

    private class BackStackListener implements FragmentManager.OnBackStackChangedListener {
        /**
         * Animates the toggle offset over 500 ms: from 1 to 0 when the back stack empties, and
         * from 0 to 1 when entries remain, so the icon morphs between drawer and back arrow.
         */
        private void animateDrawerToggle() {
            ValueAnimator animator;
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                animator = ValueAnimator.ofFloat(1.0F, 0.0F);
            } else {
                animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            }
            animator.addUpdateListener(updatedAnimator -> {
                float slideOffset = (Float) updatedAnimator.getAnimatedValue();
                drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500L);
            animator.start();
        }

        private void updateDrawerLock() {
            // The start drawer is locked closed while anything is on the back stack and unlocked
            // at the root.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
            }
        }

        @Override
        public void onBackStackChanged() {
            updateDrawerLock();
            animateDrawerToggle();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Hides the keyboard on every change except when host create or edit screens are on
            // top.
            if (fragment != null && !fragment.getClass().toString().contains("CreateHostFragment")
                    && !fragment.getClass().toString().contains("EditHostFragment")) {
                hideKeyboard();
            }
            // Resyncs current and pending with whatever the content frame now shows, including
            // after a pop.
            currentFragment = fragment;
            pendingFragment = currentFragment;
            updateActionBarForFragment(fragment);
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are checked separately; a connections refresh posts an event and also
            // refreshes hosts and port forwarding directly.
            String action = intent.getAction();
            if ("com.valmenex.gloria.SA_REFRESH_CONNECTIONS".equals(action)) {
                EventBusProvider.getBus().post(new ConnectionsChangedEvent());
                fragmentCallbacks.hostsListener.onFinished(null);
                fragmentCallbacks.portForwardingListener.onDataChanged();
            }
            if ("com.valmenex.gloria.SA_REFRESH_SSH_KEYS".equals(action)) {
                EventBusProvider.getBus().post(new IdentitiesFragment.UpdateIdentityEvent());
            }
        }
    }

    /**
     * The constant names are persisted under LastOpenedFragment and written as plain strings by
     * IntentHandler, so renaming one makes stored values fall back to Hosts.
     */
    enum DrawerSection {
        Terminals,
        Hosts,
        PFRules,
        Sftp,
        History,
        Identities,
        KnownHosts
    }
}
