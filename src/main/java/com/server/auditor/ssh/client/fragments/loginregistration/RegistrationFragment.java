/*
 * Sign-up screen built on LoginBaseFragment. Submitting checks connectivity, shows progress and
 * validates. It then asks the sync service whether the email is free, and every later step arrives
 * through handleServiceCallback by action name. A free email is registered either normally or as a
 * trial, chosen by the is_trial argument. A normal registration then logs in; on success it runs
 * key generation, uploads settings and finishes with result 1. A trial finishes with result 2,
 * carrying the email and password. A taken email offers to switch to login by posting EmailEvent.
 * A strength bar shows a zxcvbn score computed on a background thread for each password change.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.net.HttpURLConnection;

import com.google.gson.Gson;

import com.nulabinc.zxcvbn.Zxcvbn;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.billing.SubscriptionConstants;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.AmplitudeSession;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.EmailValidator;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.widget.PasswordStrengthBar;

public class RegistrationFragment extends LoginBaseFragment {

    /**
     * switchMap starts a fresh thread and LiveData for every password and drops the previous
     * source. A late score for older input is therefore never delivered.
     */
    public static class PasswordStrengthViewModel extends ViewModel {
        private MutableLiveData<String> passwordInput =
                new MutableLiveData<>();
        // Scores the password on a background thread whenever the input changes
        private LiveData<Integer> strengthScore =
                androidx.lifecycle.Transformations.switchMap(passwordInput, password -> {
                    final MutableLiveData<Integer> result = new MutableLiveData<>();
                    Runnable calculateScoreAsync = () -> {
                        final Zxcvbn zxcvbn = new Zxcvbn();
                        // postValue is used because this runs off the main thread.
                        result.postValue(zxcvbn.measure(password).getScore());
                    };
                    new Thread(calculateScoreAsync).start();
                    return result;
                });

        public PasswordStrengthViewModel() {
            // Seeds an empty password so a score is produced as soon as the strength is observed.
            passwordInput.setValue("");
        }

        public void setPassword(String newPassword) {
            passwordInput.setValue(newPassword);
        }

        public LiveData<Integer> getStrength() {
            return strengthScore;
        }
    }

    /**
     * Scoped to this fragment and obtained in onCreate. It is package-visible so the text watcher
     * can reach it.
     */
    PasswordStrengthViewModel viewModel2;
    private CheckBox syncSshKeyCheckBox;
    /**
     * Defaults to 109 and is replaced in onViewCreated from the future_type argument. Only 117
     * selects paranoid mode for a trial registration.
     */
    private int futureType = 109;


    /**
     * Reads the stored purchase token and SKU, which default to empty and the annual SKU. The
     * installation id is always empty. An analytics session is attached only when both the session
     * id and the device id are non-null. hashedPassword fills both password fields of User. Trial
     * sign-ups return early after the trial call. The answers arrive as
     * action_registration_for_trial or action_registration.
     */
    private void registerUser() {
        String token = settings.
                getString("sa_pro_purchase_tooken", "");
        String orderId = settings.
                getString("sa_pro_subscription_sku", SubscriptionConstants.annualSku);
        String packageName = getActivity().getPackageName();
        String installationId = "";

        Long sessionId = ActiveSessions.getInstance().getSessionId();
        String analyticsId = ActiveSessions.getInstance().getDeviceId();
        AmplitudeSession amplitudeSession = null;

        if (sessionId != null && analyticsId != null) {
            amplitudeSession = new AmplitudeSession(ActiveSessions.getInstance().getSessionId(),
                    ActiveSessions.getInstance().getDeviceId(), null);
        }

        User newUser = new User(viewModel.getToken(),
                hashedPassword, hashedPassword,
                amplitudeSession, getPlatformName(),
                token, orderId,
                installationId, packageName);

        if (getArguments() != null) {
            Bundle args = getArguments();
            boolean isTrial = args.getBoolean("is_trial", false);
            if (isTrial) {
                boolean isParanoidMode = futureType == 117;

                AdapterRegistry.getInstance()
                        .getSyncServiceHelper()
                        .registrationForTrial(newUser, isParanoidMode);
                return;
            }
        }

        AdapterRegistry.getInstance()
                .getSyncServiceHelper().registration(newUser);
    }

    private void showWrongCredentials() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showLoginError(R.string.error_wrong_login_password);
        passwordField.setHideUnderline(false);
        passwordField.setError(getString(R.string.error_wrong_login_password));
    }

    /**
     * Called with progress showing, so each failure branch dismisses it. The sync-identities
     * setting is saved from the checkbox even though bindViews hides it. The availability answer
     * returns as action_check_username.
     */
    private void validateAndCheckUsername() {
        if (!EmailValidator.isUserAtHost(viewModel.getToken())) {
            progressDialog.dismiss();
            showLoginError(R.string.error_incorrect_format);
        } else if (TextUtils.isEmpty(password)) {
            progressDialog.dismiss();
            passwordField.setError(getString(R.string.error_empty_password));
        } else {
            settings.edit()
                    .putBoolean(getString(R.string.settings_key_sync_identities),
                            syncSshKeyCheckBox.isChecked()).apply();

            AdapterRegistry.getInstance().getSyncServiceHelper()
                    .checkUserName(viewModel.getToken());
        }
    }

    private void setupAlreadyHaveAccountButton(View view) {
        Button alreadyHaveAnAccountButton = (Button) view.findViewById(R.id.alreadyHaveAnAccount);
        view.findViewById(R.id.alreadyHaveAnAccountLayout).setVisibility(View.VISIBLE);
        // finish() runs right away, and the posted block starts LoginActivity afterwards.
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to LoginActivity.
        alreadyHaveAnAccountButton.setOnClickListener(v -> {
            new Handler().post(() -> {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.setAction("sa_action_login");
                intent.putExtra("is_need_update_subscription", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                startActivity(intent);
            });
            getActivity().finish();
        });
    }

    private void setupPasswordStrength(View view) {
        PasswordStrengthBar strengthBar =
                (PasswordStrengthBar) view.findViewById(R.id.password_strength_bar);
        strengthBar.setVisibility(View.VISIBLE);
        // Observed with the fragment as lifecycle owner; null scores are skipped.
        viewModel2.getStrength().observe(this, score -> {
            if (score != null) strengthBar.setStrength(score);
        });

        passwordField.addTextChangedListener(new PasswordStrengthTextWatcher(this));
    }

    private void setupCreateAccountButton(View view) {
        Button signUpButton = view.findViewById(R.id.login_button);
        signUpButton.setText(R.string.create_account);
        signUpButton.setOnClickListener(v -> submitLogin());
    }

    /**
     * Settings are uploaded and the activity finished only if the fragment is still added when key
     * generation completes. The result is 1 and carries the activity's own intent.
     */
    private void finishWithSettings(Bundle result) {
        startKeyGeneration(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isAdded()) {
                SASettings settings = new SASettings(getActivity());
                syncServiceHelper.putSettings(settings);

                getActivity().setResult(1,
                        getActivity().getIntent());
                getActivity().finish();
            }
        }, result);
    }


    private void showRegistrationError(Bundle resultData) {
        // Falls back to the incorrect-format message when the service sent none.
        String message = resultData.getString("bundle_result_message",
                getString(R.string.error_incorrect_format));

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showError(message);
    }

    @Override
    protected void submitLogin() {
        // Unlike login, validation happens after progress is shown, inside
        // validateAndCheckUsername.
        ConnectionCheckKt.checkConnection(getActivity(), isConnected -> {
            if (!isConnected) {
                showToast(R.string.toast_internet_available);
            } else {
                readInputs();
                if (!progressDialog.isShowing()) {
                    progressDialog.show(getContext());
                }
                validateAndCheckUsername();
            }
            return null;
        });
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        syncSshKeyCheckBox = (CheckBox) view.findViewById(R.id.checkBoxSyncSshKeyPassword);
        syncSshKeyCheckBox.setVisibility(View.GONE);
        Button mForgotPasswordButton = (Button) view.findViewById(R.id.buttonForgotPassword);
        mForgotPasswordButton.setVisibility(View.GONE);

        passwordField.setFloatingLabelText(getString(R.string.set_password_hint));
        setupPasswordStrength(view);

        setupAlreadyHaveAccountButton(view);
        setupCreateAccountButton(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel2 = ViewModelProviders.of(this).get(PasswordStrengthViewModel.class);
    }

    /**
     * future_type is stored only when non-null; otherwise onViewCreated keeps 109. Example:
     * newInstance(true, 117) gives a paranoid-mode trial registration.
     */
    public static RegistrationFragment newInstance(boolean isTrial, Integer futureType) {
        Bundle args = new Bundle();

        RegistrationFragment fragment = new RegistrationFragment();
        args.putBoolean("is_trial", isTrial);
        if (futureType != null) {
            args.putInt("future_type", futureType);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            futureType = args.getInt("future_type", 109);
        }
    }

    /**
     * Empty, so this screen does not request saved Google credentials.
     */
    @Override
    protected void onCreateComplete() {
    }

    @Override
    protected void handleServiceCallback(String action, int resultCode, Bundle resultData) {
        // Runs for every action before dispatching.
        connectGoogleApi();
        switch (action) {
            case "action_check_username":
                // Only 200 counts as an answer. A true bundle_result means the email is free and
                // registration starts.
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    boolean result = resultData.getBoolean("bundle_result", false);
                    if (result) {
                        registerUser();
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showLoginError(R.string.this_email_already_used);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle(R.string.existing_account);
                        alertDialogBuilder.setMessage(R.string.existing_account_dialog_text);
                        alertDialogBuilder.setPositiveButton(getResources().getText(R.string.ok),
                                (dialog, which) -> EventBusProvider.getBus().post(new EmailEvent(loginField.getText().toString())));
                        alertDialogBuilder.setNegativeButton(getResources().getText(R.string.cancel).
                                toString().toUpperCase(), (dialog, which) -> dialog.cancel());


                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        // Button colours are set once shown, because the buttons exist only after
                        // show().
                        alertDialog.setOnShowListener(dialog -> {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).
                                    setTextColor(getResources().
                                            getColor(R.color.accent));

                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).
                                    setTextColor(getResources().
                                            getColor(R.color.black_alpha_54));
                        });
                        alertDialog.show();
                    }

                } else {
                    String message = resultData.getString("bundle_result_message",
                            getString(R.string.error_incorrect_format));
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showError(message);
                }
                break;
            case "action_registration":
                if (resultCode == HttpURLConnection.HTTP_CREATED) {
                    // On 201 the stored purchase token and SKU are cleared. startLogin then runs,
                    // and its answer comes back as action_login.
                    settings.edit().remove("sa_pro_purchase_tooken").apply();
                    settings.edit().remove("sa_pro_subscription_sku").apply();
                    startLogin();
                } else {
                    showRegistrationError(resultData);
                }
                break;
            case "action_registration_for_trial":
                if (resultCode == HttpURLConnection.HTTP_CREATED) {
                    ActiveSessions.getInstance().trackTrialRegistration(viewModel.getToken(),
                            ActiveSessions.getInstance().getRegistrationType(futureType));
                    // Returns the email and password to the caller through the activity's intent
                    // with result 2.
                    Intent result = getActivity().getIntent();
                    result.putExtra(TrialLoginActivity.nameExtra, viewModel.getToken());
                    result.putExtra(TrialLoginActivity.passwordExtra, password);
                    getActivity().setResult(2, result);

                    AppSettings.getInstance().onTrialRegistered();
                    getActivity().finish();
                } else if (resultCode == 490) {
                    String errorBody = resultData.getString("bundle_error_body");
                    MinimalVersionErrorModel errorModel = new Gson().fromJson(errorBody, MinimalVersionErrorModel.class);
                    showError(errorModel.toString());
                    passwordField.setHideUnderline(false);
                    passwordField.setError(errorModel.toString());
                    // Cancel spinner
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                } else {
                    showRegistrationError(resultData);
                }
                break;
            case "action_login":
                if ((resultCode != HttpURLConnection.HTTP_OK && resultCode != HttpURLConnection.HTTP_CREATED)) {
                    // Any code other than 200 or 201 is shown as wrong credentials.
                    showWrongCredentials();
                } else {
                    finishWithSettings(resultData);
                }
                break;
        }
    }

    /**
     * Hands every change of the password to the strength view model, which scores it.
     */
    private static class PasswordStrengthTextWatcher implements android.text.TextWatcher {
        private final RegistrationFragment fragment;

        PasswordStrengthTextWatcher(RegistrationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            fragment.viewModel2.setPassword(s.toString());
        }
    }
}
