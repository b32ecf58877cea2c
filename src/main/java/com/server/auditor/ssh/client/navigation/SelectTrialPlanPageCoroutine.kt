/*
 * Runs the action of the fragment's page tab at the listener's position index.
 */
package com.server.auditor.ssh.client.navigation

internal class SelectTrialPlanPageCoroutine(private val listener: TrialExpiredAnimatorListener) {

    fun select() {
        listener.fragment.pageTabs[listener.position].action.invoke()
    }
}
