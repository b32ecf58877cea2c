/*
 * A LinearLayout that edits a host's tags as chips and opens TagManagerFragment when any part of
 * it is tapped. It also turns chips typed by the user into stored tags. Callers must call
 * setHostEditModel and setFragmentManager before the chooser opens. Changes made in the chooser
 * come back through TagsChangeListener into hostEditModel.tags, and the static
 * getTagsForConnection loads a connection's tags from the database.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.appearance.TagManagerFragment;
import com.server.auditor.ssh.client.hosteditor.HostEditModel;
import com.server.auditor.ssh.client.widget.TagChipsCompletionView;
import com.server.auditor.ssh.client.widget.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsEditorLayout extends LinearLayout
{
    private LinearLayout container;
    private ImageButton chooserButton;
    private TagChipsCompletionView tagsChipsView;
    private TagDBAdapter tagDbAdapter;
    private Context context;
    private ArrayAdapter<TagDBModel> suggestionAdapter;

    HostEditModel hostEditModel;
    private FragmentManager fragmentManager;

    /**
     * Returns the tags shown as chips. Any typed chip without a database id is resolved to a
     * stored tag first, which can write new tags through the API adapter.
     */
    public List<TagDBModel> getTagsList()
    {
        // Completing first turns text that is still being typed into a chip, so it is counted too.
        tagsChipsView.performCompletion();
        List<Object> tempList = tagsChipsView.getObjects();
        List<TagDBModel> resultList = new ArrayList<>();
        if (tempList != null)
        {
            for (TagDBModel model : (List<TagDBModel>) (List<?>) tempList)
            {
                // Chips with this title are left out of the result.
                if (!model.getTitle().equals("default_empty_tag"))
                {
                    // Tags not stored yet are matched by title or created
                    if (model.getIdInDatabase() <= 0)
                    {
                        model.setSelected(true);
                        // Looks up an unsaved chip by its label first, so typing an existing tag's
                        // name reuses that tag instead of creating a copy.
                        TagDBModel existingModel = AdapterRegistry.getInstance().getTagDbAdapter().getDBItemByLabel(model.getTitle());
                        if (existingModel == null)
                        {
                            // A new tag is posted through the API adapter. The returned local id
                            // is then used to load the stored row, so the result holds the
                            // database id and not the typed object.
                            long new_tag_id = AdapterRegistry.getInstance().
                                    getTagApiAdapter().
                                    postItem(model);
                            model = AdapterRegistry.getInstance().
                                    getTagDbAdapter().
                                    getItemByLocalId(new_tag_id);
                        }
                        else
                        {
                            model = existingModel;
                        }
                    }
                    resultList.add(model);
                }

            }
        }
        return resultList;
    }

    public void setHostEditModel(HostEditModel hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    /**
     * Replaces the host's tag list with the given list. This needs setHostEditModel to have been
     * called first.
     */
    public void setTags(List<TagDBModel> tagDBModelList)
    {
        hostEditModel.tags = tagDBModelList;
    }

    private void initViews()
    {
        // Because the layout is inflated into this view as its root, the returned container is
        // this layout itself.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tags_editor_item_layout, this);
        chooserButton = (ImageButton) container.findViewById(R.id.tag_chooser_image_button);
        tagsChipsView = (TagChipsCompletionView) container.findViewById(R.id.tags_chips_multi_auto_complete);
        tagDbAdapter = AdapterRegistry.getInstance().getTagDbAdapter();
        List<TagDBModel> allExistingTags = new ArrayList<>();
        // The suggestion adapter starts with an empty list, so the chip view offers no suggestions
        // until something fills it.
        suggestionAdapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_dropdown_item_1line,
                allExistingTags);
        tagsChipsView.setAdapter(suggestionAdapter);

        // The layout, the button and the chip view all share one listener, so a tap on any of them
        // opens the chooser.
        OnClickListener chooserListener = new TagClickListener();
        container.setOnClickListener(chooserListener);
        chooserButton.setOnClickListener(chooserListener);
        tagsChipsView.setOnClickListener(chooserListener);
        // Duplicate chips are not allowed, and tapping a chip deletes it.
        tagsChipsView.allowDuplicates(false);
        tagsChipsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);

        // Text color comes from the theme attribute clickableLayoutTitleColor, with 0 as the
        // fallback when the attribute is not set.
        TypedArray a = tagsChipsView.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutTitleColor});
        tagsChipsView.setTextColor(a.getInt(0,0));
    }

    /**
     * Passes the current chips to the chooser as its selection. Because this goes through
     * getTagsList, opening the chooser can store typed tags.
     */
    private void openTagChooser()
    {
        List<TagDBModel> selectedTagList = getTagsList();
        TagManagerFragment tagManager = new TagManagerFragment();
        tagManager.selectTags(new TagsChangeListener(this), selectedTagList);
        // The editor is swapped for the chooser in content_frame and the change is added to the
        // back stack. A back press or popBackStack then brings the editor back.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, tagManager);
        fragmentTransaction.addToBackStack((String)null);
        fragmentTransaction.commit();
    }

    public TagsEditorLayout(Context context) {
        super(context);
        // The context is stored before initViews, which inflates the layout with it. The same
        // order is kept in every constructor.
        this.context = context;
        initViews();
    }

    public TagsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TagsEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private class TagClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v) {
            openTagChooser();
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Removes every chip and then adds the given tags. A null list only clears the chips.
     */
    public void replaceDisplayedTags(List<TagDBModel> tagDBModelList)
    {
        // Removal runs over a snapshot of the chips, so removing does not change the list being
        // looped over.
        List<Object> tagDBModelListCopy = new ArrayList<>();
        tagDBModelListCopy.addAll(tagsChipsView.getObjects());
        for (Object model : tagDBModelListCopy)
        {
            tagsChipsView.removeObject(model);
        }

        if (tagDBModelList != null)
        {
            for (TagDBModel model : tagDBModelList)
            {
                try
                {
                    // A tag that the chip view rejects with an exception is skipped without
                    // notice, and the rest are still added.
                    tagsChipsView.addObject(model);
                } catch (Exception err) { }
            }
        }
    }

    /**
     * Loads the tags linked to a connection and returns them sorted by the natural ordering of
     * TagDBModel.
     */
    public static List<TagDBModel> getTagsForConnection(Connection connection)
    {
        // For a connection with id 5 the filter reads "host_id=5 AND status!=2", so relations with
        // status 2 are excluded.
        List<TagHostDBModel> connectionTagRelations = AdapterRegistry.
                getInstance().
                getTagHostDbAdapter().
                getItemList(
                        String.format("%s=%s AND %s!=%s", "host_id", Long.valueOf(connection.getId()), "status", Integer.valueOf(2))
                );
        List<TagDBModel> connectionTags = new ArrayList<>();
        for (TagHostDBModel model : connectionTagRelations)
        {
            // Each relation's tag is loaded by its local tag id, one lookup per relation.
            connectionTags.add(AdapterRegistry.
                    getInstance().
                    getTagDbAdapter().
                    getItemByLocalId(model.getTagId())
            );
        }
        Collections.sort(connectionTags);
        return connectionTags;
    }
}
