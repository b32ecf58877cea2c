/*
 * Watches the username field's text and toggles the inherited-username hint. When the text becomes
 * empty and a group title is known, the group's inherited value is shown; any non-empty text hides
 * it. Only onTextChanged acts, and the other two callbacks do nothing.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class IdentityTextWatcher implements TextWatcher {

    final IdentityEditorLayout editor;

    IdentityTextWatcher(IdentityEditorLayout layout) {
        editor = layout;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
        if (charsequence != null) {
            if (charsequence.length() == 0) {
                // Needs both the username field and a non-empty group title; without them, an
                // emptied field leaves the hint as it was.
                if (editor.usernameEditText != null && !TextUtils.isEmpty(editor.groupTitle)) {
                    editor.showInheritedValue(
                            editor.inheritedUsernameLayout,
                            editor.inheritedUsernameTitle,
                            editor.groupTitle);
                }
            } else if (editor.usernameEditText != null) {
                editor.hideLayout(editor.inheritedUsernameLayout);
            }
        }
    }
}
