package com.server.auditor.ssh.client.app.account

class GetUserAccountCoroutine(
    private val interactor: UserAccountInteractorImpl
) {
    suspend fun run() {
        interactor.getAccountData().a(interactor.loadAccountType())
        // The refresh job is cleared before the preference listener is registered.
        interactor.setRefreshJob(null)
        interactor.getUserAccountRepository().registerOnSharedPreferenceChangeListener(interactor.getPreferenceListener())
    }
}
