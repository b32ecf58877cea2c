/*
 * Input filter for the token view that turns a single typed comma into a completion and puts back
 * any deleted part of the prefix.
 */
package com.server.auditor.ssh.client.widget;

import android.text.InputFilter;
import android.text.Spanned;

class TokenCompletionFilter implements InputFilter {
    final TokenCompleteTextView tokenView;

    TokenCompletionFilter(TokenCompleteTextView tokenView) {
        this.tokenView = tokenView;
    }

    @Override
    public CharSequence filter(CharSequence source, final int start, int end, Spanned dest, int dstart, int dend) {
        //A typed comma completes the current token instead of being entered
        if (source.length() == 1) {
            char c = source.charAt(0);
            if (c == ',') {
                tokenView.performCompletion();
                return "";
            }
        }
        //Indicates chip deletion
        if (dstart < tokenView.prefix.length() && dend == tokenView.prefix.length()) {
            // Returning the removed slice as the replacement keeps the prefix intact; for example,
            // deleting the prefix's last character puts that character back.
            return tokenView.prefix.substring(dstart, dend);
        }

        // Null accepts every other edit unchanged.
        return null;
    }
}
