/*
 * Restarts the owning AccountInfoPresenter's account refresh whenever the stored current account
 * or account user type changes in shared preferences. The presenter holds the one tracked refresh
 * job, and this listener cancels it before launching a replacement, so only the newest tracked
 * refresh keeps running.
 */
package com.server.auditor.ssh.client.app.account;

import android.content.SharedPreferences;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class AccountPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final AccountInfoPresenter owner;

    AccountPreferenceListener(AccountInfoPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The literal-first equals lets a null key fail both tests without throwing, and changes
        // to any other key are ignored.
        if ("key_account_now".equals(key) || "key_account_user_type".equals(key)) {
            Job refreshJob = owner.getRefreshJob();
            if (refreshJob != null) {
                refreshJob.cancel((java.util.concurrent.CancellationException) null);
            }
            AccountInfoPresenter accountInfoPresenter = owner;
            accountInfoPresenter.setRefreshJob(BuildersKt.launch(accountInfoPresenter.getScope(), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, (coroutineScope, continuation) -> new RefreshAccountCoroutine(this).run(continuation)));
        }

    }
}
