/*
 * Reloads the account type into the listener owner's accountData and clears its refreshJob,
 * without registering any listener.
 */
package com.server.auditor.ssh.client.app.account

class RefreshAccountCoroutine(
    private val listener: AccountPreferenceListener
) {
    suspend fun run() {
        listener.owner.accountData.postValue(listener.owner.loadAccountType())
        listener.owner.refreshJob = null
    }
}
