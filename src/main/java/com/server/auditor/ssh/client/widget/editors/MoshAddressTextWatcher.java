/*
 * Shows or hides an inherited Mosh command as the address field is cleared or filled in, by
 * calling back into the MoshEditorLayout it was built with.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.Editable;
import android.text.TextWatcher;

class MoshAddressTextWatcher implements TextWatcher {
  final MoshEditorLayout editor;

  MoshAddressTextWatcher(MoshEditorLayout editor) {
    this.editor = editor;
  }

  /**
   * Only a null sequence is ignored. An empty field shows the inherited command under mergeTitle,
   * but only when the command field exists and an inherited title is set. Any non-empty text hides
   * the inherited layout whenever the command field exists.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (s != null) {
      if (s.length() == 0) {
        if (this.editor.moshCommandEditText != null && this.editor.inheritedMoshTitle != null) {
          this.editor.showInheritedCommand(this.editor.mergeTitle);
        }
      } else {
        if (this.editor.moshCommandEditText != null)
          this.editor.hideInheritedLayout();
      }
    }
  }

  /**
   * Only onTextChanged does anything; this callback and afterTextChanged are left empty.
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
