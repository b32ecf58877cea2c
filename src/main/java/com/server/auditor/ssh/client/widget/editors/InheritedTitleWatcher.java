/*
 * TextWatcher that keeps the inherited-from row of IdentityEditorLayout's password field in step
 * with its text: an empty field shows the row with the layout's groupTitle, and typed text hides
 * it. Only onTextChanged acts, and the layout also calls it directly to sync the row.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class InheritedTitleWatcher implements TextWatcher {
    final IdentityEditorLayout editorLayout;

    InheritedTitleWatcher(IdentityEditorLayout editorLayout) {
        this.editorLayout = editorLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) {
            return;
        }

        // An empty groupTitle leaves the row unchanged here.
        if (s.length() == 0) {
            if (editorLayout.passwordEditText != null &&
                    !TextUtils.isEmpty(editorLayout.groupTitle)) {

                editorLayout.showInheritedValue(editorLayout.inheritedPasswordLayout, editorLayout.inheritedPasswordTitle,
                        editorLayout.groupTitle);
            }
        } else if (editorLayout.passwordEditText != null) {
            editorLayout.hideLayout(editorLayout.inheritedPasswordLayout);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
