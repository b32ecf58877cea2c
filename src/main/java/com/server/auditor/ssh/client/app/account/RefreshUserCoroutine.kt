/*
 * Reads the stored account name from the presenter's key-value storage on the IO dispatcher and
 * passes it as text to the callback's showWarning.
 */
package com.server.auditor.ssh.client.app.account

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshUserCoroutine(
    private val interactor: ChangeEmailPresenter
) {
    suspend fun run() {
        val callback = ChangeEmailPresenter.getCallback(interactor)
        // the current account email is stored under the api username key
        val username = String(
                withContext(Dispatchers.IO) {
                    ChangeEmailPresenter.getKeyValueStorage(interactor).get("api_username", ByteArray(0))
                }
        )
        callback.showWarning(username)
    }
}
