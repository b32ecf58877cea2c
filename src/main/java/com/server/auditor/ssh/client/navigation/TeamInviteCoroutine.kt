/*
 * Requests team-creation instructions for the sender's email and changes the activity's screen
 * based on the outcome. The network check is passed in, so when it is false only a toast appears
 * and no dialog or request happens. The blocking Retrofit execute call runs inside withContext on
 * the context from TeamCreationActivity.getScope, and any exception counts as failure.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.widget.Toast
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.withContext

internal class TeamInviteCoroutine(
        private val sender: TeamInviteSender,
        private val  networkAvailable: Boolean
) {

    suspend fun send() {
        if (networkAvailable) {
            sender.progress.show(sender.activity)
            val fetchSuccessful = withContext(TeamCreationActivity.getScope(sender.activity)) {
                try {
                    val appSettings = AppSettings.getInstance()
                    val response = RetrofitHelper.getAuthSyncRestInterface(appSettings.getApiKey())
                            .requestTeamCreationInstructions(sender.email).execute()
                    response.isSuccessful
                } catch (e: Exception) {
                    return@withContext false
                }

            }
            // The dialog is dismissed on both outcomes, before the UI changes.
            sender.progress.dismiss()
            if (fetchSuccessful) {
                val fragmentTransaction = sender.activity.supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.container, TeamInvitationSentFragment())
                fragmentTransaction.commit()
            } else {
                Toast.makeText(sender.activity, "Bad request", Toast.LENGTH_SHORT).show()
                // On failure the caller receives RESULT_CANCELED and this activity closes.
                sender.activity.setResult(Activity.RESULT_CANCELED)
                sender.activity.finish()
            }
        } else {
            Toast.makeText(sender.activity, "Network is unreachable! Try later.", Toast.LENGTH_SHORT).show()
        }
    }
}
