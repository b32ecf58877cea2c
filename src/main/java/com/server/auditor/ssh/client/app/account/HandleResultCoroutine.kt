/*
 * Turns the result of a change-email request, given as a Bundle and a status code, into calls on
 * the presenter's callback. On failure, the presenter's Gson parses the error body into a
 * ChangeEmailErrorModel, and the status code picks the branch: 487 for two-factor cases and 400
 * for field errors. On success, the stored API key's username is set to the new email and saved
 * before onEmailChanged is reported.
 */
package com.server.auditor.ssh.client.app.account

import android.os.Bundle
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.security.keys.ApiKeyStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.ChangeEmailErrorModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HandleResultCoroutine(
    private val interactor: ChangeEmailPresenter,
    private val bundle: Bundle,
    private val statusCode: Int
) {
    suspend fun run() {
        val callback = ChangeEmailPresenter.getCallback(interactor)
        if (!bundle.getBoolean("is_successful")) {
            // A missing error body falls back to an empty string, and Gson returns null for that,
            // so each branch below checks the model for null.
            val changeErrorEmailModel = ChangeEmailPresenter.getGson(interactor).fromJson(
                bundle.getString("bundle_error_body", ""),
                ChangeEmailErrorModel::class.java
            )
            // Only 487 and 400 are handled, so a failed result with any other status code reaches
            // no callback.
            when (statusCode) {
                // two-factor authentication error
                487 -> {
                    if (changeErrorEmailModel != null) {
                        val userModel = bundle.getParcelable<ChangeEmailModel>("bundle_user_object")
                        // When a code is required and the original request is in the bundle, the
                        // code is asked for and no message is shown.
                        if (changeErrorEmailModel.isAuthiCodeRequired && userModel != null) {
                            callback.hideProgress()
                        } else if (changeErrorEmailModel.isAuthyCode) {
                            callback.showError(changeErrorEmailModel.authyError)
                        } else {
                            callback.onTwoFactorRequired(
                                ChangeEmailPresenter.getChangeEmailModel(interactor).email,
                                "Unknown 2fa code error. Please contact the support team.", ""
                            )
                        }
                    } else {
                        // With no parsable body, onTwoFactorRequired is still called, with the
                        // requested email and a fallback message.
                        callback.onTwoFactorRequired(
                            ChangeEmailPresenter.getChangeEmailModel(interactor).email,
                            "Unknown 2fa error, response is empty. Please contact the support team.", ""
                        )
                    }
                }
                400 -> {
                    if (changeErrorEmailModel != null) {
                        // The server's email and password error messages are passed through as
                        // given.
                        callback.onTwoFactorRequired(
                            ChangeEmailPresenter.getChangeEmailModel(interactor).email,
                            changeErrorEmailModel.emailErrorMessage,
                            changeErrorEmailModel.passwordErrorMessage
                        )
                    } else {
                        callback.onTwoFactorRequired(
                            ChangeEmailPresenter.getChangeEmailModel(interactor).email,
                            "Unknown error. Please contact the support team.", ""
                        )
                    }
                }
            }
        } else {
            // Reading and saving the key runs on the IO dispatcher. onEmailChanged is called only
            // after the save finishes, back on the caller's context.
            withContext(Dispatchers.IO) {
                val apiKey = AppSettings.getInstance().apiKey
                // The new email comes from the presenter's current ChangeEmailModel, not from the
                // bundle.
                apiKey.username = ChangeEmailPresenter.getChangeEmailModel(interactor).email
                ApiKeyStorage.save(ChangeEmailPresenter.getKeyValueStorage(interactor), apiKey)
            }
            callback.onEmailChanged()
        }
    }
}
