/*
 * Keeps the SSH port's inherited-group label in step with the port field. Empty text with a known
 * group title shows the label, and any text hides it.
 */
package com.server.auditor.ssh.client.hostform;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SshPortTextWatcher implements TextWatcher {

    final SshHostEditor host;

    SshPortTextWatcher(SshHostEditor host) {
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // setPortHint also calls this directly with the field's current text, not only the
        // framework.
        if (s == null) {
            return;
        }
        // An empty port shows the inherited group title, any input hides it
        if (s.length() == 0) {
            // An empty groupTitle means no group was merged, so the label stays as it is.
            if (host.portEditText != null && !TextUtils.isEmpty(host.groupTitle)) {
                host.showInheritedTitle(host.groupTitle);
            }
        } else if (host.portEditText != null){
            host.hideInheritedTitle();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
