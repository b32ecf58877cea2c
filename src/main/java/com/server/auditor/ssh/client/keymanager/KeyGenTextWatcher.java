/*
 * Enables the activity's generate button after each edit when the watched text is non-empty, and
 * disables it when the text is empty.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.Editable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class KeyGenTextWatcher extends SimpleTextWatcher {

    final SshKeyGenActivity activity;

    KeyGenTextWatcher(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s))
            activity.generateButton.setEnabled(false);
        else
            activity.generateButton.setEnabled(true);
    }

}
