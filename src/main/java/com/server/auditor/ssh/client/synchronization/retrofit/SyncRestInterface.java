/*
 * Declares each server endpoint as a Retrofit call. A path is relative to the client's base
 * address, a @Body object is written as JSON by the client's Gson converter, and the body of a
 * Call<Void> response is not read. Retrofit leaves a null @Query value out of the URL, so
 * getHistoryPaginated(null, null) requests the bare history path. A Call does nothing until it is
 * executed or enqueued, and it can run only once; clone it to retry.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameModel;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameResponse;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRequest;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthyToken;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.IsTeamMemberResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.MigrationDeviceModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * The sync server's API, every call the app makes. Calls that need an account go through a client
 * that sends the API key (RetrofitHelper).
 */
public interface SyncRestInterface {

    // Account, without a key.

    @POST("api/v1/account/check-username/")
    Call<CheckUsernameResponse> checkUserName(@Body CheckUsernameModel model);

    /**
     * Registration answers without a body, so success or failure shows only in the response code.
     */
    @POST("api/v1/account/register/")
    Call<Void> postUser(@Body User user);

    @POST("api/v1/account/register/trial/")
    Call<Void> postTrialUser(@Body UserTrial user);

    /**
     * Password reset reuses the User model as its body, like registration.
     */
    @POST("api/v1/account/password/reset/")
    Call<Void> postPasswordReset(@Body User user);

    /**
     * The team check and login both post the same UserAuthModel.
     */
    @POST("api/v1/account/team/is-member/")
    Call<IsTeamMemberResponse> isTeamMember(@Body UserAuthModel model);

    @POST("api/v1/account/login/")
    Call<AuthResponseModel> deviceAuth(@Body UserAuthModel model);

    /**
     * Device migration answers with the same AuthResponseModel type as login.
     */
    @POST("api/v1/account/device/migrate/")
    Call<AuthResponseModel> registerDevice(@Body MigrationDeviceModel model);

    // Account, with the key.

    @POST("api/v1/account/logout/")
    Call<Void> logout();

    @GET("api/v1/account/bulk/")
    Call<BulkAccountResponse> getBulkAccount();

    /**
     * Sends the MobileDevice as JSON with PUT; the answer has no body to read.
     */
    @PUT("api/v1/account/device/")
    Call<Void> putDeviceActivationStatus(@Body MobileDevice device);

    @GET("api/v1/account/settings/")
    Call<SASettings> getMobileSettings();

    /**
     * Writes back the same SASettings type that getMobileSettings reads.
     */
    @PUT("api/v1/account/settings/")
    Call<Void> putSettings(@Body SASettings settings);

    @POST("api/v1/account/crypto/regenerate/")
    Call<CryptoSpec> getCryptoRegenerate();

    /**
     * The answer is an ApiKey read through the Gson converter.
     */
    @POST("api/v1/account/password/change/")
    Call<ApiKey> postUserChangePassword(@Body ChangePasswordModel model);

    @POST("api/v1/account/email/change/")
    Call<Void> postChangeEmail(@Body ChangeEmailModel model);

    /**
     * This is also a POST without a body, despite the get prefix.
     */
    @POST("api/v1/account/email/confirm/")
    Call<Void> getEmailConfirmation();

    /**
     * The field goes as email=… in an application/x-www-form-urlencoded body rather than through
     * the Gson converter; Retrofit omits a field whose value is null.
     */
    @FormUrlEncoded
    @POST("api/v1/account/team/instructions/")
    Call<Void> requestTeamCreationInstructions(@Field("email") String email);

    /**
     * Both fields go in one form body, e.g. purchase_token=t&sku=s; a null value leaves its field
     * out.
     */
    @FormUrlEncoded
    @POST("api/v1/account/subscription/")
    Call<Void> postSubscription(@Field("purchase_token") String purchaseToken,
                                @Field("sku") String sku);

    // Two-factor.

    @POST("api/v3/account/2fa/phone/")
    Call<Void> register2fa(@Body CellPhoneModel model);

    /**
     * Enable and disable post the same AuthyToken model, under v3 paths unlike the v1 calls.
     */
    @POST("api/v3/account/2fa/enable/")
    Call<Void> enable2fa(@Body AuthyToken token);

    @POST("api/v3/account/2fa/disable/")
    Call<Void> disable2fa(@Body AuthyToken token);

    // Sync.

    /**
     * A null time asks for everything the account holds.
     */
    @GET("api/v1/sync/bulk/")
    Call<BulkModelFullData> fullDataLastSynced(@Query("last_synced") String lastSynced);

    /**
     * Same path as the GET above, but a POST: the BulkModel goes up, and the answer has the same
     * BulkModelFullData type as the download.
     */
    @POST("api/v1/sync/bulk/")
    Call<BulkModelFullData> postFullBulk(@Body BulkModel model);

    // History.

    @GET("api/v1/history/")
    Call<HistoryPageResponse> getHistoryPaginated(@Query("limit") Integer limit,
                                                  @Query("offset") Integer offset);

    /**
     * Sends a batch of history entries in one request and reads a HistoryBulkResponse.
     */
    @POST("api/v1/history/bulk/")
    Call<HistoryBulkResponse> postHistoryBulk(@Body HistoryBulkRequest request);

    /**
     * Same path as the paged GET, but a DELETE with no body and no response body to read.
     */
    @DELETE("api/v1/history/")
    Call<Void> deleteAllHistory();
}
