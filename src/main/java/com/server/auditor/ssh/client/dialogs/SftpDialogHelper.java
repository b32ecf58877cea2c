/*
 * Builds and shows the SFTP browser's dialogs: choosing which connection an SCP copy runs on,
 * browser preferences, transfer and removal errors, rename, new-folder, delete and other file
 * actions, Unix permission editing, and S3 storage-class changes. Dialogs are built with
 * AlertDialog.Builder and filled from the arguments, an inflated layout or AppPreferences. Their
 * clicks are largely handed to listener classes that receive this helper along with the views they
 * need. The helper carries state between calls: showScpDialog writes connection and uri2, which
 * getConnection and getUri2 read back. bindPermissions stores the nine permission checkboxes and
 * the octal label, which getPermissionBits and PermissionCheckListener read later.
 */
package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.sftpbrowser.SftpConnector;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import app.torsano.sftp.FileModel;

import java.net.URI;

/**
 * One instance can serve several dialogs in turn, and its fields keep what the last SCP or
 * permissions dialog left behind, so readers of those fields should use the instance that showed
 * the dialog.
 */
public class SftpDialogHelper {
    /**
     * SSH connection picked for an SCP copy by showScpDialog; null until one of its branches
     * assigns it.
     */
    Connection connection;

    /**
     * Bound by bindPermissions from the permissions layout; getPermissionBits dereferences all
     * nine, so it can only run after that binding.
     */
    private CheckBox ownerRead, groupRead, allRead, ownerWrite, groupWrite, allWrite, ownerExecute, groupExecute, allExecute;
    /**
     * Label showing the current permission bits in octal, rewritten on every checkbox change.
     */
    private TextView octalText;
    /**
     * URI of the side chosen automatically in showScpDialog; stays null when that method cannot
     * pick one, leaving the choice to the radio buttons.
     */
    URI uri2;
    /**
     * Preferences key holding the selected index into the max_scp_size string array, not the size
     * itself.
     */
    String maxSizeKey = "Max_size_limit_scp";

    /**
     * Only picks the error message text in showTransferErrorDialog: remove gets the removal text,
     * every other value gets the transfer text.
     */
    public enum TransferOperation {
        remove,
        transfer;
    }

    /**
     * Sums the standard Unix mode bits for the checked boxes: 256/128/64 for owner
     * read/write/execute, 32/16/8 for group, 4/2/1 for others. Example: owner read and write plus
     * group read and others read gives 256+128+32+4 = 420, which toOctal shows as 644.
     */
    final int getPermissionBits() {
        int bits = 0;
        if (ownerRead.isChecked())
            bits += 256;
        if (groupRead.isChecked())
            bits += 32;
        if (allRead.isChecked())
            bits += 4;
        if (ownerWrite.isChecked())
            bits += 128;
        if (groupWrite.isChecked())
            bits += 16;
        if (allWrite.isChecked())
            bits += 2;
        if (ownerExecute.isChecked())
            bits += 64;
        if (groupExecute.isChecked())
            bits += 8;
        if (allExecute.isChecked())
            bits += 1;

        return bits;
    }

    /**
     * Asks which connection should run an SCP copy between the two panes. It first tries to decide
     * without the user: from the terminal activity's SFTP URI, from both panes sharing one URI, or
     * from a pane that owns a terminal session. On success it records connection and uri2 and
     * hides the radio row; otherwise both authorities stay on the radio buttons.
     */
    public void showScpDialog(SftpFragment2 context, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener, SftpFragment2 secondFragment) {
        String message = context.getString(R.string.sftp_scp_dialog_message);
        View customView = View.inflate(context.getActivity(), R.layout.sftp_dialog_scp, null);
        ((TextView) customView.findViewById(R.id.textViewMessage)).setText(message);
        RadioButton radioButtonUri1 = customView.findViewById(R.id.radioFirstUri);
        RadioButton radioButtonUri2 = customView.findViewById(R.id.radioSecondUri);
        // Both panes need an SSH connection; when either is null no automatic choice is made and
        // the radio texts stay as inflated.
        boolean isConnectionsAvailable = context.getSftpConnection().getSshConnection() != null && secondFragment.getSftpConnection().getSshConnection() != null;

        // hostUri is the default; a different URI from the terminal activity is taken as a target
        // that is already known.
        URI tmpSftpURI = SftpConnector.hostUri;
        if (isConnectionsAvailable) {
            radioButtonUri1.setText(context.getSftpConnection().getSshConnection().getUri().getAuthority());
            radioButtonUri2.setText(secondFragment.getSftpConnection().getSshConnection().getUri().getAuthority());

            if (context.getActivity() instanceof TerminalActivity) {
                tmpSftpURI = ((TerminalActivity) context.getActivity()).getSftpUri();
            }
            // Once the target connection is known, the URI choice is hidden
            if (!tmpSftpURI.equals(SftpConnector.hostUri)) {
                // A known URI that matches neither pane leaves connection and uri2 unchanged here,
                // and the fallbacks below still apply.
                if (tmpSftpURI.equals(context.getSftpConnection().getSshConnection().getUri())) {
                    // Hiding the radio button's grandparent removes the whole choice row, as every
                    // automatic branch below also does.
                    connection = context.getSftpConnection().getSshConnection();
                    uri2 = tmpSftpURI;
                    ((View) radioButtonUri1.getParent().getParent()).setVisibility(View.GONE);
                } else if (tmpSftpURI.equals(secondFragment.getSftpConnection().getSshConnection().getUri())) {
                    connection = secondFragment.getSftpConnection().getSshConnection();
                    uri2 = tmpSftpURI;
                    ((View) radioButtonUri1.getParent().getParent()).setVisibility(View.GONE);
                }
            }

            // When both panes show the same URI there is nothing to choose, so the first pane's
            // connection is used.
            if (context.getSftpConnection().getSshConnection().getUri().equals(secondFragment.getSftpConnection().getSshConnection().getUri())) {
                connection = context.getSftpConnection().getSshConnection();
                uri2 = context.getSftpConnection().getSshConnection().getUri();
                ((View) radioButtonUri1.getParent().getParent()).setVisibility(View.GONE);
            }

            // Otherwise prefer the side that has a terminal session
            if (uri2 == null) {
                // The first pane is checked first, so when both have a terminal session the first
                // one wins. Fields are not reset on entry, so this null test also sees a uri2 left
                // by an earlier call on the same instance.
                if (context.getSftpConnection().getTerminalSession() != null) {
                    connection = context.getSftpConnection().getSshConnection();
                    uri2 = context.getSftpConnection().getSshConnection().getUri();
                    ((View) radioButtonUri1.getParent().getParent()).setVisibility(View.GONE);
                } else if (secondFragment.getSftpConnection().getTerminalSession() != null) {
                    connection = secondFragment.getSftpConnection().getSshConnection();
                    uri2 = secondFragment.getSftpConnection().getSshConnection().getUri();
                    ((View) radioButtonUri1.getParent().getParent()).setVisibility(View.GONE);
                }
            }
        }

        // One listener instance handles both the positive and negative buttons, built from the
        // availability flag, the first radio button and both panes; back-press cancel goes to
        // cancelListener instead.
        ConnectionChoiceListener choiceListener = new ConnectionChoiceListener(this,
                isConnectionsAvailable,
                listener,
                radioButtonUri1,
                context,
                secondFragment);
        new AlertDialog.Builder(context.getActivity())
                .setTitle(R.string.sftp_scp_dialog_title)
                .setView(customView)
                .setPositiveButton(R.string.sftp_scp_positive_button_text, choiceListener)
                .setNegativeButton(R.string.sftp_scp_negative_button_text, choiceListener)
                .setOnCancelListener(cancelListener)
                .show();
    }

    /**
     * Shows the hidden-files and extra-info switches and the SCP size limit; saving happens in the
     * listeners, not here. A null context returns without showing anything.
     */
    public void showSettingsDialog(Context context, final DialogInterface.OnClickListener listener) {
        if (context == null)
            return;
        final AppPreferences preferences = AppSettings.getInstance().getPreferences();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(R.string.preferences);
        alertDialogBuilder.setCancelable(true);
        LayoutInflater alertDialogInflater = LayoutInflater.from(context);
        View dialogView = alertDialogInflater.inflate(R.layout.sftp_settings, null);
        alertDialogBuilder.setView(dialogView);

        final CheckBox checkBoxHiddenFiles = (CheckBox) dialogView.findViewById(R.id.checkBox_hide_files);
        final CheckBox showMoreInfoForFiles = (CheckBox) dialogView.findViewById(R.id.checkBox_hide_info);
        // Both switches default to true when no value has been stored.
        checkBoxHiddenFiles.setChecked(preferences.getBoolean("show_hidden_settings", true));
        showMoreInfoForFiles.setChecked(preferences.getBoolean("more_info_for_files", true));

        final String[] values = context.getResources().getStringArray(R.array.max_scp_size);
        TextView maxSizeLimit = (TextView) dialogView.findViewById(R.id.textViewMaxSize);
        SeekBar sizeLimit = (SeekBar) dialogView.findViewById(R.id.seekBarMaxSize);
        // The range 0..length-1 matches array indices, so progress can index values directly.
        // Example: five entries give max 4 and a default index of 5/2 = 2.
        sizeLimit.setMax(values.length - 1);
        // The listener is attached before setProgress, so restoring a stored index other than 0
        // fires it once, since SeekBar calls onProgressChanged on programmatic changes too.
        sizeLimit.setOnSeekBarChangeListener(new SeekBarPreferenceListener(this, preferences, maxSizeLimit, values));
        sizeLimit.setProgress(preferences.getInt(maxSizeKey, values.length / 2));
        // Set directly because setProgress does not call the listener when the value equals the
        // starting progress of 0. A stored index at or above values.length would throw here.
        maxSizeLimit.setText(values[preferences.getInt(maxSizeKey, values.length / 2)]);

        // OK hands both checkboxes and the caller's listener to HiddenSettingsClickListener;
        // Cancel passes null, so it only closes the dialog.
        alertDialogBuilder.setPositiveButton(R.string.ok, new HiddenSettingsClickListener(this, preferences, checkBoxHiddenFiles, showMoreInfoForFiles, listener));
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows an error for one file offering Skip, Skip all, Retry and Cancel; a null context is
     * logged and nothing is shown.
     */
    public void showTransferErrorDialog(Context context, View.OnClickListener listener, String fileName, String filePath, TransferOperation operation) {
        if (context == null) {
            timber.log.Timber.e("showTransferErrorAlertDialog, context == null");
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Not cancellable, so back press and outside taps don't close it; the user has to pick one
        // of the four buttons.
        alertDialogBuilder.setTitle(R.string.sftp_error_dialog_title)
                .setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContent = inflater.inflate(R.layout.sftp_dialog_error_transfer, null);
        Button btnSkip = dialogContent.findViewById(R.id.btnSkip);
        Button btnSkipAll = dialogContent.findViewById(R.id.btnSkipAll);
        Button btnCancel = dialogContent.findViewById(R.id.btnCancel);
        Button btnRetry = dialogContent.findViewById(R.id.btnRetry);
        alertDialogBuilder.setView(dialogContent);

        String message;
        if (operation == TransferOperation.remove) {
            message = context.getString(R.string.sftp_error_message_remove_file, fileName, filePath);
        } else {
            message = context.getString(R.string.sftp_error_message_transfer_file, fileName, filePath);
        }
        alertDialogBuilder.setMessage(message);
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        // The buttons live in the custom layout, not the dialog's own button bar, so AlertDialog
        // does not dismiss on them by itself. One DismissOnClickListener, given the dialog and the
        // caller's listener, is shared by all four, so the clicked View is what tells them apart.
        DismissOnClickListener dismissOnClickListener = new DismissOnClickListener(this, alertDialog, listener);
        btnSkip.setOnClickListener(dismissOnClickListener);
        btnSkipAll.setOnClickListener(dismissOnClickListener);
        btnRetry.setOnClickListener(dismissOnClickListener);
        btnCancel.setOnClickListener(dismissOnClickListener);
    }

    /**
     * Null until showScpDialog picks a side on its own.
     */
    public URI getUri2() {
        return uri2;
    }

    /**
     * Returns the dialog unshown, so the caller shows it. Both buttons have null listeners, so
     * either one only closes the dialog unless the caller rewires it.
     */
    public AlertDialog createNewFolderDialog(Context context, View customInputView) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(R.string.sftp_new_folder_dialog_tile);
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.setView(customInputView);

        return alertDialogBuilder.create();
    }

    /**
     * Chooses one of seven variants by the string resource id in res and throws
     * IllegalArgumentException for any other id. The dialog is shown before it is returned. input
     * is used by the rename, new-folder and editor-choice variants and must be non-null for them.
     */
    public Dialog createActionDialog(final SftpFragment2 context, int res, final DialogInterface.OnClickListener listener, final EditText input, View customInputView) {
        AlertDialog dialog = null;
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context.getActivity());
        switch (res) {
            case R.string.sftp_rename_dialog_title:
                alertDialogBuilder.setTitle(R.string.sftp_rename_dialog_title);
                alertDialogBuilder.setView(customInputView);
                alertDialogBuilder.setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, null);

                // Created early, unlike most variants, because the editor-action listener below
                // needs the dialog instance; the null check after the switch then skips a second
                // create.
                dialog = alertDialogBuilder.create();
                // Single-line text with a Done action, so the keyboard's Done key goes to
                // EditorActionSubmitListener, which is given the same listener as OK and the
                // dialog.
                input.setSingleLine();
                input.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
                input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setOnEditorActionListener(new EditorActionSubmitListener(this, listener, dialog));
                input.setHint(R.string.hint_name);
                break;
            case R.string.sftp_new_folder_dialog_tile:
                alertDialogBuilder.setTitle(R.string.sftp_new_folder_dialog_tile);
                alertDialogBuilder.setView(customInputView);
                alertDialogBuilder.setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, null);

                dialog = alertDialogBuilder.create();
                input.setSingleLine();
                input.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
                input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // Same setup as rename, but the Done key goes to EditorActionConfirmListener and
                // the hint asks for a folder name.
                input.setOnEditorActionListener(new EditorActionConfirmListener(this, listener, dialog));
                input.setHint(R.string.folder_name_hint);
                break;
            case R.string.sftp_delete_dialog_message:
                // Confirmation only: OK goes to listener, Cancel just closes.
                alertDialogBuilder.setIcon(R.drawable.ic_warning_grey600_36dp);
                alertDialogBuilder.setTitle(R.string.default_dialog_alert_title)
                        .setMessage(R.string.sftp_delete_dialog_message);
                alertDialogBuilder.setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, null);
                break;
            case R.string.sftp_local_temp_file_action:
                // No buttons and not cancellable, so this dialog only closes through something in
                // customInputView or through the caller.
                alertDialogBuilder.setTitle(R.string.default_dialog_alert_title)
                        .setMessage(R.string.sftp_local_temp_file_action)
                        .setView(customInputView)
                        .setCancelable(false);
                break;
            case R.string.sftp_remote_file_action_title:
                alertDialogBuilder.setTitle(R.string.sftp_remote_file_action_title);
                alertDialogBuilder.setMessage(R.string.sftp_remote_file_action_message);
                alertDialogBuilder.setPositiveButton(R.string.sftp_positive_button_text, listener);
                // S3 panes and local hosts get a plain Cancel. Other SSH hosts move Cancel to the
                // neutral slot and use the negative slot for editing in the terminal, so listener
                // receives both positive and negative clicks and has to tell them apart by the
                // which argument.
                if (context.getSftpConnection().isS3Manager()) {
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                } else if (context.getSftpConnection().getSshConnection().getHostType() != HostType.local) {
                    alertDialogBuilder.setNeutralButton(R.string.cancel, null);
                    alertDialogBuilder.setNegativeButton(R.string.edit_in_terminal, listener);
                } else {
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                }
                break;

            case R.string.sftp_remote_file_select_editor_title:
                alertDialogBuilder.setTitle(R.string.sftp_remote_file_select_editor_title);
                alertDialogBuilder.setView(customInputView);
                RadioButton chooseCustomRadioButton = (RadioButton) customInputView.findViewById(R.id.button_custom_editor);
                // Toggling the custom-editor option reaches VisibilityToggleListener, which is
                // built with input.
                chooseCustomRadioButton.setOnCheckedChangeListener(new VisibilityToggleListener(this, input));
                alertDialogBuilder.setMessage(R.string.sftp_remote_file_select_editor_message);
                alertDialogBuilder.setPositiveButton(R.string.sftp_remote_file_select_editor_positive_button_text, listener)
                        .setNegativeButton(R.string.cancel, null);
                break;
            case R.string.script:
                alertDialogBuilder.setTitle(R.string.script);
                alertDialogBuilder.setView(customInputView);
                alertDialogBuilder.setPositiveButton(R.string.put, listener).
                        setNegativeButton(R.string.cancel, listener);
                break;
            default:
                throw new IllegalArgumentException("'int res' param has no diclaration");
        }
        // Variants that did not create their dialog above create it here. This is the dialog that
        // is shown and returned.
        if (dialog == null) {
            dialog = alertDialogBuilder.create();
        }
        dialog.show();
        // getButton returns the buttons only once the dialog is shown, so this has to follow show.
        // Replacing the positive button's click listener also stops AlertDialog's automatic
        // dismiss; RadioEmptyCheckClickListener receives the dialog and the original listener
        // instead.
        if (res == R.string.sftp_remote_file_select_editor_title) {
            RadioButton chooseCustomRadioButton = customInputView.findViewById(R.id.button_custom_editor);
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setOnClickListener(new RadioEmptyCheckClickListener(this, chooseCustomRadioButton, input, listener, dialog));
        }
        return dialog;
    }


    /**
     * Fills the permissions table from file and stores the checkboxes and octal label in fields
     * for later reads. Boxes are checked before listeners are attached, so the initial setChecked
     * calls trigger no recomputation; the label is set once at the end from the masked mode.
     */
    private void bindPermissions(final SftpFragment2 context, View inflate, FileModel file) {

        TextView ownerRWX = (TextView) inflate.findViewById(R.id.owner_text);
        TextView owner_groupRWX = (TextView) inflate.findViewById(R.id.owner_group_text);
        octalText = (TextView) inflate.findViewById(R.id.octal_text);
        TableLayout ownership = (TableLayout) inflate.findViewById(R.id.ownership_layout);


        // The ownership rows are shown only when part 1 splits into exactly three space-separated
        // fields, taking the second and third; any other count hides the table. Repeated spaces
        // yield empty fields and change the count.
        String[] ownerFields = file.getPart(1).split(" ");
        if (ownerFields.length != 3)
            ownership.setVisibility(View.GONE);
        else {
            ownerRWX.setText(ownerFields[1]);
            owner_groupRWX.setText(ownerFields[2]);
        }


        ownerRead = (CheckBox) inflate.findViewById(R.id.CheckBoxReadO);
        groupRead = (CheckBox) inflate.findViewById(R.id.CheckBoxReadR);
        allRead = (CheckBox) inflate.findViewById(R.id.CheckBoxReadA);
        ownerWrite = (CheckBox) inflate.findViewById(R.id.checkBoxWriteO);
        groupWrite = (CheckBox) inflate.findViewById(R.id.checkBoxWriteR);
        allWrite = (CheckBox) inflate.findViewById(R.id.checkBoxWriteA);
        ownerExecute = (CheckBox) inflate.findViewById(R.id.CheckBoxExeO);
        groupExecute = (CheckBox) inflate.findViewById(R.id.CheckBoxExeR);
        allExecute = (CheckBox) inflate.findViewById(R.id.CheckBoxExeA);

        // For a connection id of 0 only the owner boxes stay enabled; the group and others boxes
        // still show their state.
        if (context.getSftpConnection().getId() == 0) {
            groupRead.setEnabled(false);
            allRead.setEnabled(false);
            groupWrite.setEnabled(false);
            allWrite.setEnabled(false);
            groupExecute.setEnabled(false);
            allExecute.setEnabled(false);

        }

        // Masks are the standard mode bits in hex: 0x100 is octal 0400 (owner read), 0x80 is 0200,
        // 0x40 is 0100, 0x20 is 040, 0x10 is 020 and 8 is 010. Example: mode 0644 checks owner
        // read and write, group read and others read.
        int permissions = file.getMode();
        ownerRead.setChecked((permissions & 0x100) != 0);
        ownerWrite.setChecked((permissions & 0x80) != 0);
        groupRead.setChecked((permissions & 0x20) != 0);
        groupWrite.setChecked((permissions & 0x10) != 0);

        allRead.setChecked((permissions & 4) != 0);
        allWrite.setChecked((permissions & 2) != 0);
        allExecute.setChecked((permissions & 1) != 0);

        ownerExecute.setChecked((permissions & 0x40) != 0);
        groupExecute.setChecked((permissions & 8) != 0);

        PermissionCheckListener checkListener = new PermissionCheckListener();
        ownerRead.setOnCheckedChangeListener(checkListener);
        ownerWrite.setOnCheckedChangeListener(checkListener);
        groupRead.setOnCheckedChangeListener(checkListener);
        groupWrite.setOnCheckedChangeListener(checkListener);
        allRead.setOnCheckedChangeListener(checkListener);
        allWrite.setOnCheckedChangeListener(checkListener);
        allExecute.setOnCheckedChangeListener(checkListener);
        ownerExecute.setOnCheckedChangeListener(checkListener);
        groupExecute.setOnCheckedChangeListener(checkListener);

        // Keep only the rwx bits for owner, group and others
        permissions &= 0777;
        // Example: a mode of 0100644 masks to 0644 and is shown as 644. Bits above the nine are
        // dropped here, and getPermissionBits later rebuilds only those nine from the boxes.
        octalText.setText(toOctal(permissions));
    }

    /**
     * No leading zero or padding: 0644 becomes 644, 7 stays 7 and 0 becomes 0.
     */
    private String toOctal(int value) {
        return Integer.toOctalString(value);
    }

    /**
     * Edits one file's name and permissions in one dialog. Save hands the fragment, record and
     * name field to RenameFileClickListener; bindPermissions runs before show, so the permission
     * fields are bound by the time Save can be pressed.
     */
    public void showPermissionsDialog(final SftpFragment2 sftpFragment, final FileModel fileRecord) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(sftpFragment.getActivity());

        alert.setTitle(R.string.permissions_title);

        LayoutInflater inflater = (LayoutInflater) sftpFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = inflater.inflate(R.layout.permissions_dialog_table, null);
        EditText fileNameEdit = (EditText) inflate.findViewById(R.id.file_name);
        fileNameEdit.setText(fileRecord.getFileName());

        bindPermissions(sftpFragment, inflate, fileRecord);

        inflate.requestFocus();
        alert.setView(inflate);
        alert.setPositiveButton(R.string.save, new RenameFileClickListener(this, sftpFragment, fileRecord, fileNameEdit));
        alert.setNegativeButton(R.string.cancel, null);
        alert.show();
    }


    /**
     * Offers Standard, Standard-IA and Reduced Redundancy, preselecting the current class; any
     * other class leaves all three unchecked.
     */
    public void showStorageClassDialog(final SftpFragment2 sftpFragment,
                                       DialogInterface.OnClickListener listener,
                                       DialogInterface.OnCancelListener cancelListener,
                                       final FileModel fileRecord,
                                       StorageClass storageClass) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(sftpFragment.getActivity());
        alert.setTitle("Change storage class");

        View dialogView = LayoutInflater.from(sftpFragment.getActivity()).inflate(R.layout.storage_class_layout, null);
        RadioButton radioButton1 = dialogView.findViewById(R.id.radio1);
        RadioButton radioButton2 = dialogView.findViewById(R.id.radio2);
        RadioButton radioButton3 = dialogView.findViewById(R.id.radio3);

        switch (storageClass) {
            case Standard:
                radioButton1.setChecked(true);
                break;
            case StandardInfrequentAccess:
                radioButton2.setChecked(true);
                break;
            case ReducedRedundancy:
                radioButton3.setChecked(true);
                break;
        }

        alert.setView(dialogView);
        alert.setPositiveButton(R.string.save, (dialog, which) -> {
            // Falls back to Standard when neither of the other two is checked, so with nothing
            // checked a file in another class is moved to Standard.
            StorageClass mStorageClass = StorageClass.Standard;
            if (radioButton2.isChecked()) {
                mStorageClass = StorageClass.StandardInfrequentAccess;
            } else if (radioButton3.isChecked()) {
                mStorageClass = StorageClass.ReducedRedundancy;
            }
            // The request is sent only when the choice differs, and the dialog is dismissed either
            // way; the result reaches listener through StorageClassChangeCallback with the
            // original dialog and which values.
            if (!mStorageClass.equals(storageClass)) {
                sftpFragment.getSftpConnection().changeStorageClass(fileRecord.getFileName(),
                        mStorageClass,
                        new StorageClassChangeCallback(this, listener, dialog, which));
            }
            dialog.dismiss();
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.show();

    }

    /**
     * Yes-or-cancel confirmation for an S3 transfer. The Cancel button forwards to
     * cancelListener.onCancel, so a button cancel and a back-press cancel reach the caller the
     * same way.
     */
    public void showAwsS3Dialog(SftpFragment2 context,
                                DialogInterface.OnClickListener listener,
                                DialogInterface.OnCancelListener cancelListener,
                                SftpFragment2 secondFragment) {
        String message = context.getString(R.string.sftp_aws_s3_dialog_message);

        new AlertDialog.Builder(context.getActivity())
                .setTitle(R.string.sftp_scp_dialog_title)
                .setMessage(message)
                .setPositiveButton("Yes, via device.", listener)
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                    cancelListener.onCancel(dialogInterface);
                }).setOnCancelListener(cancelListener).show();
    }

    /**
     * Set only by showScpDialog; null until it picks a side.
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Inner class sharing the helper's fields: any box change rebuilds the octal text from all
     * nine boxes, not just the toggled one.
     */
    private class PermissionCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            octalText.setText(toOctal(getPermissionBits()));
        }
    }
}
