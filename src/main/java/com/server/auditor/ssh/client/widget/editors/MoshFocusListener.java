/*
 * Tracks focus on the Mosh command field by setting the editor's hasMergeConfig flag and, when
 * focus leaves, storing the field's current text as originalCommand, which MoshModifiedTextWatcher
 * later compares against.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

class MoshFocusListener implements View.OnFocusChangeListener {
  final MoshEditorLayout editor;

  MoshFocusListener(MoshEditorLayout editor) {
    this.editor = editor;
  }

  @Override
  public void onFocusChange(final View v, final boolean hasFocus) {
    // Gaining focus turns on change tracking in MoshModifiedTextWatcher.
    if (hasFocus) {
      this.editor.hasMergeConfig = true;
    } else {
      // Losing focus turns tracking off and takes a snapshot, so the next focused edit is compared
      // with the text as it stood when focus last left. This needs moshCommandEditText to be
      // non-null.
      this.editor.hasMergeConfig = false;
      this.editor.originalCommand = this.editor.moshCommandEditText.getText().toString();
    }
  }
}
