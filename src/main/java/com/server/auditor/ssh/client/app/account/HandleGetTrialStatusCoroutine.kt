/*
 * Forwards trial status handling to the interactor's callback, on the caller's context.
 */
package com.server.auditor.ssh.client.app.account

class HandleGetTrialStatusCoroutine(
    private val interactor: UserAccountInteractorImpl
) {
    suspend fun run() {
        interactor.getCallback().handleTrialStatus()
    }
}
