/*
 * Handles picks from the suggestion list. A selected suggestion that carries a connection starts a
 * session with it directly. One without a connection, and any chosen suggestion, only copies its
 * text into the input field.
 */
package com.server.auditor.ssh.client.quickconnect;

import com.server.auditor.ssh.client.hostlist.SuggestionsFragment;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.Suggestion;

class SuggestionSelectionListener implements SuggestionsFragment.OnSuggestionListener {
    final QuickConnectFragment fragment;
    SuggestionSelectionListener(QuickConnectFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onSuggestionSelected(Suggestion suggestion) {
        if (suggestion.getConnection() == null) {
            fillInput(suggestion.getText());
            return;
        }
        fragment.startSession(suggestion.getConnection());
    }
    @Override
    public void onSuggestionChosen(Suggestion suggestion) {
        fillInput(suggestion.getText());
    }
    private void fillInput(CharSequence host) {
        // Setting the text runs the fragment's watchers, so the copied text is reparsed and can
        // enable the button; the cursor is then moved to the end.
        fragment.inputField.setText(host);
        fragment.inputField.setSelection(fragment.inputField.getText().length());
        fragment.inputField.requestFocus();
    }
}
