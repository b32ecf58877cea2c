/*
 * Shared base for the login and registration fragments. It binds the login and password fields,
 * reads and hashes their input, and drives the sync service and the Google credentials API.
 * onCreate gets the activity-scoped LoginViewModel, builds an auto-managed GoogleApiClient and
 * registers the fragment as a sync listener; onCreateView then binds the fields. Sync results
 * arrive through onServiceCallback, which hands the bundle_action string to the subclass's
 * handleServiceCallback, and Done on the password field calls submitLogin. The login token lives
 * in the shared view model, so the activity and its fragments see one value. The password is kept
 * both raw and hashed.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import timber.log.Timber;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.CryptoHelper;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.crypto.interfaces.KeyStoredListener;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.notifications.PushProvider;
import com.server.auditor.ssh.client.notifications.PushTokenProviderFactory;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialog2;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

public abstract class LoginBaseFragment extends Fragment implements SyncCallbackResultReceiver,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    protected LoginViewModel viewModel;
    protected MaterialEditText loginField;
    protected MaterialEditText passwordField;
    protected EditTextValidator loginInputWrapper;
    protected EditTextValidator passwordInputWrapper;
    protected ProgressDialog2 progressDialog;
    protected Credential credential;
    protected GoogleApiClient googleApiClient;
    /**
     * Only readInputs sets these two fields. The raw password goes to key generation in
     * startKeyGeneration, and its hash goes into UserAuthModel for login and team checks.
     */
    protected String password;
    protected String hashedPassword;
    protected SyncServiceHelper syncServiceHelper;
    protected SshKeyDBAdapter sshKeyDbAdapter;
    protected AppPreferences settings;
    protected KeyStorage accountInfo;
    protected UserAuthModel authModel;
    private PushProvider pushNotifications;

    private void setupPasswordEditor() {
        // Submit on key down or on an editor action matching IME_ACTION_DONE bits (or no action).
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            // event is null for soft-keyboard editor actions and non-null for hardware Enter.
            // Acting only on ACTION_DOWN keeps one key press from submitting twice, once on down
            // and once on up.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                // IME_ACTION_DONE is 6, so the bit test matches any action sharing those bits; for
                // example IME_ACTION_GO is 2, and 2 & 6 = 2. actionId 0 covers the unspecified
                // action sent with hardware Enter.
                if ((actionId & EditorInfo.IME_ACTION_DONE) != 0 || actionId == 0) {
                    v.clearFocus();
                    submitLogin();
                    // Returning true consumes the action, so the default editor handling does not
                    // also run.
                    return true;
                }
            }
            return false;
        });
    }

    private void initServices() {
        settings = AppSettings.getInstance().getPreferences();
        // getResources() and getContext() must be ready here, so this runs from onCreate after the fragment is attached.
        progressDialog = new ProgressDialog2(getResources().getString(R.string.progressdialog_login));
        pushNotifications = PushTokenProviderFactory.create(getContext());
        syncServiceHelper = AdapterRegistry.getInstance().getSyncServiceHelper();
        // Must be paired with removeListener in onDestroy, or callbacks would reach a destroyed fragment.
        syncServiceHelper.addListener(this);
        accountInfo = AppSettings.getInstance().getCryptoKeyStorage();
        sshKeyDbAdapter = AdapterRegistry.getInstance().getSshKeyDbAdapter();
    }

    public static String getPlatformName() {
        return "google_play";
    }

    private void setupInputWrappers() {
        // Initial focus goes to the login field when the views are bound.
        loginField.requestFocus();
        loginInputWrapper = new EditTextValidator(loginField);
        passwordInputWrapper = new EditTextValidator(passwordField);
    }

    /**
     * Call this before startLogin, checkTeamMembership or startKeyGeneration. Those read the token
     * from the view model and the password fields set here, and would otherwise use null or stale
     * values.
     */
    protected void readInputs() {
        viewModel.setToken(loginField.getEditableText().toString());
        password = passwordField.getEditableText().toString();
        hashedPassword = CryptoHelper.hashPassword(password);
    }

    protected void deleteCredential() {
        // Requires googleApiClient to be non-null whenever credential is set, otherwise isConnected()
        // throws.
        if (credential != null && googleApiClient.isConnected()) {
            // The callback's request code 1 lets it start a resolution. On success or unresolvable
            // failure it reconnects the client through connectGoogleApi.
            Auth.CredentialsApi.delete(googleApiClient, credential).setResultCallback(new CredentialResultCallback(this, getActivity(), 1));
        }
    }

    protected void startLogin() {
        // The model pairs the view-model token with the hashed password, never the raw one. The
        // push provider is initialised only after the request starts, so the token attached is
        // whatever the provider already holds.
        authModel = new UserAuthModel(viewModel.getToken(), hashedPassword);
        authModel.setPushToken(pushNotifications.getToken());
        syncServiceHelper.startExperimentalLogin(authModel);
        pushNotifications.init(getActivity());
    }

    protected void checkTeamMembership() {
        // Same model as startLogin, but it asks the sync helper for a team-membership check
        // instead of a login and does not initialise push notifications.
        authModel = new UserAuthModel(viewModel.getToken(), hashedPassword);

        authModel.setPushToken(pushNotifications.getToken());

        syncServiceHelper.startTeamMembershipChecking(authModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.user_fragment, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Subclasses that override this must call through here, or the fields, validators and Done
     * handler stay unset.
     */
    protected void bindViews(View view) {
        loginField = view.findViewById(R.id.editTextLogin);
        passwordField = view.findViewById(R.id.editTextPassword);
        setupInputWrappers();
        setupPasswordEditor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
        // The client is created before initServices; both need getActivity() to be non-null.
        createGoogleApiClient();
        initServices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a showing progress dialog so it does not outlive the fragment.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        syncServiceHelper.removeListener(this);
    }

    protected void showError(String message) {
        // Both error helpers show the underline again and always put the error on the login field,
        // even for password problems.
        loginField.setHideUnderline(false);
        loginField.setError(message);
    }

    protected void showLoginError(int stringId) {
        loginField.setHideUnderline(false);
        loginField.setError(getString(stringId));
    }

    protected void showToast(int stringId) {
        Toast.makeText(getActivity(), stringId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        pushNotifications.checkPlayServices(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Assumes the view exists and passwordAndLoginViews sits directly in a FrameLayout;
        // otherwise getView() or the cast fails. After a configuration change the top margin goes
        // back to 0 and focus returns to the login field.
        LinearLayout ll = getView().findViewById(R.id.passwordAndLoginViews);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        lp.topMargin = 0;
        ll.setLayoutParams(lp);

        loginField.requestFocus();
    }

    /**
     * Failures and suspensions are ignored, so a client that never connects never triggers
     * onCreateComplete.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnected(Bundle bundle) {
        // Subclasses do their post-connection work here. It can run again after connectGoogleApi
        // reconnects the client.
        onCreateComplete();
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle resultData) {
        // Callbacks without a bundle_action string are dropped, so handleServiceCallback only
        // receives non-null actions.
        if (resultData == null || resultData.getString("bundle_action") == null)
            return;

        String action = resultData.getString("bundle_action");
        if (action == null)
            return;
        handleServiceCallback(action, resultCode, resultData);
    }

    protected void fillCredentials(Credential credentials) {
        // Fills both fields from a saved credential and puts the cursor at the end of the
        // password, ready to submit or edit.
        loginField.setText(credentials.getId());
        passwordField.setText(credentials.getPassword());
        passwordField.requestFocus();
        passwordField.setSelection(passwordField.getText().length());
    }

    protected void connectGoogleApi() {
        FragmentActivity activity = getActivity();
        // stopAutoManage takes the client out of the activity's automatic lifecycle management
        // before the explicit connect. When the fragment has no activity, nothing happens.
        if (googleApiClient != null && activity != null) {
            googleApiClient.stopAutoManage(activity);
            googleApiClient.registerConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
            googleApiClient.connect();
        }
    }

    protected void createGoogleApiClient() {
        FragmentActivity activityForOnApiClientConnected = getActivity();
        // A new client is built only when there is none, or when the existing one is neither
        // connected nor connecting, so repeated calls leave a live client in place.
        if (activityForOnApiClientConnected != null &&
                (googleApiClient == null || (!googleApiClient.isConnected() && !googleApiClient.isConnecting()))) {
            try {
                googleApiClient = new GoogleApiClient.Builder(activityForOnApiClientConnected)
                        .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                        .enableAutoManage(getActivity(), this)
                        .addApi(Auth.CREDENTIALS_API)
                        .build();
            } catch (IllegalStateException e) {
                // enableAutoManage throws IllegalStateException when the activity already
                // auto-manages a client with the same id. The error is logged, and googleApiClient
                // keeps its previous value, which may be null.
                Crashlytics.logException(e);
            }
        }
    }

    protected void startKeyGeneration(KeyStoredListener keyStoredListener, Bundle bundleExtra) {
        // Any saved credential is deleted first. The token and the raw password then go to key
        // generation together with the caller's listener and bundle.
        deleteCredential();
        AdapterRegistry.getInstance()
                .getSyncServiceHelper()
                .generateKeys(keyStoredListener, bundleExtra, viewModel.getToken(), password);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 2 is the credential read. An OK result must carry an intent with the
            // Credential extra, since data is read unchecked; any other result is only logged and
            // the fields stay as typed.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    fillCredentials(credential);
                } else {
                    Timber.e("Credential Read: NOT OK");
                }
                break;

        }
    }

    /**
     * Called from onConnected once the Google API client connects.
     */
    protected abstract void onCreateComplete();

    /**
     * Receives the non-null bundle_action string from onServiceCallback along with the raw result
     * code and bundle.
     */
    protected abstract void handleServiceCallback(String action, int resultCode, Bundle resultData);

    /**
     * Invoked when Done or Enter is pressed in the password field, after its focus is cleared.
     */
    protected abstract void submitLogin();

}
