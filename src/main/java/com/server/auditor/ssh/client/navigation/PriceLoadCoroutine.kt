/*
 * Reads the stored account type off the main thread and, when it equals the student-expired value,
 * changes the trial-expired screen's header title to a choose-plan prompt.
 */
package com.server.auditor.ssh.client.navigation

import androidx.appcompat.widget.AppCompatTextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PriceLoadCoroutine(private val fragment: TorsanoTrialExpiredFragment) {

    suspend fun load() {
        // withContext returns to the caller's context before the view is touched below.
        val plan = withContext(Dispatchers.Default) {
            AppSettings.getInstance().getPreferences().getString("key_account_user_type", "")
        }

        if (plan == "GitHub student expired") {
            fragment.requireView().findViewById<AppCompatTextView>(ViewIds.header_title)!!
                    .text = fragment.getString(R.string.github_student_expired_choose_plan_to_continue_title)
        }
    }
}
