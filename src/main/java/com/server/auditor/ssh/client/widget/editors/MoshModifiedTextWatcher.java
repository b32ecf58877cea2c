/*
 * Sets the editor's shouldSave flag by comparing the command text with the originalCommand
 * snapshot stored by MoshFocusListener. It does this only while hasMergeConfig is on, so edits
 * made while the field is unfocused leave the flag as it was.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.Editable;
import android.text.TextWatcher;

class MoshModifiedTextWatcher implements TextWatcher {
  final MoshEditorLayout editor;

  MoshModifiedTextWatcher(MoshEditorLayout editor) {
    this.editor = editor;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // With hasMergeConfig off, shouldSave keeps its last value.
    if (editor.hasMergeConfig) {
      // Typing back the exact snapshot clears the flag, for example "mosh-server" to
      // "mosh-serverx" and back again. A null originalCommand never equals the text, so shouldSave
      // becomes true.
      if (s.toString().equals(editor.originalCommand)) {
        this.editor.shouldSave = false;
      } else {
        this.editor.shouldSave = true;
      }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
