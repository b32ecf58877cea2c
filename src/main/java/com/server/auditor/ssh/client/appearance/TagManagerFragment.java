/*
 * Shows every tag not marked deleted as a multiple-choice list, and checks each one whose database
 * id matches an entry of the list passed to selectTags. Each tag's checked state is copied onto
 * its TagDBModel when the view is built and again on every tap. When the view is destroyed, the
 * listener receives those same tag objects, so it reads the user's choice from each tag's selected
 * flag.
 */
package com.server.auditor.ssh.client.appearance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored tags with a check for each; the host's tags are checked. Leaving the screen
 * hands every tag, marked selected or not, to the listener.
 */
public class TagManagerFragment extends Fragment {

    public interface TagSelectionListener {
        void onTagsChanged(List<TagDBModel> tagDBModelList);

        void onTagRemoved(TagDBModel tagDBModel);

        void onTagSelected(TagDBModel tagDBModel);
    }

    /**
     * Set only by selectTags; while it is null, taps and view destruction report nothing.
     */
    private TagSelectionListener listener;
    /**
     * The caller's list itself is kept, not a copy, and it is read only in onCreateView, so
     * selectTags must be called before the view is created for its tags to show as checked.
     */
    private List<TagDBModel> selectedTags = new ArrayList<>();
    private final List<TagDBModel> tags = new ArrayList<>();

    public void selectTags(TagSelectionListener listener, List<TagDBModel> selectedTags) {
        this.listener = listener;
        this.selectedTags = selectedTags;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tag_manager_fragment, container, false);
        ListView listView = view.findViewById(R.id.tags_list);
        // Cleared first so that a view created again re-reads the tags instead of appending
        // duplicates; list positions equal indexes into tags because titles is built in the same
        // order.
        tags.clear();
        tags.addAll(AdapterRegistry.getInstance().getTagDbAdapter().getItemListWhichNotDeleted());
        List<String> titles = new ArrayList<>();
        for (TagDBModel tag : tags) {
            titles.add(tag.getTitle());
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, titles));
        for (int i = 0; i < tags.size(); i++) {
            boolean selected = isSelected(tags.get(i));
            tags.get(i).setSelected(selected);
            listView.setItemChecked(i, selected);
        }
        listView.setOnItemClickListener((parent, item, position, id) -> {
            TagDBModel tag = tags.get(position);
            // Unchecking a tag only clears its flag; the listener learns of it through
            // onTagsChanged.
            tag.setSelected(listView.isItemChecked(position));
            if (tag.isSelected() && listener != null) {
                listener.onTagSelected(tag);
            }
        });
        return view;
    }

    private boolean isSelected(TagDBModel tag) {
        for (TagDBModel selected : selectedTags) {
            if (selected != null && selected.getIdInDatabase() == tag.getIdInDatabase()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            listener.onTagsChanged(tags);
        }
    }
}
