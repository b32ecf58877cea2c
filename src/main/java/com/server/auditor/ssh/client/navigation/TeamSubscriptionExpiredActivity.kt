/*
 * Shows a blocking screen for accounts whose team subscription expired, with text and action
 * chosen by whether the signed-in user owns the team. Other activities call shouldRedirect as the
 * entry check: it reads the stored account type and team flags from AppSettings and, when all
 * conditions hold, starts this activity and finishes the caller. Views are filled in onResume
 * rather than onCreate, so the message and buttons reflect the preferences each time the screen
 * comes back to the foreground.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings

class TeamSubscriptionExpiredActivity : TransparentStatusBarActivity() {

    companion object {
        @JvmStatic
        fun shouldRedirect(activity: Activity): Boolean {
            // Any account type other than the two expired team values skips straight to false.
            val accountPlan = AppSettings.getInstance().getPreferences().getString("key_account_user_type", "") as String
            if (accountPlan == "Team member expired" || accountPlan == "Team owner expired") {
                val teamName = AppSettings.getInstance().getPreferences().getString("TEAM_INFO_NAME", "")
                // A missing inactive flag counts as true, but a missing profile flag counts as
                // false, so a redirect needs the profile to have been received.
                val isProModeInactive = AppSettings.getInstance().getPreferences().getBoolean("key_is_pro_mode_inactive", true)
                val isUserProfileReceived = AppSettings.getInstance().getPreferences().getBoolean("key_is_user_profile_received", false)
                val isLoggedIn = AppSettings.getInstance().isLoggedIn()
                if (!TextUtils.isEmpty(teamName) && isUserProfileReceived && isLoggedIn && isProModeInactive) {
                    val i = Intent(activity, TeamSubscriptionExpiredActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    activity.startActivity(i)
                    // The caller finishes after starting this screen, and true tells it the
                    // redirect happened.
                    activity.finish()
                    return true
                }
            }
            return false
        }
    }

    override fun getStatusBarTheme(): Int = 1

    override fun onResume() {
        super.onResume()
        val teamOwner = AppSettings.getInstance().getPreferences().getString("TEAM_INFO_OWNER", "") ?: ""
        // A missing entry yields the ByteArray(0) default, which becomes an empty string.
        val accountOwner = String(AppSettings.getInstance().getKeyStorage().get("api_username", ByteArray(0)))
        val teamName = AppSettings.getInstance().getPreferences().getString("TEAM_INFO_NAME", "") ?: ""
        showExpiredMessage(teamOwner, accountOwner, teamName)
        setupActionButtons(teamOwner, accountOwner, teamName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Portrait is requested before super.onCreate on phones only; on tablets orientation is
        // left unchanged.
        enforcePortraitOnPhones()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.team_subscription_expired_activity_layout)
    }

    override fun onBackPressed() {
        // Back closes this activity and those beneath it in the task, so the user cannot return to
        // screens behind the notice.
        finishAffinity()
    }

    private fun showExpiredMessage(teamOwner: String, accountOwner: String, teamName: String) {
      // Empty strings compare equal, so when neither the owner nor the username is stored, the
      // admin message is shown.
      if (accountOwner != teamOwner) {
          findViewById<TextView>(ViewIds.team_subscription_expired_message)!!.text =
                  getString(R.string.team_subscription_expired_member_message, teamName)
      } else {
          findViewById<TextView>(ViewIds.team_subscription_expired_message)!!.text =
                  getString(R.string.team_subscription_expired_admin_message)
      }
    }

    private fun setupActionButtons(teamOwner: String, accountOwner: String, teamName: String) {
        findViewById<Button>(ViewIds.logout_button)!!.setOnClickListener(TeamSubscriptionExpiredLoginClickListener(this))
        if (accountOwner != teamOwner) {
            findViewById<Button>(ViewIds.action_button)!!.setText(R.string.team_subscription_expired_member_button)
            findViewById<Button>(ViewIds.action_button)!!
                    .setOnClickListener(TeamMemberContactClickListener(this, teamOwner))
        } else {
            findViewById<Button>(ViewIds.action_button)!!.setText(R.string.team_subscription_expired_admin_button)
            findViewById<Button>(ViewIds.action_button)!!
                    .setOnClickListener(BillingLinkClickListener(this, teamOwner))
        }
    }

    private fun enforcePortraitOnPhones() {
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
