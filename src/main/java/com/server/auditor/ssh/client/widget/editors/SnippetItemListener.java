/*
 * Handles a snippet chosen in an IdentityPickerFragment by setting it as the snippet editor's
 * startup snippet and then closing the picker.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.appearance.IdentityPickerFragment;

class SnippetItemListener implements IdentityPickerFragment.PickListener<SnippetItem> {
  final SnippetEditorLayout layout;

  SnippetItemListener(SnippetEditorLayout layout) {
    this.layout = layout;
  }

  /**
   * The snippet is applied before the back stack is popped, so the editor already holds the new
   * value when it comes back into view. The layout's fragmentManager must be set, because it is
   * used to pop the picker.
   */
  @Override
  public void onItemPicked(SnippetItem item) {
    layout.setStartupSnippet(item, false, true, "");
    layout.fragmentManager.popBackStack();
  }
}
