package com.server.auditor.ssh.client.app.account;

import android.content.SharedPreferences;

import kotlinx.coroutines.la;

final class AccountPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final AccountInfoPresenter owner;

    AccountPreferenceListener(AccountInfoPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two account keys trigger a refresh; other preference changes are ignored.
        if ("key_account_now".equals(key) || "key_account_user_type".equals(key)) {
            la refreshJob = AccountInfoPresenter.getRefreshJob(owner);
            // Cancels the previous refresh first so only the newest account state is applied when
            // keys change quickly.
            if (refreshJob != null) {
                refreshJob.cancel();
            }
            AccountInfoPresenter accountInfoPresenter = owner;
            // The new job is stored so the next change can cancel it.
            AccountInfoPresenter.setRefreshJob(accountInfoPresenter, kotlinx.coroutines.d_2.a(AccountInfoPresenter.getScope(accountInfoPresenter), null, null, new RefreshAccountCoroutine(this, null), 3, null));
        }

    }
}
