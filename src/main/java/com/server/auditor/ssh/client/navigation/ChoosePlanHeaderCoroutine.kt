/*
 * Replaces the choose-plan header title when the stored account type marks an expired GitHub
 * student plan.
 */
package com.server.auditor.ssh.client.navigation

import androidx.appcompat.widget.AppCompatTextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Меняет заголовок фрагмента, если у пользователя истёк студенческий план GitHub
 */

internal suspend fun choosePlanHeaderCoroutine(fragment: ChoosePlanFragment) {
    // The preferences lookup runs on the Default dispatcher, and withContext then resumes in the
    // caller's context for the view update.
    val userTypeString = withContext(Dispatchers.Default) {
        return@withContext choosePlanUserTypeCoroutine()
    }
    // A null, empty or different type leaves the header unchanged.
    if (userTypeString == "GitHub student expired") {
        val header = fragment.requireView().findViewById<AppCompatTextView>(ViewIds.header_title)!!
        header.text = fragment.getString(R.string
                .github_student_expired_choose_plan_to_continue_title)
    }
}
