/*
 * Login screen built on LoginBaseFragment. Submitting checks connectivity and validates the email
 * and password. It then builds a credential and asks the sync service to check team membership.
 * Every answer returns through handleServiceCallback, keyed by action name. A team member with
 * unsynced data first goes through TeamLoginActivity; everyone else goes straight to startLogin. A
 * successful login runs key generation and closes the activity with result 1. Failed logins are
 * decoded from JSON error bodies by status code, and 487 drives the two-factor dialog. On creation
 * it also tries to fill the fields from saved Google credentials.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import timber.log.Timber;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.net.HttpURLConnection;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import com.crashlytics.android.Crashlytics;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.api.Status;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordSessionHelper;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorDialog;
import com.server.auditor.ssh.client.synchronization.ResetHeaderEvent;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.EmailValidator;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

public class LoginFragment extends LoginBaseFragment {

    /**
     * Created in onCreate and used by the error, callback and finishing paths, so it must exist
     * before any service callback arrives.
     */
    private TwoFactorDialog twoFactorManager;

    /**
     * Builds a fragment with an empty argument bundle.
     */
    public static LoginFragment newInstance() {
        Bundle args = new Bundle();

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Dismisses progress and disconnects all open sessions before finishing. It sets result 1 only
     * while the fragment is still attached to an activity.
     */
    private void finishWithResult() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        SessionManager.getInstance().disconnectAllSessions();
        if (getActivity() != null) {
            getActivity().setResult(1);
            getActivity().finish();
        }
    }

    /**
     * Both validators are evaluated before combining, so both fields show their errors at once.
     * The login must be non-empty and in user@host form.
     */
    private boolean validateInput() {
        boolean isLoginFieldValid = loginInputWrapper.validate(R.string.error_incorrect_format, s -> !TextUtils.isEmpty(s) && EmailValidator.isUserAtHost(s));
        boolean isAuthKeyValid = passwordInputWrapper.validate(R.string.required_field, s -> !TextUtils.isEmpty(s));

        return isLoginFieldValid && isAuthKeyValid;
    }

    private void setupForgotPasswordButton(View view) {
        Button forgotPasswordButton = (Button) view.findViewById(R.id.buttonForgotPassword);
        forgotPasswordButton.setVisibility(View.VISIBLE);
        // Prefills the reset dialog with whatever is currently in the login field.
        forgotPasswordButton.setOnClickListener(v -> {
            showResetPasswordDialog(loginField.getText().toString());
        });
    }

    /**
     * Reuses the bundle from newInstance. bindViews reads the flag to reveal the "already have an
     * account" view and to prefill the email.
     */
    public static LoginFragment newInstanceWithEmail(String email) {
        LoginFragment fragment = newInstance();

        Bundle args = fragment.getArguments();
        args.putBoolean("is_already_have_account", true);
        args.putString("already_entered_email", email);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The answer comes back as action_reset_password, which dismisses this progress dialog.
     */
    private void resetPassword(String user) {
        if (!progressDialog.isShowing()) {
            progressDialog.show(getContext());
        }

        syncServiceHelper.resetPassword(user);
    }

    private void showResetPasswordDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        int dialogParamsId = R.layout.edit_text_dialog;
        LinearLayout dialoglayout = (LinearLayout) View.inflate(getActivity(), dialogParamsId, null);
        final MaterialEditText editText = (MaterialEditText) dialoglayout.findViewById(R.id.editTextDialog);
        editText.setText(text);
        editText.setHint(R.string.email_hint);

        // The positive button gets a null listener here so that the default click does not always
        // close the dialog.
        AlertDialog alertDialog = builder.setTitle(R.string.reset_password_dialog_title).
                setMessage(R.string.reset_password_dialog_message).
                setView(dialoglayout).
                setPositiveButton(R.string.ok, null).
                setNegativeButton(R.string.cancel, null).
                create();
        alertDialog.show();
        // getButton returns the button only after show(), so this must follow it. Invalid input
        // keeps the dialog open with the field's error showing.
        Button ok = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setOnClickListener(v -> {
            boolean isLoginInputNotEmpty = isEmailValid(editText);
            if (isLoginInputNotEmpty) {
                resetPassword(editText.getText().toString().trim());
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Missing keys default to false and 0. Example: a team member with 3 unsynced items opens
     * TeamLoginActivity under request 31, while one with 0 starts the login directly.
     */
    private void handleTeamMembershipCheck(Bundle resultData) {
        final boolean isTeamMember = resultData.getBoolean("bundle_is_team_member", false);
        final int unsyncedDataCount = resultData.getInt("bundle_unsynced_data_count", 0);

        if (isTeamMember && unsyncedDataCount > 0) {
            Intent intent = new Intent(getContext(), TeamLoginActivity.class);
            startActivityForResult(intent, 31);
        } else {
            startLogin();
        }
    }

    /**
     * The completion block closes the two-factor dialog, which may be open from a 487 flow, before
     * finishing.
     */
    private void finishAfterSync(Bundle result) {
        startKeyGeneration(() -> {
            twoFactorManager.setLoading(false);
            twoFactorManager.dismiss();

            finishWithResult();
        }, result);
    }

    /**
     * Runs only when the Google API client is already connected. Success fills the fields from the
     * saved credential. Status code 6 is passed to resolveCredentialStatus, which acts only if a
     * resolution exists. connectGoogleApi is called after every result.
     */
    @Override
    protected void onCreateComplete() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            CredentialRequest.Builder builder = new CredentialRequest.Builder();
            builder.setPasswordLoginSupported(true);
            CredentialRequest request = builder.build();
            Auth.CredentialsApi.request(googleApiClient,
                    request).setResultCallback(credentialRequestResult -> {
                        Status status = credentialRequestResult.getStatus();
                        if (status.isSuccess()) {
                            fillCredentials(credentialRequestResult.getCredential());
                        } else if (status.getStatusCode() == 6) {
                            resolveCredentialStatus(status);
                        }
                        connectGoogleApi();
                    });
        }
    }

    @Override
    protected void submitLogin() {
        // The callback returns null to satisfy its return type. Input is read and services are
        // started only when online and valid.
        ConnectionCheckKt.checkConnection(getActivity(), isConnected -> {
            if (!isConnected) {
                showToast(R.string.toast_internet_available);
            } else if (validateInput()) {
                readInputs();
                initServices();
            }
            return null;
        });
    }

    private boolean isEmailValid(MaterialEditText loginInput) {
        return checkEmailFormat(loginInput);
    }

    /**
     * The resolution is started under request code 2. This fragment's onActivityResult reacts only
     * to request 31.
     */
    private void resolveCredentialStatus(Status status) {
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(getActivity(), 2);
            } catch (IntentSender.SendIntentException exception) {
                Timber.d(exception, "STATUS: Failed to send resolution.");
            }
        }
    }

    private boolean checkEmailFormat(MaterialEditText loginInput) {
        return new EditTextValidator(loginInput)
                .validate(R.string.error_incorrect_format, s -> !TextUtils.isEmpty(s) && EmailValidator.isUserAtHost(s));
    }

    /**
     * Uses the token as the credential id together with the typed password and keeps it in the
     * inherited credential field. The membership answer arrives as action_check_team_membership.
     */
    public void initServices() {
        Credential.Builder builder = new Credential.Builder(viewModel.getToken());
        builder.setPassword(passwordField.getText().toString());
        credential = builder.build();
        if (!progressDialog.isShowing())
            progressDialog.show(getContext());
        checkTeamMembership();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Relies on newInstance always having set an argument bundle.
        Bundle args = getArguments();

        if (args.getBoolean("is_already_have_account", false)) {
            view.findViewById(R.id.alreadyHaveAnAccountView).setVisibility(View.VISIBLE);
            loginField.setText(args.getString("already_entered_email", ""));
        }
        setupForgotPasswordButton(view);

        Button mConfirmButton = (Button) view.findViewById(R.id.login_button);
        mConfirmButton.setOnClickListener(v -> submitLogin());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        twoFactorManager = new TwoFactorDialog(getActivity());
    }

    /**
     * Branches on status code. For 487 the body is parsed as UserLoginErrorModel into an
     * AuthyTokenErrorModel variable. When a code is required, the entered token is stored in
     * authModel and the login is retried, with the answer returning as action_login. For 490 the
     * minimal-version message goes to both the error view and the password field. Other codes give
     * a locked dialog, the server detail, or a generic wrong-credentials message. A null model, as
     * from an empty body, shows a connection error. A JSON parse failure is only reported, with
     * nothing shown.
     */
    private void handleLoginError(int code, String errorBody) {
        try {
            Gson jsonSerializer = new Gson();
            if (code == 487) {
                AuthyTokenErrorModel errorModel = jsonSerializer.fromJson(errorBody, UserLoginErrorModel.class);
                if (errorModel.isAuthiCodeRequired()) {
                    // Need start dialog for authy
                    twoFactorManager.promptAuthyToken(token -> {
                        twoFactorManager.setLoading(true);
                        authModel.setAuthyToken(token);
                        syncServiceHelper.startExperimentalLogin(authModel);
                    });
                } else if (errorModel.isAuthyCode()) {
                    twoFactorManager.showError(errorModel.getAuthyError());
                }
            } else if (code == 490) {
                MinimalVersionErrorModel errorModel = jsonSerializer.fromJson(errorBody, MinimalVersionErrorModel.class);
                showError(errorModel.toString());
                passwordField.setHideUnderline(false);
                passwordField.setError(errorModel.toString());
                if (twoFactorManager.isShowing()){
                    twoFactorManager.dismiss();
                }
            } else {
                UserLoginErrorModel errorModel = jsonSerializer.fromJson(errorBody, UserLoginErrorModel.class);
                if (errorModel != null) {
                    if (errorModel.isAuthBlocked()){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        AlertDialogFactory alertDialogFactory
                                = new AlertDialogFactory(alertDialogBuilder);

                        // Cancel is called before dismiss so any cancel listener runs as well.
                        DialogInterface.OnClickListener okDialogListener = (dialog, which) -> {
                            dialog.cancel();
                            dialog.dismiss();
                        };
                        alertDialogFactory
                                .lockedDialog().setPositiveButton(R.string.ok, okDialogListener).show();

                    } else if (!TextUtils.isEmpty(errorModel.getDetail())) {
                        showError(errorModel.getDetail());
                        passwordField.setHideUnderline(false);
                        passwordField.setError(errorModel.getDetail());
                    } else {
                        showLoginError(R.string.error_wrong_login_password);
                        passwordField.setHideUnderline(false);
                        passwordField.setError(getString(R.string.error_wrong_login_password));
                    }
                } else {
                    showLoginError(R.string.connection_error);
                }
            }
        } catch (JsonSyntaxException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * For the membership check, any code outside 200–299 is treated as a login error; for example,
     * 401 goes to the generic branch of handleLoginError. Throwables are caught so the loading
     * states are still reset afterwards. Login accepts only 200 and 201. Success clears the
     * logged-out flag, tracks the login, resets the header and then finishes after key generation.
     * A reset-password request shows its toast only on 201; other codes just close the progress
     * dialog.
     */
    @Override
    protected void handleServiceCallback(String action, int resultCode, Bundle resultData) {
        switch (action) {
            case "action_check_team_membership":
                if (resultCode < HttpURLConnection.HTTP_OK || resultCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    try {
                        String errorBody = resultData.getString("bundle_error_body");
                        handleLoginError(resultCode, errorBody);
                    } catch (Throwable e) {
                        Timber.e(e);
                        Crashlytics.logException(e);
                    }
                    twoFactorManager.setLoading(false);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    handleTeamMembershipCheck(resultData);
                }
                break;
            case "action_login":
                if ((resultCode != HttpURLConnection.HTTP_OK && resultCode != HttpURLConnection.HTTP_CREATED)) {
                    twoFactorManager.setLoading(false);
                    String errorBody = resultData.getString("bundle_error_body");
                    handleLoginError(resultCode, errorBody);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    TorsanoApplication.setLoggedOut(false);
                    ActiveSessions.getInstance().trackLogin(EventTracker.AppPlatform.ANDROID_APP, viewModel.getToken());
                    EventBusProvider.getBus().post(new ResetHeaderEvent());

                    finishAfterSync(resultData);
                }
                break;
            case "action_reset_password":
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (resultCode == HttpURLConnection.HTTP_CREATED) {
                    showToast(R.string.toast_password_reset_instructions);
                }
                break;
        }
    }

    /**
     * Handles only request 31 from TeamLoginActivity. Result -32 first logs out silently and then
     * logs in; RESULT_OK logs in directly. Any other result, such as a cancel, stops both loading
     * indicators so the user can retry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 31) {
            if (resultCode == -32) {
                ChangePasswordSessionHelper.logoutSilently(getContext());
                startLogin();
            } else if (resultCode == Activity.RESULT_OK) {
                startLogin();
            } else {
                twoFactorManager.setLoading(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
