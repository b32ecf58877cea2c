/*
 * Edits or creates an SSH identity made of a title, a username, a password and an optional SSH
 * key, entered through an IdentityEditorLayout. setEditedIdentity, called before the view is
 * built, sets the identity shown and its local database id. An id above 0 means editing; anything
 * else means creating. On save the form becomes an IdentityDBModel and is checked for duplicates
 * among non-deleted identities. It is then sent through the API adapter with putItem for edits or
 * postItem for new ones, after which the fragment is popped and a full sync starts. The lock
 * toggle works together with LockToggleClickListener and onActivityResult to reveal the password.
 */
package com.server.auditor.ssh.client.identities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.hosteditor.BaseSaveEditorFragment;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.dialog.DuplicateDialogs;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheet;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public class IdentityEditFragment extends BaseSaveEditorFragment implements Countable {

    private EditText titleEditText;

    private IdentityEditorLayout identityEditor;

    /**
     * Package-visible so LockToggleClickListener can flip and restyle it.
     */
    ToggleButton lockToggle;

    MaterialEditText passwordEditText;

    /**
     * Starts as an empty Identity so a new form has values to show; setEditedIdentity replaces it.
     */
    private Identity identity = new Identity();

    /**
     * -1 marks a new identity; any value above 0 is the local id of the identity being edited.
     */
    private long identityId = -1L;

    private View.OnClickListener lockClickListener = new LockToggleClickListener(this);

    @Override
    public void setupTextWatchers() {
        // Each username change makes the activity rebuild its options menu through
        // UsernameTextWatcher.
        identityEditor
                .getUsernameEditText()
                .addTextChangedListener(new UsernameTextWatcher(this));
    }

    @Override
    protected void saveItem() {
        // Stops before building anything when a required field is missing.
        if (!identityEditor.validateRequiredFields()) return;

        IdentityDBModel item = buildModel();
        // When a duplicate exists, saving is left to the dialog's confirm button through
        // createSaveAnywayListener.
        boolean hasDuplicate = hasDuplicate(item, createSaveAnywayListener(item));
        if (!hasDuplicate) {
            saveModel(item);
        }
        // The holder is posted on every call that passes validation, before any duplicate dialog
        // is answered.
        IdentityHolder identityHolder = new IdentityHolder(item.convertToIdentity());
        EventBusProvider.getBus().post(identityHolder);
    }

    public IdentityDBModel buildModel() {
        IdentityDBModel newIdentity = new IdentityDBModel(
                identityEditor.getUsername(),
                identityEditor.getPassword(),
                getTitleText(),
                false);
        // The key's database id is copied only when the editor holds a key.
        if (identityEditor.getIdentity().getSshKey() != null) {
            newIdentity.setSshKeyId(identityEditor.getIdentity().getSshKey().getIdInDatabase());
        }

        // For an edit, the server id and update time come from the stored row, and the local id is
        // set, so the model carries the stored identity's ids.
        if (identityId > 0) {
            // Expects a stored row for identityId; the adapter's result is cast to IdentityDBModel
            // directly.
            IdentityDBModel oldIdentity = (IdentityDBModel) AdapterRegistry.getInstance().getIdentityDbAdapter().getItemByLocalId(identityId);
            newIdentity.setIdOnServer(oldIdentity.getIdOnServer());
            newIdentity.setUpdatedAtTime(oldIdentity.getUpdatedAtTime());
            newIdentity.setIdInDatabase(identityId);
        }

        // Building the model also hides the soft keyboard from the title field.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        newIdentity.setVisible(true);
        return newIdentity;
    }

    public String getTitleText() {
        return titleEditText.getText().toString();
    }

    public void setTitle(String title) {
        identity.setTitle(title);
        titleEditText.setText(title);
    }

    @Override
    public boolean isAliasEmpty() {
        // Returns true when the editor's non-empty check fails.
        return !identityEditor.validateNonEmpty();
    }

    private DialogInterface.OnClickListener createSaveAnywayListener(IdentityDBModel item) {
        return (dialogInterface, i) -> saveModel(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.create_identity, container, false);

        titleEditText = (EditText) v.findViewById(R.id.title_edit_text);
        identityEditor = (IdentityEditorLayout) v.findViewById(R.id.identity_editor_layout);
        identityEditor.setFragmentAndGroup(getFragmentManager(), null);
        identityEditor.setFieldsSaveEnabled(true);
        lockToggle = (ToggleButton) identityEditor.findViewById(R.id.pass_lock_button);
        lockToggle.setOnClickListener(lockClickListener);
        passwordEditText = (MaterialEditText) identityEditor.findViewById(R.id.password_edit_text);

        // identity starts non-null, so this is skipped only when setEditedIdentity was given null.
        if (identity != null) {
            setTitle(identity.getTitle());
            identityEditor.setIdentity(identity);
        }
        return wrapContent(v);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // This item exists only when onCreateOptionsMenu inflated unsynced_menu. Tapping it opens
        // a sheet and dims the icon to the save_item_alpha_50 value.
        if (itemId == R.id.unsynced_data) {
            String unsyncedInfo = String.format(getString(R.string.unsynced_title), "identity");
            UnsyncedBottomSheet unsyncedBottomSheet = new UnsyncedBottomSheet(getActivity(),
                    unsyncedInfo, item);
            unsyncedBottomSheet.show();
            item.setIcon(R.drawable.ic_unsynced_attention);
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getCount() {
        // Returns a title string resource, not a count: the edit text for a stored id and the
        // create text otherwise.
        if (identityId > 0) {
            return R.string.edit_ssh_identity;
        } else {
            return R.string.create_new_identity;
        }
    }

    public void setEditedIdentity(long id, Identity identity) {
        identityId = id;
        this.identity = identity;
    }

    private boolean hasDuplicate(IdentityDBModel item, DialogInterface.OnClickListener positiveButtonOnClickListener) {
        boolean hasDuplicate = AdapterRegistry.getInstance().getIdentityDbAdapter()
                .checkOnRepeatInNotDeletedItems(item);
        if (hasDuplicate) {
            DuplicateDialogs.showRepeatDialog(getActivity(), positiveButtonOnClickListener);
        }
        return hasDuplicate;
    }

    /**
     * Both branches hand the model to the API adapter, then pop this editor off the back stack and
     * start a full sync.
     */
    private void saveModel(IdentityDBModel item) {
        if (identityId > 0) {
            AdapterRegistry.getInstance().getIdentityApiAdapter().putItem(item);
        } else {
            AdapterRegistry.getInstance().getIdentityApiAdapter().postItem(item);
        }
        getFragmentManager().popBackStack();
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 100 is the request code LockToggleClickListener uses for the PIN or pattern check.
            // On success the password is revealed the same way as when no lock is set.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    lockToggle.setChecked(true);
                    // Theme id 0 uses the blue unlock drawable, and any other theme uses the green
                    // one.
                    if (AppSettings.getInstance().getThemeId() == 0) {
                        lockToggle.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                    } else {
                        lockToggle.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                    }
                    passwordEditText.setTransformationMethod(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The unsynced item is added only while AppSettings reports unsynced data; the menu is
        // tinted either way.
        if (AppSettings.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
        ThemeHelper.tintMenu(menu, false);
    }
}
