/*
 * Recolors the connect button as the quick-connect text changes: accent color while the field
 * holds any text, translucent black when it is empty.
 */
package com.server.auditor.ssh.client.quickconnect;

import android.widget.Button;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class ConnectButtonColorWatcher extends SimpleTextWatcher {
    final QuickConnectFragment fragment;
    final Button button;
    ConnectButtonColorWatcher(QuickConnectFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Only the length counts, not whether the text parses; enabling the button is done
        // separately by QuickConnectTextWatcher.
        if (charSequence.length() > 0) {
            button.setTextColor(fragment.getActivity().getResources().getColor(R.color.accent));
        } else {
            button.setTextColor(fragment.getActivity().getResources().getColor(R.color.black_alpha_38));
        }
    }
}
