package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Makes phone input start with "+", e.g. typing "1" becomes "+1" with the cursor after the digit.
 */
class PhoneTextWatcher implements TextWatcher {
    final TwoFactorFlow flow;

    PhoneTextWatcher(TwoFactorFlow flow) {
        this.flow = flow;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also ends the recursion: the setText below fires this watcher again, and that text now
        // starts with "+".
        if (TextUtils.isEmpty(s) || s.toString().startsWith("+")) {
            return;
        }

        // Strips every non-digit, so "(5" becomes "+5".
        flow.prompt.setText(String.format("+%s", s.toString().replaceAll("\\D+","")));
        try {
            // Index 2 is past the length when nothing but "+" remains, such as after a lone
            // non-digit; the catch then falls back to the end of the new text.
            flow.prompt.setSelection(2);
        } catch (Exception e) {
            flow.prompt.setSelection(flow.prompt.length());
        }
    }
}
