/*
 * Coordinates copying, opening, editing and renaming files between two SFTP browser panels kept in
 * the fragments list. transferFiles shows one shared progress dialog driven by a TransferMonitor.
 * It then picks a route from the host types of the source panel and its counterpart: local copy,
 * upload, download, or a size check before a remote copy. State on the instance links calls:
 * tempFileMode and currentFilePath tie openFileWithIntent to onActivityResult, and pendingTransfer
 * turns the next transferFiles into an upload from the temp directory. setFragments must run
 * before any method that looks up the other panel.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.torsano.sftp.FileModel;

import com.crashlytics.android.Crashlytics;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.dialogs.SftpDialogHelper;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SftpTransferManager {

    /**
     * Shared scratch directory on external storage; a pending upload reads its files from here,
     * and clearTempDirectory empties it.
     */
    static final String TEMP_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Server_Auditor_Temp";

    SftpDialogHelper dialogHelper;
    /**
     * Indexed by the position of the checked radio button in the editor dialog; the last button is
     * the custom editor and is never looked up here. Each entry ends in a space so the quoted path
     * can be appended directly.
     */
    private String[] editorCommands = {"vi ", "vim ", "emacs ", "nano "};
    /**
     * When true, getTargetPath returns remotePath instead of the other panel's path, and
     * onActivityResult reacts to request code 7; onActivityResult clears it again.
     */
    boolean tempFileMode = false;
    String maxSizeLimitScp = "Max_size_limit_scp";
    /**
     * Fallback path for openFileWithIntent when it gets null, and the file that onActivityResult
     * offers to upload.
     */
    String currentFilePath;
    /**
     * Panel that anchors the temp-file dialog built in onActivityResult.
     */
    SftpFragment2 hostFragment;
    String remotePath;
    Fragment sftpFragment;
    /**
     * When true, transferFiles skips all host-type routing and uploads from TEMP_DIR_PATH;
     * resumePendingTransfer clears it and wipes that directory.
     */
    boolean pendingTransfer = false;
    /**
     * The browser panels; the "other" panel of a fragment is always the first entry not equal to
     * it.
     */
    List<Fragment> fragments;
    TransferMonitor progressViewHolder;
    /**
     * Built once and reused by every transfer until clearProgressDialog sets it back to null.
     */
    AlertDialog progressDialog;

    public SftpTransferManager(SftpFragment sftpFragment) {
        this.dialogHelper = new SftpDialogHelper();
        this.sftpFragment = sftpFragment;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    /**
     * Routes a copy of files from the given panel. Source local and other local: local-to-local
     * copy. Source local and other remote: upload. Source remote and other local: download. Both
     * remote and either legacy: startTransfer. Both remote and neither legacy: download in
     * temp-file mode, otherwise startTransfer.
     */
    public void transferFiles(SftpFragment2 sftpFragment, List<FileModel> files) {
        String targetPath = getTargetPath(sftpFragment);
        View view = LayoutInflater.from(sftpFragment.getActivity()).inflate(R.layout.progress_layout, null);
        // Also stored on the field, because uploadFiles and transferBetweenRemoteHosts read the
        // monitor from the field rather than from a parameter.
        progressViewHolder = createProgressViewHolder(sftpFragment, view);
        showTransferDialog(sftpFragment.getActivity(), view);

        // A pending transfer goes straight to uploadFiles, ignoring both panels' host types.
        if (pendingTransfer) {
            uploadFiles(sftpFragment, files, targetPath);
            return;
        }

        Connection currentItem = sftpFragment.getSftpConnection().getSshConnection();
        // A source panel without an ssh connection is not treated as local and falls through to
        // the remote branches.
        if (currentItem != null && currentItem.getHostType() == HostType.local) {

            HostType otherHostType = getOtherHostType(sftpFragment);
            if (otherHostType == HostType.local) {
                SftpManager sftpManager = (SftpManager) sftpFragment.getSftpConnection();
                sftpManager.startTransferFromLocalToLocal(sftpFragment.getCurrentPath(), targetPath, files, progressViewHolder);
            } else {
                uploadFromLocalStorage(sftpFragment, files, targetPath, progressViewHolder);
            }
        } else if (getOtherHostType(sftpFragment) == HostType.local) {
            SftpManager sftpManager = (SftpManager) sftpFragment.getSftpConnection();
            sftpManager.startTransferFilesFromRemoteHostToLocalStorage(sftpFragment.getCurrentPath(), files,
                    targetPath, sftpManager, progressViewHolder);
        } else if (sftpFragment.getSftpConnection().isLegacy() || getOtherFragment(sftpFragment).getSftpConnection().isLegacy()) {
            startTransfer(sftpFragment, files, targetPath, progressViewHolder);
        } else {
            if (tempFileMode) {
                SftpManager sftpManager = (SftpManager) sftpFragment.getSftpConnection();
                sftpManager.startTransferFilesFromRemoteHostToLocalStorage(sftpFragment.getCurrentPath(), files, targetPath,
                        sftpManager, progressViewHolder);
            } else {
                startTransfer(sftpFragment, files, targetPath, progressViewHolder);
            }
        }
    }

    /**
     * With a pending transfer it clears the flag and makes sure the temp directory exists. Outside
     * temp-file mode it starts the size check, whose callback continues the copy. In temp-file
     * mode it only closes the progress dialog.
     */
    private void startTransfer(SftpFragment2 sftpFragment, List<FileModel> files, String targetPath, TransferMonitor progressViewHolder) {
        if (pendingTransfer) {
            pendingTransfer = false;
            ensureTempDir(sftpFragment, files, targetPath, progressViewHolder);
        } else if (!tempFileMode) {
            calculateSizeAndTransfer(sftpFragment, files, targetPath, progressViewHolder);
        } else {
            pendingTransfer = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * In the pending case, files move from TEMP_DIR_PATH to this panel's current path through this
     * panel's manager. Otherwise they move from this panel's path to targetPath through the other,
     * remote panel's manager.
     */
    private void uploadFromLocalStorage(SftpFragment2 sftpFragment, List<FileModel> files, String targetPath,
                                        TransferMonitor progressViewHolder) {

        if (pendingTransfer) {
            String currentPath = sftpFragment.getCurrentPath();
            SftpManager sftpManager = (SftpManager) sftpFragment.getSftpConnection();
            sftpManager.startTransferFilesFromLocalStorageToRemoteHost(TEMP_DIR_PATH, currentPath, sftpManager, files, progressViewHolder);
        } else {
            String currentPath = sftpFragment.getCurrentPath();
            SftpManager sftpManager = (SftpManager) getOtherFragment(sftpFragment).getSftpConnection();
            sftpManager.startTransferFilesFromLocalStorageToRemoteHost(currentPath, targetPath, sftpManager, files,
                    progressViewHolder);
        }
    }

    private void calculateSizeAndTransfer(SftpFragment2 sftpFragment, final List<FileModel> files,
                                          final String targetPath, final TransferMonitor progressViewHolder) {

        // The copy continues in TransferSizeChecker once calculateSizeChoosen reports back; the
        // checker gets this manager and the same arguments.
        sftpFragment.getSftpConnection().calculateSizeChoosen(sftpFragment.getCurrentPath(), files,
                new TransferSizeChecker(this, sftpFragment, files, targetPath, progressViewHolder) );
    }

    private void showTransferDialog(Context context, View dialogView) {

        // The builder runs only when no dialog is held; both the Cancel button and the cancel
        // listener call back into this manager.
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.sftp_transfer_title);
            builder.setView(dialogView);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, new CancelTransferClickListener(this));
            builder.setOnCancelListener(new TransferCancelListener(this));
            progressDialog = builder.create();
        }

        progressDialog.show();
    }

    /**
     * Gathers the progress layout's views for SftpTransferProgressMonitor; the title is made
     * multi-line without ellipsis so long names wrap instead of being cut.
     */
    private TransferMonitor createProgressViewHolder(SftpFragment2 sftpFragment2View, View dialogView) {
        TextView tvTitle = dialogView.findViewById(R.id.spiner_dropdown_title);
        tvTitle.setEllipsize(null);
        tvTitle.setSingleLine(false);
        TextView tvTransferFrom = dialogView.findViewById(R.id.tvTransferFrom);
        TextView tvTransferTo = dialogView.findViewById(R.id.tvTransferTo);
        TextView textViewSubLeftAt = dialogView.findViewById(R.id.textViewSubLeftAt);
        TextView textViewToday = dialogView.findViewById(R.id.textViewToday);
        ProgressBar progressBarSubscript = dialogView.findViewById(R.id.progressBarSubscript);
        TextView textViewTotal = dialogView.findViewById(R.id.textViewTotal);
        TextView textViewCurrent = dialogView.findViewById(R.id.textViewCurrent);
        ProgressBar additionalProgressBar = dialogView.findViewById(R.id.additionalProgressBar);

        return new SftpTransferProgressMonitor(this, sftpFragment2View, tvTitle, additionalProgressBar, tvTransferFrom,
                tvTransferTo, textViewSubLeftAt, textViewToday, progressBarSubscript, textViewCurrent, textViewTotal);
    }

    public void refresh(SftpFragment2 sftpFragment) {
        sftpFragment.getSftpConnection().ls();
    }

    private void ensureTempDir(final SftpFragment2 sftpFragment, final List<FileModel> files, String targetPath,
                               TransferMonitor progressViewHolder) {

        final File tempDir = new File(TEMP_DIR_PATH);
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

    }

    /**
     * In temp-file mode the target is remotePath; otherwise it is the other panel's current path,
     * which throws if there is no other panel.
     */
    private String getTargetPath(SftpFragment2 sftpFragment) {
        return tempFileMode ? remotePath : getOtherFragmentPath(sftpFragment);
    }

    /**
     * Uses the progressViewHolder field, so a monitor must have been created by an earlier
     * transferFiles call.
     */
    public void uploadFiles(SftpFragment2 sftpFragment, List<FileModel> files, String targetPath) {
        Timber.d("--- Start upload file", new Object[0]);
        uploadFromLocalStorage(sftpFragment, files, targetPath, progressViewHolder);
    }

    public void refreshOtherFragment(SftpFragment2 sftpFragment) {
        getOtherFragment(sftpFragment).getSftpConnection().ls();
    }

    /**
     * Throws NullPointerException when every entry equals the given panel, for example a list
     * holding only that panel.
     */
    private String getOtherFragmentPath(SftpFragment2 sftpFragment) {
        for (Fragment otherFragment : fragments) {
            if (!sftpFragment.equals(otherFragment)) {
                return ((SftpFragment2) otherFragment).getCurrentPath();
            }
        }
        throw new NullPointerException();
    }

    /**
     * Returns the host type of the first other panel that has an ssh connection, or null. Callers
     * compare the result with HostType.local, so null counts as not local.
     */
    public HostType getOtherHostType(SftpFragment2 sftpFragment) {
        for (Fragment otherFragment : fragments) {
            if (!sftpFragment.equals(otherFragment)) {
                SftpFragment2 sftpFragment2 = (SftpFragment2) otherFragment;
                if (sftpFragment2.getSftpConnection().getSshConnection() != null) {
                    HostType hostType = sftpFragment2.getSftpConnection().getSshConnection().getHostType();
                    return hostType;
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as getOtherFragmentPath, returning the panel itself; it throws
     * NullPointerException when no other panel exists.
     */
    final SftpFragment2 getOtherFragment(SftpFragment2 sftpFragment) {
        for (Fragment otherFragment : fragments) {
            if (!sftpFragment.equals(otherFragment)) {
                return (SftpFragment2) otherFragment;
            }
        }
        throw new NullPointerException();
    }

    // Runs the command as a startup snippet, reusing an open terminal of the same host when possible.
    void runCommandInTerminal(SftpFragment2 sftpFragment, String command) {
        // Appending " && exit" closes the shell only if the command succeeds, and the trailing
        // newline submits it.
        SnippetItem snippetItem = new SnippetItem(null, command + " && exit\n", -1L, true);
        Connection connection = dialogHelper.getConnection();
        connection.getOrCreateSshPropertiesIfNotExist().setStartupSnippet(snippetItem);
        // Inside SshNavigationDrawerActivity a new session is always started with the dialog
        // helper's connection, without trying the open panels.
        if (sftpFragment.getActivity() instanceof SshNavigationDrawerActivity) {
            TerminalConnectionManager.startTerminalSession(sftpFragment.getActivity(), connection);
            return;
        }
        // Otherwise the command goes to whichever panel's host URI equals getUri2(), trying this
        // panel first and the other panel second. When putPath returns false, a new terminal
        // session is started. If the other panel is the match, its own connection receives the
        // snippet.
        if (sftpFragment.getSftpConnection().getSshConnection().getUri().equals(dialogHelper.getUri2())) {
            if (!sftpFragment.getSftpConnection().putPath(command)) {
                if (getOtherFragment(sftpFragment).getSftpConnection().getSshConnection().getUri().equals(dialogHelper.getUri2())
                        && getOtherFragment(sftpFragment).getSftpConnection().putPath(command)) {
                    return;
                }
                TerminalConnectionManager.startTerminalSession(sftpFragment.getActivity(), connection);
            }
        } else if (getOtherFragment(sftpFragment).getSftpConnection().getSshConnection().getUri().equals(dialogHelper.getUri2())) {
            if (!getOtherFragment(sftpFragment).getSftpConnection().putPath(command)) {
                Connection sshConnection = getOtherFragment(sftpFragment).getSftpConnection().getSshConnection();
                sshConnection.getOrCreateSshPropertiesIfNotExist().setStartupSnippet(snippetItem);
                TerminalConnectionManager.startTerminalSession(sftpFragment.getActivity(), sshConnection);
            }
        } else {
            TerminalConnectionManager.startTerminalSession(sftpFragment.getActivity(), connection);
        }
    }

    public void showEditorDialog(final SftpFragment2 sftpFragment, final String filePath) {
        View dialogView = View.inflate(sftpFragment.getContext(), R.layout.dialog_select_editor_layout, null);
        EditText editText = dialogView.findViewById(R.id.edit_text_custom_editor);

        dialogHelper.createActionDialog(sftpFragment, R.string.sftp_remote_file_select_editor_title,
                (dialog, which) -> onEditorSelected(sftpFragment, filePath, dialogView), editText, dialogView);
    }

    // Builds an scp command copying the selected files to the other panel's host; ports and
    // user@host parts are added only for hosts other than the one the command runs on.
    String buildScpCommand(SftpFragment2 sftpFragment, List<FileModel> files, String targetPath, URI executingUri) {
        StringBuilder builder = new StringBuilder();
        builder.append("scp ");
        URI otherUri = getOtherFragment(sftpFragment).getSftpConnection().getSshConnection().getUri();
        URI currentUri = sftpFragment.getSftpConnection().getSshConnection().getUri();
        this.sftpFragment.getActivity();
        // A null executingUri means the command runs on this panel's host, so the source paths
        // need no host prefix.
        if (executingUri == null) {
            executingUri = currentUri;
        }
        // Port 22 is left implicit. Example: running on host A and copying from host B on port
        // 2222 emits "-P 2222 ". A host equal to the executing one never adds a port.
        if (!executingUri.equals(currentUri) && currentUri.getPort() != 22) {
            builder.append("-P ");
            builder.append(currentUri.getPort());
            builder.append(" ");
        }
        if (!executingUri.equals(otherUri) && otherUri.getPort() != 22) {
            builder.append("-P ");
            builder.append(otherUri.getPort());
            builder.append(" ");
        }
        // One directory among the files switches on -r for the whole command; the loop stops at
        // the first directory found.
        for (FileModel file : files) {
            if (file.isDirectory()) {
                builder.append("-r ");
                break;
            }
        }
        StringBuilder sources = new StringBuilder();
        // Each source becomes a single-quoted "<current path>/<name>" followed by a space.
        for (FileModel file : files) {
            sources.append(quoteShellArgument(sftpFragment.getCurrentPath() + "/" + file.getFileName()));
            sources.append(" ");
        }
        // When the source host is not the executing one, "user@host:" is prefixed and the already
        // quoted list is wrapped in one more layer of quotes.
        if (!executingUri.equals(currentUri)) {
            builder.append(currentUri.getUserInfo());
            builder.append("@");
            builder.append(currentUri.getHost());
            builder.append(":");
            builder.append(quoteShellArgument(sources.toString()));
            builder.append(" ");
        } else {
            builder.append(sources);
        }
        // A remote target is quoted twice. Example: /tmp/a becomes user@host:''\''/tmp/a'\'''
        // while a local target is just '/tmp/a'.
        if (!executingUri.equals(otherUri)) {
            builder.append(otherUri.getUserInfo());
            builder.append("@");
            builder.append(otherUri.getHost());
            builder.append(":");
            builder.append(quoteShellArgument(quoteShellArgument(targetPath)));
        } else {
            builder.append(quoteShellArgument(targetPath));
        }
        return builder.toString();
    }

    /**
     * Picks the editor from the checked radio button. The last child means the trimmed custom text
     * plus a space; any other index selects editorCommands. This panel's position in fragments
     * goes to runSnippet and stays 0 if the panel is not found.
     */
    private void onEditorSelected(SftpFragment2 sftpFragment2, String filePath, View dialogView) {
        RadioGroup radioGroup = dialogView.findViewById(R.id.editors_radio_group);
        EditText customEditorText = dialogView.findViewById(R.id.edit_text_custom_editor);
        int currentFragmentPosition = 0;
        for (Fragment fragment: fragments) {
            if (sftpFragment2.equals(fragment)) {
                currentFragmentPosition = fragments.indexOf(fragment);
                break;
            }
        }
        String editor;
        StringBuilder stringBuilder = new StringBuilder();
        View checkedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        int index = radioGroup.indexOfChild(checkedRadioButton);
        if (index == radioGroup.getChildCount() - 1) {
            editor = customEditorText.getText().toString().trim() + " ";
        } else {
            editor = editorCommands[index];
        }

        stringBuilder.append(editor)
                .append(quoteShellArgument(filePath));
        // "; exit" closes the shell after the editor quits, whatever its exit status.
        stringBuilder.append("; exit");
        saveLastEditor(sftpFragment2.getActivity(), editor);
        String command = stringBuilder.toString();
        ((SftpFragment) sftpFragment).runSnippet(command, currentFragmentPosition);
        // The loading blocker appears only while the owning SftpFragment reports isEnabled.
        if (((SftpFragment)sftpFragment).isEnabled()){
            sftpFragment2.getBlockerLoadingFragment().show(sftpFragment2.getChildFragmentManager());
        }
    }

    /**
     * Same flow as onEditorSelected, but the caller supplies the editor. It must already end with
     * a separator such as a space, because the quoted path is appended directly.
     */
    public void runCommandInEditor(SftpFragment2 sftpFragment2, String path, String editor) {
        String command;
        int currentFragmentPosition = 0;
        for (Fragment fragment: fragments) {
            if (sftpFragment2.equals(fragment)) {
                currentFragmentPosition = fragments.indexOf(fragment);
                break;
            }
        }
        saveLastEditor(sftpFragment2.getActivity(), editor);

        command = editor + quoteShellArgument(path);
        command = command + "; exit";
        ((SftpFragment) sftpFragment).runSnippet(command, currentFragmentPosition);
        if (((SftpFragment)sftpFragment).isEnabled()){
            sftpFragment2.getBlockerLoadingFragment().show(sftpFragment2.getChildFragmentManager());
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen); for example it's becomes 'it'\''s'.
     */
    private static String quoteShellArgument(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Keeps the two most recent editors in private preferences. The old lastEditor shifts into
     * lastButOne, or lastButOne is kept when lastEditor was empty. The new editor is stored unless
     * it equals the shifted value, in which case lastEditor becomes empty. Example: lastEditor
     * "vim " and choosing "nano " gives "nano "/"vim "; choosing "vim " again instead gives
     * ""/"vim ".
     */
    public void saveLastEditor(Context context, String editor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferenceSftpEditorsRate", Context.MODE_PRIVATE);
        String lastEditor = sharedPreferences.getString("lastEditor", "");
        String lastButOne = "";
        if (TextUtils.isEmpty(lastEditor)) {
            lastButOne = sharedPreferences.getString("lastButOne", "");
        } else {
            lastButOne = String.valueOf(lastEditor);
        }

        lastEditor = String.valueOf(editor);
        lastEditor = lastEditor.equals(lastButOne) ? "" : lastEditor;


        SharedPreferences.Editor editor1 = sharedPreferences.edit();
        editor1.putString("lastEditor", lastEditor);
        editor1.putString("lastButOne", lastButOne);
        editor1.apply();

    }

    /**
     * TempFolderClickListener receives this manager, the file and its full path, and acts on the
     * chosen option.
     */
    private void showFileActionDialog(final SftpFragment2 sftpFragment, final FileModel file, String filePath) {
        dialogHelper.createActionDialog(sftpFragment, R.string.sftp_remote_file_action_title,
                new TempFolderClickListener(this, file, sftpFragment, filePath), null, null);
    }

    /**
     * Reacts only to request code 7, the code openFileWithIntent uses, and only in temp-file mode.
     * It clears the flag first so later results are ignored, then offers a dialog to upload the
     * temp file or discard it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7 && tempFileMode) {
            tempFileMode = false;
            String currentPath = currentFilePath;

            final File temp = new File(currentPath);
            Context context = hostFragment.getContext();
            View v = View.inflate(context, R.layout.sftp_dialog_temp_file, null);
            Dialog dialog = dialogHelper.createActionDialog(hostFragment, R.string.sftp_local_temp_file_action, null, null,
                    v);
            v.findViewById(R.id.buttonUpload).setOnClickListener(new SelectFileClickListener(this, temp, dialog));
            v.findViewById(R.id.buttonDiscard).setOnClickListener(new CloseDialogClickListener(this, dialog));
        }
    }

    /**
     * The MIME type comes from the text after the last dot, lower-cased with Locale.US. A name
     * without a dot is looked up whole, and unknown types fall back to text/plain; for example
     * report.PDF is looked up as "pdf".
     */
    void openFileWithIntent(Fragment fragment, String filePath) {
        String newPath = filePath != null ? filePath : currentFilePath;
        File getFile = new File(newPath);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        final String[] nameFileFules = getFile.getName().split("\\.");
        String type = mime.getMimeTypeFromExtension(nameFileFules[nameFileFules.length - 1].
                toLowerCase(Locale.US));
        final Intent intent = new Intent();
        if (type == null) {
            type = "text/plain";
        }
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                fileUri = FileProvider.getUriForFile(fragment.getActivity(),
                        "com.server.auditor.ssh.client" + ".fileprovider", getFile);
            } catch (IllegalArgumentException e) {
                Toast.makeText(fragment.getContext(),
                        R.string.sftp_toast_wrong_file, Toast.LENGTH_SHORT).show();
                Crashlytics.logException(e);
                return;
            }
        } else {
            fileUri = Uri.fromFile(getFile);
        }

        intent.setDataAndType(fileUri, type);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Started for result with request code 7 so onActivityResult can follow up once the
            // viewer returns.
            fragment.startActivityForResult(intent, 7);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(),
                    R.string.sftp_toast_wrong_file, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A local panel opens the file directly, with the owning SftpFragment starting the intent; a
     * remote file gets the action dialog for its joined path.
     */
    public void openRemoteFile(SftpFragment2 sftpFragment, FileModel file) {
        boolean isCurrentLocalHost = sftpFragment.getSftpConnection().getSshConnection() != null &&
                sftpFragment.getSftpConnection().getSshConnection().getHostType() == HostType.local;
        if (isCurrentLocalHost) {
            String filePath = sftpFragment.getCurrentPath() + File.separator + file.getFileName();
            openFileWithIntent(this.sftpFragment, filePath);
        } else {
            showFileActionDialog(sftpFragment, file, sftpFragment.getCurrentPath() +
                    File.separator + file.getFileName());
        }

    }

    public void showItemActions(final SftpFragment2 hostFragment, final FileModel file) {
        dialogHelper.showPermissionsDialog(hostFragment, file);
    }

    public void showRenameDialog(final SftpFragment2 sftpFragment, final String filePath) {
        LayoutInflater inflater = LayoutInflater.from(sftpFragment.getActivity());
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.edit_text_dialog, null);
        final EditText editText = v.findViewById(R.id.editTextDialog);
        // Splitting on File.separator keeps the parent segments so applyRename can replace only
        // the last one; for /home/u/a.txt the field starts as "a.txt" with the cursor at its end.
        String[] splitPath = filePath.split(File.separator);
        String newName = splitPath.length != 0 ? splitPath[splitPath.length - 1] : "";
        editText.setText(newName);
        editText.setSelection(newName.length());
        dialogHelper.createActionDialog(sftpFragment, R.string.sftp_rename_dialog_title,
                new RenameConfirmListener(this, editText, splitPath, sftpFragment, filePath), editText, v);
    }

    /**
     * An empty field becomes "Untitled"; otherwise the trimmed text replaces the last segment of
     * the shared array in place, and the segments are rejoined. Example: ["", "home", "u",
     * "a.txt"] with "b.txt" gives /home/u/b.txt.
     */
    final void applyRename(DialogInterface dialogInterface, EditText editText, String[] splitPath, SftpFragment2 sftpFragment, String filePath) {
        String string = "Untitled";
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            string = editText.getText().toString().trim();
        }
        splitPath[splitPath.length - 1] = string;
        String newPath = TextUtils.join(File.separator, splitPath);
        sftpFragment.getSftpConnection().rename(filePath, newPath);
        dialogInterface.dismiss();
        // Remote renames show the loading blocker; local renames and panels without a blocker skip
        // it.
        if (sftpFragment.getSftpConnection().getSshConnection().getHostType() != HostType.local && sftpFragment.getBlockerLoadingFragment() != null) {
            sftpFragment.getBlockerLoadingFragment().show(sftpFragment.getChildFragmentManager());
        }
    }

    /**
     * The exponent is the floor of log(bytes)/log(unit), printed with one decimal and an SI or
     * binary prefix. Example: 1536 with si=false gives exp 1, 1536/1024 = 1.5, "1.5 KiB"; 1500
     * with si=true gives "1.5 kB". Values below the unit print as plain bytes, such as "999 B".
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Deletes children depth-first before the directory itself, since File.delete fails on a
     * non-empty directory; only the top-level result is returned.
     */
    private boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles())
                deleteRecursively(child);
        }
        return file.delete();
    }

    /**
     * Empties TEMP_DIR_PATH but keeps the directory; does nothing when the path is missing or is
     * not a directory.
     */
    public void clearTempDirectory() {
        File file = new File(TEMP_DIR_PATH);
        if (file.isDirectory()) {
            File[] childrens = file.listFiles();
            for (File item : childrens) {
                deleteRecursively(item);
            }
        }
    }

    /**
     * Wraps one file in a list so it goes through the same routing as a multi-file transfer.
     */
    public void uploadItem(SftpFragment2 sftpFragment, FileModel file) {
        List<FileModel> files = new ArrayList<>();
        files.add(file);
        transferFiles(sftpFragment, files);
    }

    /**
     * Runs a remote-to-remote copy from this panel's manager with both managers; the monitor
     * handed on is the field set by transferFiles.
     */
    protected void transferBetweenRemoteHosts(SftpFragment2 sftpFragment, List<FileModel> files,
                                            String targetPath, TransferMonitor progressViewHolder) {
        SftpManager mainSftpManager = (SftpManager) sftpFragment.getSftpConnection();
        SftpManager otherSftpManager = (SftpManager) getOtherFragment(sftpFragment).getSftpConnection();

        mainSftpManager.startTransferFilesBetweenRemoteHosts(sftpFragment.getCurrentPath(), targetPath, mainSftpManager, otherSftpManager, files, this.progressViewHolder);
    }

    /**
     * Drops a pending transfer and wipes the temp directory; does nothing when no transfer is
     * pending.
     */
    public void resumePendingTransfer() {
        if (pendingTransfer) {
            pendingTransfer = false;
            clearTempDirectory();
        }
    }

    /**
     * The next showTransferDialog then builds a new dialog around that call's view.
     */
    public void clearProgressDialog() {
        progressDialog = null;
    }

    public AlertDialog getProgressDialog() {
        return progressDialog;
    }

    public boolean hasPendingTransfer() {
        return pendingTransfer;
    }
}
