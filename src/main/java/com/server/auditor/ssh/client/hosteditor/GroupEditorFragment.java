/*
 * Edits or creates a group with the base host editor layout. It hides hostname, tags, backspace
 * and chaining, and uses an SSH presenter without variables. onCreate loads the group named by
 * "edit_group_model_id" and copies its title, parent and configs into the shared model before any
 * view exists, so the base onViewCreated sees them. saveHost validates, builds a new GroupDBModel,
 * reparents children when the group moves under its own descendant, and checks for duplicates. It
 * then saves through GroupSaveHandler, closes the screen and posts a GroupWrapper. An extra menu
 * item shows unsynced data when there is any.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.group.ui.GroupWrapper;
import com.server.auditor.ssh.client.hostform.SshHostEditor;
import com.server.auditor.ssh.client.hostform.SshHostEditorNoVariables;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.dialog.DuplicateDialogs;
import com.server.auditor.ssh.client.utils.hostsync.GroupSaveHandler;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheet;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

import java.util.List;

public abstract class GroupEditorFragment extends BaseHostEditorFragment {

    private EditTextValidator validator;
    /**
     * Null when a new group is being created.
     */
    private GroupDBModel editedGroup;
    protected GroupDBAdapter groupAdapter;

    private void initValidator() {
        validator = new EditTextValidator(aliasEditText);
    }

    /**
     * Both presenters are checked before the alias, so each can mark its own errors even when the
     * alias is empty; with && first, they would be skipped.
     */
    private boolean validateInput() {
        boolean isSshPropertiesValid = sshPresenter.isValid();
        boolean isTelnetPropertiesValid = telnetPresenter.isValid();
        return validator.validate(R.string.required_field, new NonEmptyValidator(this)) && isSshPropertiesValid && isTelnetPropertiesValid;
    }

    /**
     * Returns null for a null group or for a group with no parent id.
     */
    private GroupDBModel findParentGroup(GroupDBModel targetGroup) {
        if (targetGroup != null && targetGroup.getParentGroupId() != null) {
            GroupDBAdapter groupDBAdapter = AdapterRegistry.getInstance().getGroupDbAdapter();
            return groupDBAdapter.getItemByLocalId(targetGroup.getParentGroupId());
        }
        return null;
    }

    @Override
    public void setupListeners() {
        // Each alias keystroke rebuilds the options menu.
        aliasEditText.addTextChangedListener(new GroupMenuRefreshWatcher(this));
    }

    /**
     * Validation failure returns without leaving the screen. A duplicate stays on the screen until
     * the dialog's answer; otherwise the fragment is popped and a GroupWrapper is posted.
     */
    public void saveHost() {
        if (!validateInput()) {
            return;
        }

        GroupSaveHandler saveHandler = new GroupSaveHandler(
            getActivity(), null,
            AdapterRegistry.getInstance().getSyncServiceHelper()
        );

        SshProperties sshConfig = sshPresenter.getSshProperties();
        TelnetProperties telnetProperties = telnetPresenter.getTelnetProperties();

        GroupDBModel newGroup = new GroupDBModel(
            getAlias(),
            sshConfig,
            telnetProperties,
            getParentGroup()
        );

        // Editing keeps the stored id, so the save replaces the existing group rather than adding
        // one.
        if (hostEditModel.editedGroupId != -1) {
            newGroup.setIdInDatabase(hostEditModel.editedGroupId);
        }

        // Example: group A has child B, and the user picks B as A's new parent.
        // hasDescendantWithId finds B under A, so B first gets A's old parent id and is stored
        // through the API adapter, and then A's parent becomes B. Only direct children of A are
        // moved.
        if (getParentGroup() != null && getParentGroup().getIdInDatabase() != newGroup.getIdInDatabase()) {
            boolean isTriedToMoveIntoChild = hasDescendantWithId(newGroup, getParentGroup().getIdInDatabase());

            // Moving a group into its own descendant: lift its children to the group's old parent first
            if (isTriedToMoveIntoChild) {
                List<GroupDBModel> childGroups = groupAdapter.getItemsListByGroupId(newGroup.getIdInDatabase());
                for (GroupDBModel childGroup : childGroups) {
                    childGroup.setParentGroupId(editedGroup.getParentGroupId());
                    AdapterRegistry.getInstance().getGroupApiAdapter().putItem(childGroup);
                }
            }

            newGroup.setParentGroupId(getParentGroup().getIdInDatabase());
        }

        // A duplicate only asks for confirmation through a dialog, and saving, closing and the
        // post happen in GroupSaveClickListener.
        boolean isGroupExist = AdapterRegistry.getInstance().getGroupDbAdapter().checkOnRepeatInNotDeletedItems(newGroup);

        if (isGroupExist) {
            DuplicateDialogs.showRepeatDialog(
                getActivity(), new GroupSaveClickListener(
                    GroupEditorFragment.this,
                    saveHandler, newGroup
                )
            );
            return;
        } else {
            saveHandler.saveGroup(newGroup);
        }
        // Reached only when there is no duplicate.
        getActivity().getSupportFragmentManager().popBackStack();

        EventBusProvider.getBus().post(new GroupWrapper(newGroup));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAlias(hostEditModel.alias);
        parentGroupEditor.setParentGroup(hostEditModel.parentGroup);
        parentGroupEditor.setCurrentGroupId(editedGroup != null ? editedGroup.getIdInDatabase() : -1);

        backspaceEditor.setVisibility(View.GONE);
        sshPresenter.setChainingVisibility(View.GONE);
    }

    /**
     * From onCreate the views do not exist yet and parentGroupEditor is null, so only the model is
     * filled; a later call also updates the picker. A config id of null leaves that property
     * unset, and the base onViewCreated then creates an empty one.
     */
    protected void setEditedGroup(GroupDBModel editedGroup) {
        this.editedGroup = editedGroup;
        if (parentGroupEditor != null) {
            parentGroupEditor.setCurrentGroupId(editedGroup != null ? editedGroup.getIdInDatabase() : -1);
        }

        if (this.editedGroup != null) {
            hostEditModel.editedGroupId = this.editedGroup.getIdInDatabase();
            hostEditModel.alias = this.editedGroup.getTitle();
            hostEditModel.parentGroup = findParentGroup(editedGroup);

            if (this.editedGroup.getSshConfigId() != null) {
                hostEditModel.sshProperties = AdapterRegistry.getInstance().getSshConfigDbAdapter().getApplicationModel(
                    this.editedGroup.getSshConfigId()
                );
            }

            if (this.editedGroup.getTelnetConfigId() != null) {
                hostEditModel.telnetProperties = AdapterRegistry.getInstance().getTelnetConfigDbAdapter().getApplicationModel(
                    this.editedGroup.getTelnetConfigId()
                );
            }
        }
    }

    /**
     * super.onCreate first sets the parent group from "group_id"; for an existing group,
     * setEditedGroup then replaces it with that group's own parent. Without arguments the id -1 is
     * looked up.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupAdapter = AdapterRegistry.getInstance().getGroupDbAdapter();
        long groupId = getArguments() != null ? getArguments().getLong("edit_group_model_id") : -1;
        GroupDBModel editedGroup = groupAdapter.getItemByLocalId(groupId);
        setEditedGroup(editedGroup);
    }

    /**
     * The alias field's next focus is the SSH port, since the hostname row is hidden. The
     * validator is created here because aliasEditText is bound by now.
     */
    @Override
    protected void setupSpecificViews(View view) {
        ((TextView) view.findViewById(R.id.group_hint_text_view)).setHint(R.string.hint_parent_group_edittext);
        aliasEditText.setHint(R.string.hint_name);
        aliasEditText.setNextFocusForwardId(R.id.ssh_port_edit_text);
        view.findViewById(R.id.hostname_editor_layout).setVisibility(View.GONE);
        tagsEditor.setVisibility(View.GONE);
        initValidator();
    }

    /**
     * Checks the alias field, since the group editor hides the hostname row.
     */
    public boolean isHostnameEmpty() {
        return TextUtils.isEmpty(aliasEditText.getText());
    }

    @Override
    protected SshHostEditor createSshPresenter(View rootView) {
        return new SshHostEditorNoVariables(getActivity(), getFragmentManager(), hostEditModel.parentGroup, rootView);
    }

    /**
     * Depth-first search of the group tree below group. Example: with A above B above C, asking
     * for C under A finds B among A's children, recurses into B, finds C and returns true.
     */
    private boolean hasDescendantWithId(GroupDBModel group, long id) {
        boolean result = false;
        List<GroupDBModel> childGroups = groupAdapter.getItemsListByGroupId(group.getIdInDatabase());
        for (GroupDBModel childGroup : childGroups) {
            if (childGroup.getIdInDatabase() == id) {
                result = true;
                break;
            }

            if (hasDescendantWithId(childGroup, id)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The unsynced item is added only while there is unsynced data.
        if (AppSettings.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.unsynced_data) {
            return super.onOptionsItemSelected(item);
        }

        // The title template is filled with the literal word "group".
        String title = String.format(getString(R.string.unsynced_title), "group");
        UnsyncedBottomSheet unsyncedBottomSheet = new UnsyncedBottomSheet(getActivity(), title, item);
        unsyncedBottomSheet.show();

        // After the sheet opens, the item shows the attention icon at 50% alpha.
        item.setIcon(R.drawable.ic_unsynced_attention);
        item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
        return true;
    }

}
