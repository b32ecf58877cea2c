/*
 * Application entry point that builds process-wide state in onCreate and exposes it through static
 * accessors. onCreate records the context, starts background work, and wires analytics, logging,
 * crash reporting and lifecycle callbacks. It then builds storage and preferences in
 * initComponents before anything reads AppSettings. After that it forces the English locale and
 * opens the navigation drawer when no local key is stored. Outside the LeakCanary analyzer process
 * it also initializes Fresco and flushes counted sessions.
 */
package com.server.auditor.ssh.client.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.valmenex.terminal.utils.common.TerminalUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.migration.PreferencesMigrationRunner;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.security.keys.PreferencesMigrator;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.keystore.StorageFactory;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class TorsanoApplication extends MultiDexApplication {

    static {
        // Runs once when the class loads, which is before onCreate.
        TerminalUtils.setInitCallback(new TerminalInitCallback());
    }

    private static Context appContext;
    private static boolean coldStart = true;
    public static boolean inForeground;
    private static boolean debugMode = false;
    private static boolean loggedOut;
    /**
     * Also serves as the lock for the session flush in onCreate.
     */
    static final SessionCounter sessionCounter = new SessionCounter();

    private static PreferencesProvider preferencesProvider = new DefaultPreferencesProvider();

    private KeyStorage sessionManager;
    private AppPreferences appPreferences;
    private SecureStorage appComponent;

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static boolean isColdStart() {
        return coldStart;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    // Pretend the device has no permanent menu key
    private void disableHardwareMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField;
            // Clearing this private static ViewConfiguration flag makes the framework act as if
            // there were no menu key; any reflection failure is only printed, so startup
            // continues.
            menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initComponents() {
        // The storage implementation is chosen from the secure preferences and the running SDK
        // level, and its repository feeds the migrator below.
        appComponent = new StorageFactory()
                .selectStorage(preferencesProvider.getSecurePreferences(), Build.VERSION.SDK_INT);

        appPreferences = PreferencesMigrationRunner.migrate(preferencesProvider.getPreferences());

        PreferencesMigrator migrator = new PreferencesMigrator(
                appComponent.getRepository(),
                appPreferences
        );

        // Runs before KeyStorage and AppSettings are built, so both start from migrated data.
        migrator.runMigrations();

        sessionManager = new KeyStorage(appComponent);

        // Comes last because it takes all three objects built above; the AppSettings.getInstance()
        // calls later in onCreate depend on it.
        AppSettings.initialize(this, getAppPreferences(), getAppComponent(), getSessionManager());
    }

    private void startBackgroundInit() {
        new BackgroundInitThread(this).start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets the rest of startup load classes from
        // secondary dex files.
        MultiDex.install(this);
    }

    KeyStorage getSessionManager() {
        return sessionManager;
    }

    AppPreferences getAppPreferences() {
        return appPreferences;
    }

    SecureStorage getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        // Assigned unconditionally before anything else; setAppContext only fills a null value.
        appContext = getApplicationContext();
        disableHardwareMenuKey();
        super.onCreate();

        startBackgroundInit();

        // An empty avo_env skips event tracking; a non-empty value must match an
        // EventTracker.Environment constant name exactly, or valueOf throws
        // IllegalArgumentException.
        String avoEnv = appContext.getString(R.string.avo_env);
        if (!TextUtils.isEmpty(avoEnv))
            EventTracker.initialize(this, this,
                    EventTracker.Environment.valueOf(avoEnv));

        FirebaseAnalytics.getInstance(this);

        // These callbacks fire only on activity starts and stops, which come after onCreate
        // returns and so after initComponents.
        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());

        Timber.plant(new LoggingTree(this));

        Fabric.with(this, new Crashlytics.Builder().core(
                new CrashlyticsCore.Builder().disabled(false).
                        listener(new CrashlyticsListener(this)).
                        build()
        ).build());

        initComponents();

        setLocale(Locale.ENGLISH);

        // A zero-length local key means none is stored, so the navigation drawer is launched;
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application
        // context.
        if (AppSettings.getInstance().getCryptoKeyStorage().loadKey(KeyStorage.KeyType.LOCAL).length == 0) {
            Intent intent = new Intent(appContext, SshNavigationDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // The analyzer process stops here and skips Fresco, the session flush and the
            // known-hosts clearing.
            return;
        }
        LeakCanary.install(this);

        Fresco.initialize(this);

        // Flush active sessions
        synchronized (sessionCounter) {
            // The flag and the flush happen under one lock, so code synchronizing on
            // sessionCounter sees them together; with a count of 2, flush runs twice and the count
            // ends at 0.
            sessionCounter.setFlushPending(true);
            if (sessionCounter.getActivityCount() > 0) {
                sessionCounter.flushActivities(ActiveSessions.getInstance());
            }
        }
        AdapterRegistry.clearKnownHostsFile();
    }

    private void setLocale(Locale locale) {
        // Changes this application's own Resources configuration.
        Resources resources = getResources();
        // Works on a copy, so the current configuration is not changed before updateConfiguration
        // applies it.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void setColdStart(boolean coldStart) {
        TorsanoApplication.coldStart = coldStart;
    }

    public static void setDebugMode(boolean debugMode) {
        TorsanoApplication.debugMode = debugMode;
    }

    /**
     * Keeps the first non-null context; later calls are ignored.
     */
    public static void setAppContext(Context context) {
        if (appContext == null)
            appContext = context;
    }

    public static void setLoggedOut(boolean loggedOut) {
        TorsanoApplication.loggedOut = loggedOut;
    }

    public static void setInForeground(boolean inForeground) {
        TorsanoApplication.inForeground = inForeground;
    }

    public static boolean isAppOnTop(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        // Only the most recent task is fetched; the result is true when the list is empty or that
        // task's top activity belongs to this package.
        return taskInfo.isEmpty() || taskInfo.get(0).topActivity.getPackageName()
                .equals(context.getPackageName());
    }

    /** True while the PIN or pattern lock screen holds the app locked. */
    public static boolean isPasscodeLocked() {
        // Reads app_locked from the AppSettings preferences and defaults to false when the key is
        // absent.
        return AppSettings.getInstance().getPreferences().getBoolean("app_locked", false);
    }
}
