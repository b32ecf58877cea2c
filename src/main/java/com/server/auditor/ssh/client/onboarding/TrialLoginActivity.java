/*
 * Logs into the account after trial registration, using the name and password passed as intent
 * extras, and reports back through its activity result. Pressing back calls cancelTrial, which,
 * when nobody is logged in, clears a promo flag and starts the login through SyncServiceHelper
 * with this activity registered as listener. The outcome arrives in onServiceCallback and is
 * passed to handleLoginResult. On success, keys are generated, then sessions are disconnected and
 * the activity finishes with result 1 or 3; code 490 redirects to the main screen with an outdated
 * alert.
 */
package com.server.auditor.ssh.client.onboarding;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.CryptoHelper;
import com.server.auditor.ssh.client.crypto.interfaces.KeyStoredListener;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.notifications.PushProvider;
import com.server.auditor.ssh.client.notifications.PushTokenProviderFactory;
import com.server.auditor.ssh.client.synchronization.ResetHeaderEvent;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialog2;

public class TrialLoginActivity extends TransparentStatusBarActivity implements SyncCallbackResultReceiver {

    /**
     * Extra keys shared with OnboardingActivity, which fills nameExtra and passwordExtra from the
     * registration result.
     */
    public static String nameExtra = "name";
    public static String passwordExtra = "password";
    public static String isTrialExtra = "is_trial";


    /**
     * Set on a successful login, so that later callbacks do not finish the activity while key
     * generation is still running.
     */
    private boolean loggedIn = false;
    private String login;
    private String password;
    private boolean isTrial;
    private ProgressDialog2 progressDialog;
    private SwitchCompat syncSwitch;
    private View loginButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        lockPortraitOrientation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_login);
        setupSyncSwitch();
        setupViews();

        progressDialog = new ProgressDialog2(getResources().getString(R.string.progressdialog_login));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keep the screen content out of the recent apps preview while paused.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume, so screenshots are allowed while the screen is in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void setupSyncSwitch() {
        syncSwitch = findViewById(R.id.syncSwitch);
        syncSwitch.setOnCheckedChangeListener(new SyncIdentitiesCheckListener(this));
    }

    private void setupViews() {
        String title = getString(R.string.lucky_day_title);
        ((TextView) findViewById(R.id.title)).setText(Html.fromHtml(title));

        syncSwitch = findViewById(R.id.syncSwitch);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new TrialLoginClickListener(this));

    }

    @Override
    public void onServiceCallback(int code, Bundle data) {

        // Callbacks with no data or no bundle_action are ignored, so only action-tagged results
        // reach handleLoginResult.
        if (data != null) {
            if (data.getString("bundle_action") == null)
                return;

            String action = data.getString("bundle_action");
            if (action == null) {
                return;
            }

            handleLoginResult(action, code, data);

        }
    }

    @Override
    protected int getStatusBarTheme() {
        super.getStatusBarTheme();
        // Always returns status bar theme 1; the superclass value is discarded.
        return 1;
    }

    @Override
    public void onBackPressed() {

        // Back does not close the screen directly. It runs cancelTrial, which starts the login if
        // no user is logged in and otherwise does nothing.
        cancelTrial();
    }

    private void lockPortraitOrientation() {
        // Non-tablet devices are locked to portrait, and tablets may rotate; this is requested
        // before super.onCreate.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    final void cancelTrial() {
        if (!AppSettings.getInstance().isLoggedIn()) {
            AppSettings.getInstance().getPreferences().edit().remove("IS_TRIAL_PROMO_SHOWED").apply();

            startLogin();
        }
    }

    protected void handleLoginResult(String action, int code, Bundle data) {
        // Codes 200 and 201 count as success. The login is tracked, the header is reset, and keys
        // are generated with finishWithResult as the completion callback.
        if (action.equals("action_login") && (code == 200 || code == 201)) {
            ActiveSessions.getInstance().trackLogin(EventTracker.AppPlatform.ANDROID_APP, login);
            EventBusProvider.getBus().post(new ResetHeaderEvent());

            loggedIn = true;
            generateKeysAndLogin(data, this::finishWithResult);

        } else if (action.equals("action_login") && code == 490) {
            Intent intent = new Intent(this, SshNavigationDrawerActivity.class);
            intent.setAction("VIEW_OUTDATE_ALERT");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else if (!loggedIn) {
            finish();
        }
    }

    protected void generateKeysAndLogin(Bundle data, KeyStoredListener l) {
        // Credentials are saved before key generation, using the login and password that
        // startLogin read.
        saveCredentials();
        SyncServiceHelper syncService = AdapterRegistry.getInstance().getSyncServiceHelper();
        syncService.generateKeys(l, data, login, password);
    }


    private void finishWithResult() {
        SessionManager.getInstance().disconnectAllSessions();
        // Result 1 is for a normal login and 3 for a trial; OnboardingActivity finishes on 1.
        if (!isTrial) {
            setResult(1);
        } else {
            setResult(3);
        }
        finish();
    }


    private void saveCredentials() {
        Credential.Builder builder = new Credential.Builder(login);
        builder.setPassword(password);

        Credential credential = builder.build();

        GoogleApiClient.Builder credentialsClientBuilder = new GoogleApiClient.Builder(this);
        credentialsClientBuilder.addApi(Auth.CREDENTIALS_API);
        GoogleApiClient mCredentialsClient = credentialsClientBuilder.build();

        // Saving is attempted only when the client reports connected, and the outcome goes to
        // TrialLoginResultCallback.
        if (credential != null && mCredentialsClient.isConnected()) {
            Auth.CredentialsApi.save(mCredentialsClient, credential).setResultCallback(new TrialLoginResultCallback(this, this, 1));
        }
    }

    private void startLogin() {
        if (!progressDialog.isShowing()) {
            progressDialog.show(this);
        }

        // Credentials come from the launching intent; isTrial defaults to false when the extra is
        // absent.
        login = getIntent().getStringExtra(nameExtra);
        password = getIntent().getStringExtra(passwordExtra);
        isTrial = getIntent().getBooleanExtra(isTrialExtra, false);

        // Only the hashed password goes into the auth model; the plain one is kept for
        // saveCredentials and key generation.
        final UserAuthModel authModel = new UserAuthModel(login, CryptoHelper.hashPassword(password));

        final SyncServiceHelper syncServiceHelper = AdapterRegistry.getInstance().getSyncServiceHelper();

        PushProvider pushProvider = PushTokenProviderFactory.create(this);
        // This activity is added as listener before the login starts, so the login result can be
        // delivered to onServiceCallback.
        syncServiceHelper.addListener(this);

        authModel.setPushToken(pushProvider.getToken());
        syncServiceHelper.startExperimentalLogin(authModel);
        pushProvider.init(this);
    }

}
