/*
 * Turns account data kept in shared preferences and a secure key-value store into an Account value
 * and publishes it through LiveData. getAccountStatus seeds a default on first use, then starts a
 * background coroutine that runs loadAccountType, posts the result and registers a preference
 * listener, which refresh later removes. loadAccountType picks the Account subtype from the stored
 * user type string and, for active plans, fills in the days, hours and percent left that the
 * private getters work out from the stored period dates. For expired trial and student accounts it
 * can call the listener once on the main thread and record that in preferences.
 */
package com.server.auditor.ssh.client.app.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.crashlytics.android.Crashlytics
import com.server.auditor.ssh.client.app.AppPreferences
import com.server.auditor.ssh.client.keystore.SecureStorage
import com.server.auditor.ssh.client.models.Account
import com.server.auditor.ssh.client.models.AccountFlagDefault
import com.server.auditor.ssh.client.models.AccountFlagOff
import com.server.auditor.ssh.client.models.AccountFlagOn
import com.server.auditor.ssh.client.models.PremiumAccount
import com.server.auditor.ssh.client.models.StudentAccount
import com.server.auditor.ssh.client.models.TeamMemberAccount
import com.server.auditor.ssh.client.models.TeamOwnerAccount
import com.server.auditor.ssh.client.models.TrialAccount
import com.server.auditor.ssh.client.utils.DateTimeUtils
import java.text.ParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The preferences supply the account type, period dates and team fields, the secure storage is
 * only checked for a stored username, and the callback is only used by showTrialPromoIfNeeded.
 */
class AccountInfoPresenter(
    val userAccountRepository: AppPreferences,
    private val keyValueStorage: SecureStorage,
    private val callback: AccountStatusProvider.AccountStatusListener
) :
    AccountStatusProvider {

    /**
     * Only detaches the listener that each getAccountStatus coroutine registers; it reloads
     * nothing.
     */
    override fun refresh() {
        userAccountRepository.unregisterOnSharedPreferenceChangeListener(
            preferenceListener
        )
    }

    /**
     * Holds only the most recent coroutine from getAccountStatus, since each call overwrites it.
     */
    var refreshJob: Job? = null
    /**
     * Makes sure the default placeholder is set only once, so later calls keep showing the last
     * loaded account until the new one is posted.
     */
    private var initialized = false

    /**
     * Built with this presenter. It is registered and unregistered by the methods above, so both
     * must use this same instance.
     */
    val preferenceListener = AccountPreferenceListener(this)
    val accountData = MutableLiveData<Account>()

    /**
     * A SupervisorJob keeps one failed load from cancelling the scope, so later getAccountStatus
     * calls can still launch.
     */
    private val parentJob = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.Default + parentJob)

    override fun getAccountStatus(): LiveData<Account> {
        if (!initialized) {
            // Assigning value sets it at once and, under LiveData rules, must run on the main
            // thread. This makes the first call main-thread only.
            accountData.value = AccountFlagDefault()
            initialized = true
        }

        // Runs on Dispatchers.Default, so the result has to go out through postValue. The listener
        // is registered only after the first post, so preference changes made during the load are
        // not reported to it.
        refreshJob = scope.launch {
            accountData.postValue(loadAccountType())
            userAccountRepository.registerOnSharedPreferenceChangeListener(preferenceListener)
        }
        return accountData
    }

    // Share of the subscription period that is still left, in percent.
    private val periodPercent: Int
        get() {
            val from = userAccountRepository.getString(
                "key_user_account_period_from",
                ""
            ) as String

            val until = userAccountRepository.getString(
                "key_user_account_period_until",
                ""
            ) as String

            try {
                // With no start date the method falls through and returns 100.
                if (from.isNotEmpty()) {
                    val now = System.currentTimeMillis()
                    val millisPassed = now - DateTimeUtils.parseIsoDateToMillis(from)
                    val millisLeft = DateTimeUtils.parseIsoDateToMillis(until) - now
                    val millisInPeriod = millisPassed + millisLeft
                    // The same as millisLeft > 0. Example: start 10 days ago and end in 30 days
                    // give 30 * 100 / 40 = 75. An end date that has passed gives 0.
                    if (millisInPeriod - millisPassed > 0) {
                        return (millisLeft * 100.0f / millisInPeriod).toInt()
                    }
                    return 0
                }
            } catch (e: ParseException) {
                Crashlytics.logException(e)
            }

            // Also reached when either date fails to parse, after the error is logged.
            return 100
        }

    /**
     * Whole hours to the period end, or -1 when no time is left or a date fails to parse.
     */
    private val hoursLeft: Long
        get() {
            val until = userAccountRepository.getString("key_user_account_period_until", "") as String
            val now = userAccountRepository.getString("key_account_now", "") as String
            var hours = -1L
            try {
                // A stored key_account_now reference time is used before the device clock.
                val millisLeft = if (now.isEmpty()) {
                    DateTimeUtils.parseIsoDateToMillis(until) - System.currentTimeMillis()
                } else {
                    DateTimeUtils.parseIsoDateToMillis(until) - DateTimeUtils.parseIsoDateToMillis(now)
                }

                if (millisLeft > 0) {
                    // Integer division rounds down at each step: 90,000,000 ms becomes 90,000 s,
                    // then 1,500 min, then 25 hours.
                    val seconds = millisLeft / 1000
                    val minutes = seconds / 60
                    hours = minutes / 60
                }
            } catch (e: ParseException) {
                Crashlytics.logException(e)
            }

            return hours
        }

    private val daysLeft: Long
        get() {
            val until = userAccountRepository.getString(
                "key_user_account_period_until",
                ""
            ) as String

            val now = userAccountRepository.getString("key_account_now", "") as String
            // Stays 0 when no end date is stored.
            var daysLeft: Long = 0
            if (until.isNotEmpty()) {
                try {
                    val millisLeft = if (now.isEmpty()) {
                        DateTimeUtils.parseIsoDateToMillis(until) - System.currentTimeMillis()
                    } else {
                        DateTimeUtils.parseIsoDateToMillis(until) - DateTimeUtils.parseIsoDateToMillis(now)
                    }

                    daysLeft = if (millisLeft > 0) {
                        // The + 1 counts the day in progress, so any positive time left gives at
                        // least one more than the whole days from millisToDays.
                        DateTimeUtils.millisToDays(millisLeft) + 1
                    } else {
                        0
                    }
                } catch (e: ParseException) {
                    // -1 marks a bad date, while 0 means the period is over or missing.
                    daysLeft = -1
                    Crashlytics.logException(e)
                }
            }

            return daysLeft
        }

    /**
     * Returns AccountFlagOff when no username is stored, whatever the type string says. Active
     * plans get (true, days, hours, percent) and expired ones get (false, -1, 0, 0). Empty or
     * unknown type strings fall back to AccountFlagDefault.
     */
    suspend fun loadAccountType(): Account {
        val accountType = userAccountRepository.getString("key_account_user_type", "")
        // Only the stored bytes' emptiness is checked, with an empty array as the fallback.
        val account: Account = if (keyValueStorage.get("api_username", ByteArray(0)).isEmpty()) {
            AccountFlagOff()
        } else {
            when (accountType) {
                "Premium" -> {
                    run {
                        val daysLeft: Long = daysLeft
                        val hoursLeft: Long = hoursLeft
                        val periodPercent: Int = periodPercent
                        Timber.d("account type is premium days=$daysLeft, hours=$hoursLeft, percent=$periodPercent")
                        PremiumAccount(
                            true,
                            daysLeft,
                            hoursLeft,
                            periodPercent
                        )
                    }
                }
                "Premium expired" -> {
                    Timber.d("account type is premium expired")
                    PremiumAccount(
                        false,
                        -1,
                        0,
                        0
                    )
                }
                "Trial" -> {
                    val daysLeft = daysLeft
                    val hoursLeft = hoursLeft
                    val periodPercent = periodPercent
                    TrialAccount(
                        true,
                        daysLeft,
                        hoursLeft,
                        periodPercent
                    )
                }
                "Trial expired" -> {
                    // Called before the account is built, so the promo callback can fire before
                    // this result is posted.
                    showTrialPromoIfNeeded()

                    TrialAccount(
                        false,
                        -1,
                        0,
                        0
                    )
                }
                "Team owner" -> {
                    val daysLeft = daysLeft
                    val hoursLeft = hoursLeft
                    val periodPercent = periodPercent
                    // Team fields default to an empty string when they are missing.
                    val name = userAccountRepository.getString("TEAM_INFO_NAME", "") as String
                    TeamOwnerAccount(
                        true,
                        daysLeft,
                        hoursLeft,
                        periodPercent,
                        name
                    )
                }
                "Team owner expired" -> {
                    val name = userAccountRepository.getString("TEAM_INFO_NAME", "") as String
                    TeamOwnerAccount(
                        false,
                        -1,
                        0,
                        0,
                        name
                    )
                }
                "Team member" -> {
                    val daysLeft = daysLeft
                    val hoursLeft = hoursLeft
                    val periodPercent = periodPercent
                    val teamName = userAccountRepository.getString("TEAM_INFO_NAME", "") as String
                    val teamOwner = userAccountRepository.getString("TEAM_INFO_OWNER", "") as String
                    TeamMemberAccount(
                        true,
                        daysLeft,
                        hoursLeft,
                        periodPercent,
                        teamName,
                        teamOwner
                    )
                }
                "Team member expired" -> {
                    val teamName = userAccountRepository.getString("TEAM_INFO_NAME", "") as String
                    val teamOwner = userAccountRepository.getString("TEAM_INFO_OWNER", "") as String
                    TeamMemberAccount(false,
                            -1,
                            0,
                            0,
                            teamName, teamOwner)
                }
                "GitHub student" -> {
                    val daysLeft = daysLeft
                    val hoursLeft = hoursLeft
                    val periodPercent = periodPercent
                    StudentAccount(true, daysLeft, hoursLeft, periodPercent)
                }
                "GitHub student expired" -> {
                    showTrialPromoIfNeeded()
                    StudentAccount(false, -1, 0, 0)
                }
                "Free" -> AccountFlagOn()
                "" -> AccountFlagDefault()
                else -> AccountFlagDefault()
            }
        }

        // Logged for every branch, including the signed-out case.
        Timber.d("account type is $account")
        return account
    }

    // Shows the promo once, after the paid period has ended.
    private suspend fun showTrialPromoIfNeeded() {
        // Uses parseDateTimeToMillis instead of the ISO parser used by the getters above.
        val until = userAccountRepository.getString("key_user_account_period_until", "") as String
        val untilMillis = DateTimeUtils.parseDateTimeToMillis(until)
        val nowMillis = System.currentTimeMillis()

        // contains checks only that the key exists, so any stored value stops the promo. It fires
        // only when the end date is now or in the past.
        if (!userAccountRepository.contains("IS_TRIAL_PROMO_SHOWED") && untilMillis <= nowMillis) {
            // Switches to the main thread because loadAccountType runs on Dispatchers.Default.
            withContext(Dispatchers.Main) { callback.onStatusChanged() }
            // Written after the callback returns, and apply stores it asynchronously.
            userAccountRepository.edit().putBoolean("IS_TRIAL_PROMO_SHOWED", true).apply()
        }
    }
}
