/*
 * Builds the import form: a parent-group editor and a tags editor bound to the shared hostModel,
 * plus views that a subclass adds in inflateExtraViews, all wrapped by the base scroll fragment.
 * onCreateView looks up and configures the editors. onViewCreated then pushes the model's current
 * group and tags into them, so the view must exist first.
 */
package com.server.auditor.ssh.client.iaas.base.chooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.layout.base.BaseScrollWithBgFragment;
import com.server.auditor.ssh.client.hosteditor.HostEditModel;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

public abstract class BaseImportFragment<T> extends BaseScrollWithBgFragment
        implements Countable {
    private ParentGroupEditorLayout parentGroupEditor;
    private TagsEditorLayout tagsEditor;
    protected String defaultGroupName = "Default group";
    protected String defaultTags = "Default tags";
    /**
     * Model shared with both editors; its parentGroup and tags seed them in onViewCreated.
     */
    protected HostEditModel hostModel = new HostEditModel();

    private void initEditors(View rootView) {
        parentGroupEditor = (ParentGroupEditorLayout) rootView.findViewById(
                R.id.parent_group_editor_layout);
        parentGroupEditor.setDependencies(
                getFragmentManager(),
                null,
                null);
        // A group with database id 0 is treated as having no id, so null is passed, the same as
        // when no group is set.
        parentGroupEditor.setCurrentGroupId(
                hostModel.parentGroup != null &&
                        hostModel.parentGroup.getIdInDatabase() != 0 ?
                        hostModel.parentGroup.getIdInDatabase() :
                        null);
        tagsEditor = (TagsEditorLayout) rootView.findViewById(R.id.tags_editor_layout);
        tagsEditor.setFragmentManager(getFragmentManager());
        tagsEditor.setHostEditModel(hostModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.cloud_import_fragment, container, false);
        initEditors(rootView);
        inflateExtraViews(inflater, rootView);
        return wrapContent(rootView);
    }

    /**
     * Looks up the progress view in the activity layout, not in this fragment's view, so the
     * hosting activity must provide R.id.progress.
     */
    protected void setProgressVisible(boolean visible) {
        View progressView = getActivity().findViewById(R.id.progress);
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the editors found in initEditors already exist here.
        parentGroupEditor.setHostEditModel(hostModel);
        parentGroupEditor.setParentGroup(hostModel.parentGroup);
        tagsEditor.replaceDisplayedTags(hostModel.tags);
    }

    protected abstract void inflateExtraViews(LayoutInflater inflater, View view);
}
