/*
 * Runs account, device, settings, history and bulk-sync requests against the sync REST API on the
 * IntentService worker thread, one intent at a time. onHandleIntent stores the intent's result
 * receiver, action and API key in fields, then picks one handler by action. Most handlers execute
 * a Retrofit call synchronously, add results to the intent's bundle, tag it with "bundle_action"
 * and send the HTTP status code to the receiver. Bulk transfers set the "sync_in_progress"
 * preference and the AppSettings live state to true and back to false when they end. Some handlers
 * chain into others, such as profile loading into settings and first sync, and an IOException from
 * any of them reaches onHandleIntent, which reports code -1.
 */
package com.server.auditor.ssh.client.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.security.keys.ApiKeyStorage;
import com.server.auditor.ssh.client.crypto.StringCipher;
import com.server.auditor.ssh.client.notifications.PushProvider;
import com.server.auditor.ssh.client.notifications.PushTokenProviderFactory;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameModel;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameResponse;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryRemote;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.IsTeamMemberResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.MigrationDeviceModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.CheckUsernameBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.RegistrationBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.TrialRegistrationBadRequest;
import com.server.auditor.ssh.client.synchronization.api.request.DeviceChangeStatus;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.AppUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import timber.log.Timber;

public class SyncIntentService extends IntentService {
    /**
     * Passed to IntentService as the worker thread name by the no-argument constructor.
     */
    private static final String sNameSyncIntentService = "SyncIntentService";
    /**
     * Fallback text sent when a username check fails and no username error can be read from the
     * reply.
     */
    private static final String DEFAULT_BAD_REQUEST_MESSAGE = "Enter a valid email address.";
    /**
     * Taken from each intent and possibly null, so every send in this class is guarded by a null
     * check.
     */
    private ResultReceiver mResultReceiver;
    private AppPreferences mSharedPreferences;
    /**
     * Action of the intent being handled; handlers copy it into the reply bundle as
     * "bundle_action" so the receiver can tell replies apart.
     */
    private String mAction;
    /**
     * Replaced only when an intent carries "bundle_api_key", so otherwise a key from an earlier
     * intent handled by this instance stays in use.
     */
    private ApiKey mApiKey;

    public enum MergeType {FirstMerge, DefaultMerge}

    /**
     * Uses the fixed worker name above.
     */
    public SyncIntentService() {
        super(sNameSyncIntentService);
    }

    public SyncIntentService(String name) {
        super(name);
    }

    /**
     * A new instance resets a "sync_in_progress" flag that is still true, together with the live
     * state, because no request of this instance is running yet.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = AppSettings.getInstance().getPreferences();
        // setValue is used here rather than postValue because onCreate runs on the main thread.
        if (AppSettings.getInstance().getPreferences().getBoolean("sync_in_progress", false)) {
            AppSettings.getInstance().getPreferences().edit().putBoolean("sync_in_progress", false).apply();
            AppSettings.getInstance().getSyncInProgressState().setValue(false);
        }
        Timber.d("onCreate");
    }

    /**
     * Handles one queued intent on the worker thread; the receiver and action are read before any
     * check, so they are set even for requests that are skipped.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("onHandleIntent");
        // IntentService can pass a null intent, which is treated like an intent without extras and
        // ignored.
        Bundle bundle = (intent != null) ? intent.getExtras() : null;
        if (bundle == null) {
            Timber.e("Bundle is null");
            return;
        }
        mResultReceiver = intent.getParcelableExtra("bundle_result_receiver");
        mAction = intent.getAction();
        // Because && binds tighter than ||, a relogin bypasses only the "unauthorized_request"
        // check; when offline, every action returns without a reply.
        if (!AppUtils.isNetworkConnected(this) ||
                mSharedPreferences.getBoolean("unauthorized_request", false) && !mAction.equals("action_relogin")) {
            return;
        }

        // Read before dispatch because nearly every authenticated handler builds its REST
        // interface from mApiKey.
        if (bundle.containsKey("bundle_api_key")) {
            mApiKey = bundle.getParcelable("bundle_api_key");
        }
        try {
            if (mAction.equals("action_check_team_membership")) {
                checkTeamMembership(bundle);
            } else if (mAction.equals("action_login") || mAction.equals("action_relogin")) {
                experimentalAuth(bundle);
            } else if (mAction.equals("action_logout")) {
                experimentalLogout();
            } else if (mAction.equals("action_api_migration")) {
                migrationAPI(bundle);
            } else if (mAction.equals("action_cancel_request")) {
                cancelRequest(bundle);
            } else if (mAction.equals("action_check_username")) {
                restCheckUsername(bundle);
            } else if (mAction.equals("action_registration")) {
                restRegistration(bundle);
            } else if (mAction.equals("action_registration_for_trial")) {
                restTrialRegistration(bundle);
            } else if (mAction.equals("action_get_user_profile")) {
                restGetUserProfile();
            } else if (mAction.equals("action_full_profile_bulk_sync")) {
                // The bulk put runs only when the profile arrived with a body and pro mode, which
                // handleUserProfileResponse may just have changed, is on.
                boolean isMobileSettingsReceived = restGetUserProfile();
                if (isMobileSettingsReceived && AppSettings.getInstance().isProMode()) {
                    restSendBulkPut(bundle);
                }
            } else if (mAction.equals("action_activate_current_mobile_device") ||
                    mAction.equals("action_deactivate_current_mobile_device")) {
                restSendDevice(mAction, bundle);
            } else if (mAction.equals("action_activate_current_mobile_device_only")) {
                restSendDeviceOnly(mAction);
            } else if (mAction.equals("action_change_password")) {
                restChangePassword(bundle);
            } else if (mAction.equals("action_reset_password")) {
                restResetPassword(bundle);
            } else if (mAction.equals("action_get_bulk_with_last_synced")) {
                // The incremental download runs only after mobile settings were fetched and
                // applied.
                boolean isSuccessGetSettings = restGetSettings();
                if (isSuccessGetSettings) {
                    restSendBulkGetWithLastSynced(bundle);
                }
            } else if (mAction.equals("action_first_sync")) {
                restStartFirstSync(bundle);
            } else if (mAction.equals("action_full_sync")) {
                restSendBulkPut(bundle);
            } else if (mAction.equals("action_reload_all_data")) {
                restReloadAllData(bundle);
            } else if (mAction.equals("action_verify_email")) {
                restVerifyEmail(bundle);
            } else if (mAction.equals("action_change_email")) {
                restChangeEmail(bundle);
            } else if (mAction.equals("action_put_settings")) {
                restPutSettings(bundle);
            } else if (mAction.equals("action_regenerate_crypto_specs")) {
                restRegenerateCryptoSpecs(bundle);
            } else if (mAction.equals("action_retrieve_all_history")) {
                startLoadingHistory(null, null, bundle);
            }
        } catch (IOException e) {
            if (AppUtils.isNetworkConnected(this)) {
                Crashlytics.logException(e);
            }
            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(-1, bundle);
            }
        }
    }

    /**
     * Registers this device with the current API key and push token. On success
     * the new API key goes back in "bundle_api_key". On failure the raw error body goes in
     * "bundle_error_body".
     */
    private void migrationAPI(final Bundle bundle) throws IOException {
        PushProvider pushProvider = PushTokenProviderFactory.create(this);
        MigrationDeviceModel migrationDeviceModel = bundle.getParcelable("com.server.auditor.ssh.client.synchronization.api.models.user.MigrationDeviceModel");
        // The push token is written into the model before the call so the server registers the
        // device with it.
        migrationDeviceModel.setPushToken(pushProvider.getToken());
        Call<AuthResponseModel> migrationCall = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                .registerDevice(migrationDeviceModel);
        Response<AuthResponseModel> migrationResponse = migrationCall.execute();
        if (migrationResponse.isSuccessful() && migrationResponse.body() != null) {
            bundle.putParcelable("bundle_api_key", migrationResponse.body().getApiKey());
        } else {
            bundle.putString("bundle_error_body", migrationResponse.errorBody().string());
        }
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(migrationResponse.code(), bundle);
        }
    }

    /**
     * Asks the server whether the given credentials belong to a team member, and reports that with
     * the number of local unsynced objects.
     */
    private void checkTeamMembership(final Bundle bundle) throws IOException {
        UserAuthModel userAuthModel = bundle.getParcelable("com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel");
        // Counted before the request, from local data through the sync helper.
        int numberOfUnsyncedObjects = AdapterRegistry.getInstance().getSyncServiceHelper().calcUnsyncedDataCount();

        Call<IsTeamMemberResponse> requestBody = RetrofitHelper.getRegularSyncRestInterface().isTeamMember(userAuthModel);
        Response<IsTeamMemberResponse> response = requestBody.execute();

        int resultCode = response.code();
        IsTeamMemberResponse isTeamMemberResponse = null;
        if (response.isSuccessful() && response.body() != null) {
            isTeamMemberResponse = response.body();
        } else {
            // On failure the raw error body is passed on when present; otherwise only the status
            // code reaches the receiver.
            if (response.errorBody() != null) {
                bundle.putString("bundle_error_body", response.errorBody().string());
            }
        }
        // Membership and the unsynced count are added only with a successful body, so receivers
        // should read them only then.
        if (isTeamMemberResponse != null) {
            bundle.putBoolean("bundle_is_team_member", isTeamMemberResponse.isTeamMember());
            bundle.putInt("bundle_unsynced_data_count", numberOfUnsyncedObjects);
        }
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(resultCode, bundle);
        }
    }

    /**
     * Login and relogin both end here; credentials go through the regular interface, which is
     * built without an API key.
     */
    private void experimentalAuth(final Bundle bundle) throws IOException {
        UserAuthModel userAuthModel = bundle.getParcelable("com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel");
        Call<AuthResponseModel> authCall = RetrofitHelper.getRegularSyncRestInterface().deviceAuth(userAuthModel);
        Response<AuthResponseModel> authResponse = authCall.execute();
        if (authResponse.isSuccessful() && authResponse.body() != null) {
            bundle.putParcelable("bundle_api_key", authResponse.body().getApiKey());
        } else {
            bundle.putString("bundle_error_body", authResponse.errorBody().string());
        }
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(authResponse.code(), bundle);
        }
    }

    /**
     * The server logout is enqueued asynchronously with empty callbacks, and the receiver is told
     * 204 right away in a new bundle, so the local logout never waits for or depends on the server
     * reply.
     */
    private void experimentalLogout() {
        Call<Void> logoutCall = RetrofitHelper.getAuthSyncRestInterface(mApiKey).logout();
        logoutCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_action", "action_logout");
            mResultReceiver.send(204, bundle);
        }
    }

    /**
     * Checks a username with the server and replies with either a boolean result or a message.
     */
    private void restCheckUsername(final Bundle bundle) throws IOException {
        String username = bundle.getString("bundle_username");
        // A missing username is sent as an empty string, so the request is still made.
        if (username == null) {
            username = "";
        }
        CheckUsernameModel usernameModel = new CheckUsernameModel(username);
        Call<CheckUsernameResponse> requestBody =
                RetrofitHelper.getRegularSyncRestInterface().checkUserName(usernameModel);
        Response<CheckUsernameResponse> response = requestBody.execute();

        int resultCode = response.code();
        if (response.isSuccessful() && response.body() != null) {
            CheckUsernameResponse checkUsernameResponse = response.body();
            bundle.putBoolean("bundle_result", checkUsernameResponse.getResult());
        } else if (!response.isSuccessful() && response.errorBody() != null) {
            Converter<ResponseBody, CheckUsernameBadRequest> converter =
                    RetrofitHelper.getRetrofit().
                            responseBodyConverter(CheckUsernameBadRequest.class, new Annotation[0]);
            CheckUsernameBadRequest error = converter.convert(response.errorBody());
            if (error != null) {
                bundle.putString("bundle_result_message", error.getUsernameError());
            } else {
                bundle.putString("bundle_result_message", DEFAULT_BAD_REQUEST_MESSAGE);
            }
        } else {
            bundle.putString("bundle_result_message", DEFAULT_BAD_REQUEST_MESSAGE);
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(resultCode, bundle);
        }
    }

    private void restChangePassword(final Bundle bundle) throws IOException {
        // The model arrives as a JSON string and is parsed with Gson, not as a Parcelable like the
        // other models.
        String jsonChangePasswordModel = bundle.getString("bundle_change_password_object");
        Gson gson = new Gson();
        ChangePasswordModel changePasswordModel =
            gson.fromJson(jsonChangePasswordModel, ChangePasswordModel.class);

        Call<ApiKey> requestCall = RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(mApiKey).
                                   postUserChangePassword(changePasswordModel);
        Response<ApiKey> response = requestCall.execute();

        // Nothing is added to the bundle when no receiver was given; the error body is read only
        // in that case.
        if (mResultReceiver != null) {
            if (response.isSuccessful()) {
                // On success the new API key from the server is passed on, even if the body is
                // null.
                ApiKey apiKey = response.body();
                bundle.putParcelable("bundle_api_key", apiKey);
            } else {
                bundle.putString("bundle_error_body", response.errorBody().string());
            }
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Sends an email change and reports the status code, an "is_successful" flag and, on failure,
     * the raw error body.
     */
    private void restChangeEmail(final Bundle bundle) throws IOException {
        ChangeEmailModel changeEmailModel = bundle.getParcelable("bundle_user_object");

        Call<Void> changeEmailCall = RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(mApiKey).
                                     postChangeEmail(changeEmailModel);
        Response<Void> response = changeEmailCall.execute();

        if (mResultReceiver != null) {
            if (!response.isSuccessful()) {
                bundle.putString("bundle_error_body", response.errorBody().string());
            }
            bundle.putBoolean("is_successful", response.isSuccessful());
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Requests a password reset without an API key; only the status code is reported.
     */
    private void restResetPassword(final Bundle bundle) throws IOException {
        User user = bundle.getParcelable("bundle_user_object");

        Call<Void> resetPasswordCall = RetrofitHelper.getRegularSyncRestInterface().postPasswordReset(user);
        Response<Void> response = resetPasswordCall.execute();

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Registers a user; on failure with a body, both the parsed error object and its username
     * error are passed on.
     */
    private void restRegistration(final Bundle bundle) throws IOException {
        User user = bundle.getParcelable("bundle_user_object");

        Call<Void> registrationCall = RetrofitHelper.getRegularSyncRestInterface().postUser(user);
        Response<Void> response = registrationCall.execute();

        if (!response.isSuccessful() && response.errorBody() != null) {
            Converter<ResponseBody, RegistrationBadRequest> converter =
                    RetrofitHelper.getRetrofit().
                            responseBodyConverter(RegistrationBadRequest.class, new Annotation[0]);
            // Conversion into RegistrationBadRequest; a null result leaves the bundle with only
            // the action.
            RegistrationBadRequest error = converter.convert(response.errorBody());
            if (error != null) {
                bundle.putParcelable("bundle_result", error);
                bundle.putString("bundle_result_message", error.getUsernameError());
            }
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    private void restTrialRegistration(final Bundle bundle) throws IOException {
        User user = bundle.getParcelable("bundle_user_object");
        // Bundle.getBoolean gives false when "send_sync_email" is absent.
        boolean sendSyncEmail = bundle.getBoolean("send_sync_email");
        // The trial request takes the username, both password fields and the email flag from the
        // parcelled user.
        UserTrial userTrial = new UserTrial(
                user.getUsername(), user.getPassword1(),
                user.getPassword2(), sendSyncEmail);
        Call<Void> registrationCall = RetrofitHelper.getRegularSyncRestInterface().postTrialUser(userTrial);
        Response<Void> response = registrationCall.execute();

        if (!response.isSuccessful() && response.errorBody() != null) {
            Converter<ResponseBody, TrialRegistrationBadRequest> converter =
                    RetrofitHelper.getRetrofit().
                            responseBodyConverter(TrialRegistrationBadRequest.class, new Annotation[0]);
            TrialRegistrationBadRequest error = converter.convert(response.errorBody());
            if (error != null) {
                bundle.putParcelable("bundle_result", error);
                bundle.putString("bundle_result_message", error.getUsernameError());
            }
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Loads the account bulk and applies it; returns true only for a success with a body, which
     * the full-profile sync uses to decide on the bulk put.
     */
    private boolean restGetUserProfile() throws IOException {
        Call<BulkAccountResponse> callGetUserProfile = RetrofitHelper.getAuthSyncRestInterface(mApiKey).getBulkAccount();
        Response<BulkAccountResponse> response = callGetUserProfile.execute();
        boolean isSuccessful = response.isSuccessful() && response.body() != null;
        BulkAccountResponse responseBody = isSuccessful
                ? response.body()
                : null;
        // A 490 reply whose body parses as MinimalVersionErrorModel sends an extra, early reply in
        // a new bundle with the model's text under "bundle_outdated_message".
        if (!isSuccessful && response.code() == 490 && response.errorBody() != null) {
            try {
                Gson gson = new Gson();
                MinimalVersionErrorModel minimalVersionErrorModel = gson
                        .fromJson(response.errorBody().string(), MinimalVersionErrorModel.class);
                if (minimalVersionErrorModel != null && mResultReceiver != null) {
                    Bundle bundleOutdatedMessage = new Bundle();
                    bundleOutdatedMessage.putString("bundle_action", mAction);
                    bundleOutdatedMessage.putString("bundle_outdated_message",
                            minimalVersionErrorModel.toString());
                    mResultReceiver.send(response.code(), bundleOutdatedMessage);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        // Called on every outcome, so the failure branch there also clears the sync flag and the
        // stored account time.
        handleUserProfileResponse(response.isSuccessful(), responseBody);
        return isSuccessful;
    }

    /**
     * Applies the account reply to AppSettings and preferences, fetches settings for pro accounts,
     * and may start a first sync or broadcast a pro-mode change.
     */
    private void handleUserProfileResponse(boolean successful, BulkAccountResponse responseBody) {
        // Captured before anything is updated so a change of pro mode can be detected at the end.
        boolean wasProMode = AppSettings.getInstance().isProMode();
        // Values put through this editor are written only at the editor.apply() call below, after
        // the settings step succeeds.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (successful && responseBody != null && responseBody.getAccount() != null) {
            // The account flag, plan type and email confirmation are set at once, before and
            // regardless of the settings step.
            AppSettings.getInstance().getAccountPreference().postValue(true);
            AppSettings.getInstance().setPlanType(responseBody.getAccount().getPlanType());
            AppSettings.getInstance().setEmailConfirmed(responseBody.getAccount().isEmailConfirmed());
            // The two-factor flag is stored only when the account carries a user ID.
            if (responseBody.getAccount().getUserId() != null) {
                editor.putBoolean("settings_two_factor_enabled", responseBody.getAccount().getTwoFactorAuth());
            }

            editor.putString("key_account_now", responseBody.getAccount().getNow());
            editor.putString("key_account_user_type", responseBody.getAccount().getUserType());

            FirebaseAnalytics.getInstance(getApplicationContext()).setUserProperty(
                "UserType", responseBody.getAccount().getUserType());

            // isProMode here still returns the value held before setProMode below applies this
            // response.
            editor.putBoolean("is_widget_enabled", AppSettings.getInstance().isProMode());
            editor.putBoolean("key_is_user_profile_received", true);
            try {
                // The period keys are written through their own editor and apply at once, even if
                // the settings step fails later.
                if (responseBody.getAccount() != null && responseBody.getAccount().getCurrentPeriod() != null) {
                    mSharedPreferences.edit()
                            .putString("key_user_account_period_from", responseBody.getAccount().getCurrentPeriod().getFrom())
                            .putString("key_user_account_period_until", responseBody.getAccount().getCurrentPeriod().getUntil())
                            .apply();
                } else {
                    mSharedPreferences.edit()
                            .remove("key_user_account_period_from")
                            .remove("key_user_account_period_until")
                            .apply();
                }

                // Only the six listed user types store or clear subscription server time and team
                // data; any other type leaves those keys as they were.
                switch (responseBody.getAccount().getUserType()) {
                    case "Premium expired":
                    case "Team owner":
                    case "Team member":
                    case "Team member expired":
                    case "Team owner expired":
                    case "Premium":
                        if (responseBody.getSubscription() != null) {
                            mSharedPreferences.edit()
                                    .putString("SA_SERV_TIME", responseBody.getSubscription().getNow())
                                    .apply();
                        } else {
                            mSharedPreferences.edit()
                                    .remove("SA_SERV_TIME")
                                    .apply();
                        }
                        if (responseBody.getTeam() != null) {
                            mSharedPreferences.edit()
                                    .putString("TEAM_INFO_NAME", responseBody.getTeam().getName())
                                    .putString("TEAM_INFO_OWNER", responseBody.getTeam().getOwner())
                                    .apply();
                        } else {
                            mSharedPreferences.edit()
                                    .remove("TEAM_INFO_NAME")
                                    .remove("TEAM_INFO_OWNER")
                                    .apply();
                        }
                        break;
                }

                boolean isSuccessGetSettings;

                // Settings are fetched only for pro accounts; non-pro accounts count as success,
                // so their values are always committed.
                if (responseBody.getAccount().getProMode()) {
                    isSuccessGetSettings = restGetSettings();
                } else {
                    isSuccessGetSettings = true;
                }

                if (isSuccessGetSettings) {
                    editor.apply();
                    AppSettings.getInstance().setProMode(responseBody.getAccount().getProMode());
                    // A first sync starts only for a pro account that has no "Last Synced Time for
                    // bulk" yet; in every other case the sync flag is cleared.
                    boolean isMobileSettingsAlreadySynced = !TextUtils.isEmpty(mSharedPreferences.getString("Last Synced Time for bulk", ""));
                    if (responseBody.getAccount().getProMode() && !isMobileSettingsAlreadySynced) {
                        Bundle bundleSync = new Bundle();
                        restStartFirstSync(bundleSync);
                    } else {
                        mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
                        AppSettings.getInstance().getSyncInProgressState().postValue(false);
                    }
                    // Broadcasts "action_send_connections" when pro mode changed, for example from
                    // false before this reply to true after it.
                    if (wasProMode != responseBody.getAccount().getProMode()) {
                        Intent intent = new Intent("action_send_connections");
                        TorsanoApplication.getAppContext().sendBroadcast(intent);
                    }
                }
            } catch (IOException e) {
                mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
                AppSettings.getInstance().getSyncInProgressState().postValue(false);
                Crashlytics.logException(e);
            }
        } else {
            mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
            AppSettings.getInstance().getSyncInProgressState().postValue(false);
            mSharedPreferences.edit().remove("key_account_now").apply();
        }
    }

    /**
     * Marks a sync as running, then downloads the full data set as a first bulk.
     */
    private void restStartFirstSync(Bundle bundle) throws IOException {
        mSharedPreferences.edit().putBoolean("sync_in_progress", true).apply();
        AppSettings.getInstance().getSyncInProgressState().postValue(true);
        sendBulkGet("action_get_first_bulk", bundle);
    }

    /**
     * Returns true only when logged in and the server returned settings, which are then applied to
     * the application context.
     */
    private boolean restGetSettings() throws IOException {
        if (!AppSettings.getInstance().isLoggedIn()) {
            return false;
        }
        Call<SASettings> getSettingsCall = RetrofitHelper.getAuthSyncRestInterface(mApiKey).getMobileSettings();
        Response<SASettings> response = getSettingsCall.execute();
        if (response.isSuccessful()) {
            SASettings settings = response.body();
            if (settings != null) {
                settings.apply(TorsanoApplication.getAppContext());
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the parcelled settings from the bundle and reports only the status code.
     */
    private void restPutSettings(Bundle bundle) throws IOException {
        Call<Void> putSettingsCall = RetrofitHelper.getAuthSyncRestInterface(mApiKey).putSettings(
                bundle.getParcelable("bundle_sa_settings")
        );
        Response<Void> response = putSettingsCall.execute();
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * On success the new salt and HMAC salt are set on the API key from AppSettings, not on
     * mApiKey, and saved to secure key storage.
     */
    private void restRegenerateCryptoSpecs(Bundle bundle) throws IOException {
        Call<CryptoSpec> regenerateCryptoSpecs = RetrofitHelper.getAuthSyncRestInterface(mApiKey).getCryptoRegenerate();
        Response<CryptoSpec> response = regenerateCryptoSpecs.execute();
        if (response.isSuccessful() && response.body() != null) {
            CryptoSpec cryptoSpec = response.body();
            SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
            ApiKey apiKey = AppSettings.getInstance().getApiKey();
            apiKey.setBase64Salt(cryptoSpec.getBase64Salt());
            apiKey.setBase64HmacSalt(cryptoSpec.getBase64HMacSalt());

            ApiKeyStorage.INSTANCE.save(keyStorage, apiKey);
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Downloads the full data set; it returns without a reply when not logged in or when no API
     * key is held.
     */
    private void sendBulkGet(String action, Bundle bundle) throws IOException {
        if (!AppSettings.getInstance().isLoggedIn()) {
            return;
        }

        if (mApiKey == null) {
            return;
        }

        // A null last-synced time asks for all data rather than changes since a time.
        Call<BulkModelFullData> callGetFullBulk = RetrofitHelper.getAuthSyncRestInterface(mApiKey).fullDataLastSynced(null);
        Response<BulkModelFullData> response = callGetFullBulk.execute();
        // The receiver gets the handler's result code, not the HTTP code, for this download.
        int resultCode = new BulkResponseHandler(mSharedPreferences).handleBulkResponse(action, response, bundle);
        if (response.isSuccessful()) {
            // The local sync time is stamped only when the request succeeded.
            mSharedPreferences.edit().putString(
                    "last_sync_datetime",
                    SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date())).apply();
        }
        mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
        AppSettings.getInstance().getSyncInProgressState().postValue(false);
        if (mResultReceiver != null) {
            // The reply is always tagged "action_first_sync", whatever action was passed in, so
            // first sync and reload both report under that tag.
            bundle.putString("bundle_action",
                    "action_first_sync");
            mResultReceiver.send(resultCode, bundle);
        }
    }

    /**
     * Uploads local changes; it does nothing unless logged in and a bulk last-synced time exists,
     * so it never runs before a first sync.
     */
    private void restSendBulkPut(final Bundle bundle) throws IOException {
        String lastSyncDateTime = mSharedPreferences.getString("Last Synced Time for bulk", "");

        if (AppSettings.getInstance().isLoggedIn() && !TextUtils.isEmpty(lastSyncDateTime)) {
            // Requests within five seconds of the last sync are skipped: 3000 ms after it the flag
            // is cleared and the method returns without a reply, while 6000 ms after it the upload
            // proceeds.
            long timeDifference = System.currentTimeMillis()
                    - DateTimeUtils.parseDateTime(lastSyncDateTime).getTime();
            long fiveSecondsInMilliseconds = 5 * 1000;
            if (timeDifference < fiveSecondsInMilliseconds) {
                mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
                AppSettings.getInstance().getSyncInProgressState().postValue(false);
                return;
            }

            mSharedPreferences.edit().putBoolean("sync_in_progress", true).apply();
            AppSettings.getInstance().getSyncInProgressState().postValue(true);

            AdapterRegistry registry = AdapterRegistry.getInstance();
            // The bulk is built from every adapter in the registry against the last-synced time.
            BulkModel fullModelPut = new BulkModelCreator().getBulkModel(true, registry, lastSyncDateTime);

            Call<BulkModelFullData> callPutFullBulk = RetrofitHelper.getAuthSyncRestInterface(mApiKey).postFullBulk(fullModelPut);
            Response<BulkModelFullData> response = callPutFullBulk.execute();

            // The handler's result code is not used here; the receiver gets the HTTP code.
            new BulkResponseHandler(mSharedPreferences).handleBulkResponse(mAction, response, bundle);

            if (response.isSuccessful()) {
                mSharedPreferences.edit().putString(
                        "last_sync_datetime",
                        SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date())).apply();
            }
            mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
            AppSettings.getInstance().getSyncInProgressState().postValue(false);
            if (mResultReceiver != null) {
                // A 490 reply adds the minimal-version text to the same bundle; parsing errors are
                // only logged.
                if (response.code() == 490 && response.errorBody() != null) {
                    try {
                        Gson gson = new Gson();
                        MinimalVersionErrorModel minimalVersionErrorModel = gson
                                .fromJson(response.errorBody().string(), MinimalVersionErrorModel.class);
                        if (minimalVersionErrorModel != null) {
                            bundle.putString("bundle_outdated_message",
                                    minimalVersionErrorModel.toString());
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(response.code(), bundle);
            }
        }
    }

    /**
     * Downloads changes since the stored bulk sync time; the flag is set before the checks below,
     * which return without a reply.
     */
    private void restSendBulkGetWithLastSynced(final Bundle bundle) throws IOException {
        mSharedPreferences.edit().putBoolean("sync_in_progress", true).apply();
        AppSettings.getInstance().getSyncInProgressState().postValue(true);
        String lastSyncedDateTime = mSharedPreferences.getString("Last Synced Time for bulk", "");
        if (lastSyncedDateTime.isEmpty()) {
            return;
        }
        // A space between the date and time parts is turned into "T" before the value is sent as
        // the query.
        lastSyncedDateTime = lastSyncedDateTime.replace(" ", "T");

        if (mApiKey == null) {
            return;
        }

        Call<BulkModelFullData> callGetFullBulk = RetrofitHelper.getAuthSyncRestInterface(mApiKey).
                fullDataLastSynced(lastSyncedDateTime);
        Response<BulkModelFullData> response = callGetFullBulk.execute();


        // The handler's result code is not used; the receiver gets the HTTP code.
        new BulkResponseHandler(mSharedPreferences).handleBulkResponse(mAction, response, bundle);
        if (response.isSuccessful()) {
            mSharedPreferences.edit().putString(
                    "last_sync_datetime",
                    SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date())).apply();
        }
        mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
        AppSettings.getInstance().getSyncInProgressState().postValue(false);
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Calls the email confirmation endpoint with the current key and reports only the status code.
     */
    private void restVerifyEmail(Bundle bundle) throws IOException {
        Call<Void> verifyEmailCall = RetrofitHelper.getAuthSyncRestInterface(mApiKey).getEmailConfirmation();
        Response<Void> response = verifyEmailCall.execute();
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Makes no network call; it answers 200 with the original bundle so the caller sees the
     * request as ended.
     */
    private void cancelRequest(final Bundle bundle) throws IOException {
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(200, bundle);
        }
    }

    /**
     * Deletes local synced data from each adapter, then downloads everything again through a first
     * sync.
     */
    private void restReloadAllData(final Bundle bundle) throws IOException {
        AdapterRegistry registry = AdapterRegistry.getInstance();
        registry.getChainHostsDbAdapter().remove(null);
        registry.getSshKeyDbAdapter().remove(null);
        registry.getIdentityDbAdapter().remove(null);
        registry.getSshConfigDbAdapter().remove(null);
        // Hosts use the selection "local_config_id IS NULL" instead of null, unlike every other
        // table here.
        registry.getHostsDbAdapter().remove(String.format("%s IS NULL", "local_config_id"));
        registry.getGroupDbAdapter().remove(null);
        registry.getTagDbAdapter().remove(null);
        registry.getTagHostDbAdapter().remove(null);
        registry.getSnippetDbAdapter().remove(null);
        registry.getTelnetConfigDbAdapter().remove(null);
        registry.getProxyDbAdapter().remove(null);
        registry.getChainHostsDbAdapter().remove(null);
        registry.getPortKnockingDbAdapter().remove(null);
        registry.getKnownHostsDbAdapter().remove(null);
        // The same bundle is passed on, and the reply arrives tagged "action_first_sync".
        restStartFirstSync(bundle);
    }

    /**
     * Registers this device as active or inactive, with the push token from key storage. An empty byte array
     * stands for a missing token. After a successful send, the resend-token flag is cleared. The
     * receiver gets a new bundle holding only the action. For activation, the profile is loaded
     * only after that reply has been sent.
     */
    private void restSendDevice(String action, Bundle bundle) throws IOException {
        // Without a key the method returns before any flag change or reply.
        if (mApiKey == null) {
            return;
        }
        mSharedPreferences.edit().putBoolean("sync_in_progress", true).apply();
        AppSettings.getInstance().getSyncInProgressState().postValue(true);

        // Built from whether the action is an activation.
        DeviceChangeStatus deviceChangeStatus = new DeviceChangeStatus(
                action.equals("action_activate_current_mobile_device"));

        SyncRestInterface syncRestInterface = RetrofitHelper.getAuthSyncRestInterface(mApiKey);
        MobileDeviceHelper mobileDeviceHelper = new MobileDeviceHelper();
        MobileDevice mobileDevice = new MobileDevice();
        mobileDevice.setToken(mobileDeviceHelper.getToken());
        mobileDevice.setOsVersion(mobileDeviceHelper.getOsVersion());
        mobileDevice.setMobileType(mobileDeviceHelper.getType());
        mobileDevice.setName(mobileDeviceHelper.getName());
        mobileDevice.setSubName(mobileDeviceHelper.getSubName());
        mobileDevice.setActive(action.equals("action_activate_current_mobile_device"));
        SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
        // The stored token bytes are turned into a String with the platform default charset.
        String pushToken = new String(keyStorage.get("fcm_push_token", new byte[0]));
        mobileDevice.setPushToken(pushToken);
        Call<Void> callDeviceChange;
        callDeviceChange = syncRestInterface.putDeviceActivationStatus(mobileDevice);
        Response<Void> response = callDeviceChange.execute();

        // The resend flag is cleared only after a successful send, so a failed send leaves it set.
        if (response.isSuccessful() &&
                mSharedPreferences.getBoolean("is_need_resend_fcm_push_token", false)) {
            mSharedPreferences.edit().putBoolean("is_need_resend_fcm_push_token", false).apply();
        }

        if (mResultReceiver != null) {
            Bundle resultReceiverBundle = new Bundle();
            resultReceiverBundle.putString("bundle_action", action);
            mResultReceiver.send(response.code(), resultReceiverBundle);
        }

        // Activation keeps the sync flag set because the profile load that follows clears it.
        if (action.equals("action_activate_current_mobile_device")) {
            restGetUserProfile();
        } else {
            mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
            AppSettings.getInstance().getSyncInProgressState().postValue(false);
        }
    }

    /**
     * Sends the same device request but always marks the device active, and replies with the
     * action in a new bundle.
     */
    private void restSendDeviceOnly(String action) throws IOException {
        if (mApiKey == null) {
            return;
        }
        mSharedPreferences.edit().putBoolean("sync_in_progress", true).apply();
        AppSettings.getInstance().getSyncInProgressState().postValue(true);

        // The dispatcher passes "action_activate_current_mobile_device_only", so this comparison
        // is false.
        DeviceChangeStatus deviceChangeStatus = new DeviceChangeStatus(
                action.equals("action_activate_current_mobile_device"));

        SyncRestInterface syncRestInterface = RetrofitHelper.getAuthSyncRestInterface(mApiKey);
        MobileDeviceHelper mobileDeviceHelper = new MobileDeviceHelper();
        MobileDevice mobileDevice = new MobileDevice();
        mobileDevice.setToken(mobileDeviceHelper.getToken());
        mobileDevice.setOsVersion(mobileDeviceHelper.getOsVersion());
        mobileDevice.setMobileType(mobileDeviceHelper.getType());
        mobileDevice.setName(mobileDeviceHelper.getName());
        mobileDevice.setSubName(mobileDeviceHelper.getSubName());
        mobileDevice.setActive(true);
        SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
        String pushToken = new String(keyStorage.get("fcm_push_token", new byte[0]));
        mobileDevice.setPushToken(pushToken);
        Call<Void> callDeviceChange;
        callDeviceChange = syncRestInterface.putDeviceActivationStatus(mobileDevice);
        Response<Void> response = callDeviceChange.execute();
        
        if (response.isSuccessful() &&
                mSharedPreferences.getBoolean("is_need_resend_fcm_push_token", false)) {
            mSharedPreferences.edit().putBoolean("is_need_resend_fcm_push_token", false).apply();
        }

        if (mResultReceiver != null) {
            Bundle resultReceiverBundle = new Bundle();
            resultReceiverBundle.putString("bundle_action", action);
            mResultReceiver.send(response.code(), resultReceiverBundle);
        }

        // With that same action this comparison is false, so the else branch runs: the sync flag
        // is cleared and no profile load follows.
        if (action.equals("action_activate_current_mobile_device")) {
            restGetUserProfile();
        } else {
            mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
            AppSettings.getInstance().getSyncInProgressState().postValue(false);
        }
    }

    // Loads history pages recursively; a null limit or offset is taken from the server's page model.
    private void startLoadingHistory(Integer limit, Integer offset, Bundle bundle) throws IOException {
        // Copies that start as the arguments and are filled from the page model when the arguments
        // are null.
        Integer pageLimit = limit;
        Integer pageOffset = offset;
        StringCipher stringCipher = new StringCipher();
        if (mApiKey == null) {
            return;
        }
        Call<HistoryPageResponse> historyCall = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                .getHistoryPaginated(limit, offset);
        Response<HistoryPageResponse> response = historyCall.execute();
        if (response.isSuccessful()) {
            // All stored last connections are removed before the first page is added.
            if (offset == null) {
                AdapterRegistry.getInstance().getLastConnectionDbAdapter().remove(null);
            }
            HistoryPageResponse historyPage = response.body();
            List<HistoryRemote> historyRemotes = historyPage.getObjects();
            JsonParser jsonParser = new JsonParser();
            Gson gson = new Gson();
            // Each entry's command is decrypted and parsed as a JSON object; entries that decrypt
            // to empty, lack "version_code", or have a version other than 1 are skipped.
            for (HistoryRemote historyRemote : historyRemotes) {
                String decryptedCommand = stringCipher.decrypt(historyRemote.getCommand());
                if (!TextUtils.isEmpty(decryptedCommand)) {
                    JsonObject jsonObject = jsonParser.parse(decryptedCommand).getAsJsonObject();
                    if (jsonObject.has("version_code")) {
                        LastConnectionDbModel lastConnection = null;
                        if (jsonObject.get("version_code").getAsInt() == 1) {
                            HistoryApiModel historyApiModel = gson.fromJson(jsonObject, HistoryApiModel.class);
                            if (historyApiModel != null) {
                                lastConnection = new LastConnectionDbModel(historyApiModel);
                            }
                        }
                        if (lastConnection != null) {
                            // Stored with server id -1, status 1 and the device id of the remote
                            // entry.
                            lastConnection.setIdOnServer(-1L);
                            lastConnection.setDeviceId(historyRemote.getDevice().getId());
                            lastConnection.setStatus(1);
                            AdapterRegistry.getInstance().getHistoryApiAdapter().add(lastConnection);
                        }
                    }
                }
            }
            // For the first page, limit and offset come from the server's page model; later pages
            // reuse the values passed in.
            if (limit == null) {
                pageLimit = historyPage.getPageModel().getLimit();
            }
            if (offset == null) {
                pageOffset = historyPage.getPageModel().getOffset();
            }
            int totalCount = historyPage.getPageModel().getTotalCount();
            // Loads another page while the server gives a next link or limit plus offset is below
            // the total; with limit 50, offset 0 and total 120 it fetches offsets 50 and 100, then
            // stops at 100 because 150 is not below 120 if next is null.
            if (historyPage.getPageModel().getNext() != null || pageLimit + pageOffset < totalCount) {
                Integer nextOffset = pageOffset + pageLimit;
                startLoadingHistory(pageLimit, nextOffset, bundle);
                Timber.d("histsync offset %d", nextOffset);
                // The nested call sends the reply, so this call returns without one and the
                // receiver gets one reply from the last page reached.
                return;
            }
            Timber.d("histsync done");
        }
        // Also reached when a page request fails, so the receiver gets that page's error code.
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }
}
