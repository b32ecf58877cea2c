/*
 * Shows the Telnet port's inherited group label while the port field is empty and a group title is
 * known, and hides it as soon as the field has text.
 */
package com.server.auditor.ssh.client.hostform;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class TelnetPortTextWatcher implements TextWatcher {

    final TelnetHostEditor form;

    TelnetPortTextWatcher(TelnetHostEditor telnetForm) {
        this.form = telnetForm;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // setPortHint also calls this directly with the field's current text.
        if (s == null) {
            return;
        }
        // An empty port shows the inherited group title, any input hides it
        if (s.length() == 0) {
            // An empty groupTitle means no group was merged, so the label stays as it is.
            if (form.portEditText != null && !TextUtils.isEmpty(form.groupTitle)) {
                form.showInheritedTitle(form.groupTitle);
            }
        } else if (form.portEditText != null){
            form.hideInheritedTitle();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
