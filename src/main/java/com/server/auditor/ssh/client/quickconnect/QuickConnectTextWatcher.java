/*
 * Reparses the quick-connect input after every edit. Suggestion filtering is switched on at the
 * first edit, and suggestions are then filtered by the full text. The parse result is stored in
 * the fragment's parsedUri, and the given view is enabled only while that result is non-null.
 */
package com.server.auditor.ssh.client.quickconnect;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class QuickConnectTextWatcher implements TextWatcher {
    final QuickConnectFragment fragment;
    final View view;
    QuickConnectTextWatcher(QuickConnectFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }
    @Override
    public void afterTextChanged(Editable s) {
        if (!fragment.hasUserInput) {
            fragment.hasUserInput = true;
            fragment.suggestionFragment.setFilterEnabled(true);
        }
        fragment.suggestionFragment.filterSuggestions(s.toString());
        fragment.parsedUri = fragment.parseInput(s.toString());
        // With a null view, parsing and filtering still happen, but nothing is enabled or
        // disabled.
        if (view != null) {
            view.setEnabled(fragment.parsedUri != null);
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
