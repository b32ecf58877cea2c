/*
 * Posts the loaded account type to the presenter's accountData and clears its refreshJob. It then
 * registers the presenter's preference listener with the user account repository.
 */
package com.server.auditor.ssh.client.app.account

class GetUserAccountCoroutine(
    private val interactor: AccountInfoPresenter
) {
    suspend fun run() {
        interactor.accountData.postValue(interactor.loadAccountType())
        interactor.refreshJob = null
        interactor.userAccountRepository.registerOnSharedPreferenceChangeListener(interactor.preferenceListener)
    }
}
