package com.server.auditor.ssh.client.app.account;

import androidx.lifecycle.LiveData;

import com.server.auditor.ssh.client.models.Account;

/**
 * It maintains account status and notify observers about changes
 */
public interface AccountStatusProvider {

    interface AccountStatusListener {

        void onStatusChanged();

    }

    LiveData<Account> getAccountStatus();

    void refresh();

}
