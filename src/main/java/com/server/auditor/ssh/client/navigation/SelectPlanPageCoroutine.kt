/*
 * Runs the action of the fragment's page tab at the listener's targetState index.
 */
package com.server.auditor.ssh.client.navigation

internal class SelectPlanPageCoroutine(private val listener: ChoosePlanFadeListener) {

    fun select() {
        listener.fragment.pageTabs[listener.targetState].action.invoke()
    }
}
