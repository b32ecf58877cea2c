/*
 * Sets the action bar title from the string resource id that a Countable reports through getCount.
 * A null Countable, a null action bar or an id of 0 leaves the title unchanged. For the
 * user_info_title id, a logged-in user sees the username from the stored API key instead of the
 * resource text.
 */
package com.server.auditor.ssh.client.navigation.updater;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.Countable;

public class TitleUpdater {
    private androidx.appcompat.app.ActionBar actionBar;

    public TitleUpdater(androidx.appcompat.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void applyTitle(Countable countableFragment) {
        if (countableFragment == null) {
            return;
        }

        int title = countableFragment.getCount();
        if (actionBar != null && (title != 0)) {
            if (title == R.string.user_info_title) {
                if (AppSettings.getInstance().isLoggedIn()) {
                    actionBar.setTitle(AppSettings.getInstance().getApiKey().getUsername());
                } else {
                    actionBar.setTitle(title);
                }
            } else {
                actionBar.setTitle(title);
            }
        }

    }

}
