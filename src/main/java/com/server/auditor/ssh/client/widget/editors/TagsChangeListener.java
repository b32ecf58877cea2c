/*
 * Carries tag changes made in TagManagerFragment back into the tag list of the TagsEditorLayout's
 * hostEditModel. A bulk change replaces the whole list, a removal deletes one entry, and a
 * selection copies a renamed title onto matching entries. Each callback relies on hostEditModel
 * having been set on the editor beforehand.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.appearance.TagManagerFragment;

import java.util.ArrayList;
import java.util.List;

class TagsChangeListener implements TagManagerFragment.TagSelectionListener {
  final TagsEditorLayout editor;

  TagsChangeListener(TagsEditorLayout editor) {
    this.editor = editor;
  }

  @Override
  public void onTagsChanged(List<TagDBModel> tagDBModelList) {
    // Only entries flagged as selected are kept. An empty input list results in an empty tag list,
    // not null.
    List<TagDBModel> tags = new ArrayList<>();
    for (TagDBModel model : tagDBModelList) {
      if (model.isSelected()) {
        tags.add(model);
      }
    }
    editor.setTags(tags);
  }

  @Override
  public void onTagRemoved(TagDBModel tagDBModel) {
    // Removes the given object from the host's current list and leaves every other entry as it is.
    editor.hostEditModel.tags.remove(tagDBModel);
  }

  @Override
  public void onTagSelected(TagDBModel tagDBModel) {
    // Matching is by database id, not by object. Every entry with the same id takes the new title,
    // and no entry is ever added here.
    for (TagDBModel model : this.editor.hostEditModel.tags) {
      if (model.getIdInDatabase() == tagDBModel.getIdInDatabase()) {
        model.setTitle(tagDBModel.getTitle());
      }
    }
  }
}
