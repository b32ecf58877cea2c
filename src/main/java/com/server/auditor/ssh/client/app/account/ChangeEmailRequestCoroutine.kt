/*
 * Sends a change-email request. The password is passed through CryptoHelper.hashPassword. That
 * value and the new email go in a ChangeEmailModel to ChangeEmailPresenter.sendChangeEmailRequest.
 */
package com.server.auditor.ssh.client.app.account

import com.server.auditor.ssh.client.crypto.CryptoHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChangeEmailRequestCoroutine(
        private val interactor: ChangeEmailPresenter,
        private val password: String,
        private val email: String
) {
    suspend fun run() {
        // Both the hashing and the send run on the IO dispatcher, so run() suspends until the send
        // call returns.
        withContext(Dispatchers.IO) {
            val encryptedPass = CryptoHelper.hashPassword(password)
            ChangeEmailPresenter.sendChangeEmailRequest(interactor, ChangeEmailModel(email, encryptedPass))
        }
    }
}
