/*
 * Turns the SFTP session's completion callbacks into updates on the owning fragment: it lists the
 * directory again, shows errors, hides the loading blocker and progress dialog, or passes the
 * result back to the manager for the next transfer step. Most callbacks post their work to the UI
 * thread through the fragment's activity before touching views. Navigation runs as a chain: the
 * home path result seeds history and asks for the real current path. That path result stores the
 * path and then either changes into a pending lastPathName or lists the directory. The listing
 * result fills the view, or on error steps back. Fields on the fragment carry state between these
 * callbacks.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.torsano.sftp.FileModel;

import com.valmenex.torsano.libtermius.wrappers.sftp.OnLibTorsanoSftpSessionActionListener;
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.dialogs.SftpDialogHelper;

import java.io.File;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

class SftpSessionListener implements OnLibTorsanoSftpSessionActionListener {
    final SftpFragment2 fragment;
    final AbstractFileManager sftpManager;

    SftpSessionListener(SftpFragment2 fragment, AbstractFileManager sftpManager) {
        this.fragment = fragment;
        this.sftpManager = sftpManager;
    }

    /**
     * An empty or null result counts as success and only lists the directory again. Otherwise the
     * message is toasted and the blocker is dismissed, but only while both it and the fragment are
     * attached. Callers must already be on the UI thread, which is why each one wraps this call in
     * runOnUiThread.
     */
    private void checkResultAndRefresh(String result) {
        if (TextUtils.isEmpty(result)) {
            fragment.sftpConnection.ls(fragment.hiddenMode);
        } else {
            Toast.makeText(fragment.getActivity(), result, Toast.LENGTH_LONG).show();
            if (fragment.blockerLoadingFragment.isAdded() && fragment.isAdded()) {
                Timber.d("-----<<< mBlockerLoadingFragment.dismiss in the checkResultAndRefres");
                fragment.blockerLoadingFragment.dismiss(fragment.getChildFragmentManager());
                fragment.actionMenuHeaderButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCdRequestFinished(boolean result) {
        fragment.getActivity().runOnUiThread(() -> {
            Timber.d("--- onCDRequestFinished");

            // A failed cd does nothing here. On success the answer to getRealCurrentPath arrives
            // in onGetPathRequestFinished, which stores the path and lists it.
            if (result)
                fragment.sftpConnection.getRealCurrentPath();
        });
    }

    @Override
    public void onChangeModeRequestFinished(String s) {
        fragment.getActivity().runOnUiThread(() -> checkResultAndRefresh(s));
    }

    /**
     * The error code is ignored; the parent SftpFragment is asked to bind this fragment to the
     * current SSH connection again, on whatever thread delivers the error.
     */
    @Override
    public void onError(int n) {
        ((SftpFragment) fragment.getParentFragment()).setConnectionFor(fragment, fragment.sftpConnection.getSshConnection());
    }

    @Override
    public void onFileTransferred(int n, boolean isSuccessful) {
        if (isSuccessful) { //success
            if (fragment.fileActionHandler.getProgressDialog() != null) {
                // Only a visible progress dialog triggers the end-of-transfer steps, including
                // resuming a queued transfer.
                if (fragment.fileActionHandler.getProgressDialog().isShowing()) {
                    ((SftpManager) sftpManager).endOfTransferring();
                    if (fragment.fileActionHandler.getProgressDialog() != null)
                        fragment.fileActionHandler.getProgressDialog().dismiss();

                    fragment.fileActionHandler.clearProgressDialog();

                    fragment.fileActionHandler.resumePendingTransfer();
                }

            }

            // Codes 0 and 7 refresh this fragment; any other code refreshes the other pane.
            if (n == 0 || n == 7) {
                fragment.fileActionHandler.refresh(fragment);
            } else fragment.fileActionHandler.refreshOtherFragment(fragment);
        } else {
            ((SftpManager) sftpManager).transferNextFileFromList(n);
        }
    }

    @Override
    public void onFilesListPrepared(boolean isContainOnlyDirs, boolean isUploadMode, String path, List<FileModel> list) {
        // A list that holds only directories goes to removal; otherwise the entries are
        // transferred to path, with mode 1 in upload mode and 2 otherwise.
        if (isContainOnlyDirs) {
            for (FileModel fileModel : list)
                Timber.d("--- entry for removing: %s", fileModel.getFileName());

            ((SftpManager) sftpManager).removePreparedEntries(list);
        } else {
            if (isUploadMode) {
                ((SftpManager) sftpManager).transferEntries(1, path, list);
            } else {
                ((SftpManager) sftpManager).transferEntries(2, path, list);
            }
        }
    }

    @Override
    public void onGetHomePathRequestFinished(String result) {
        // requireNonNull throws if the fragment has lost its activity. The home path is kept in
        // unusedPath and used to seed navigation history before the channel path and real path are
        // requested.
        Objects.requireNonNull(fragment.getActivity()).runOnUiThread(() -> {
            fragment.unusedPath = result;

            ((SftpManager) fragment.sftpConnection).initHistory(fragment.unusedPath);
            fragment.sftpConnection.getChannelPath();
            fragment.sftpConnection.getRealCurrentPath();
        });
    }

    @Override
    public void onGetPathRequestFinished(String path) {
        final Activity currentActivity = fragment.getActivity();
        // A detached fragment has no activity, so the result is dropped.
        if (currentActivity == null) return;

        currentActivity.runOnUiThread(() -> {
            // Checked again on the UI thread because the fragment can detach between posting and
            // running.
            if (!fragment.isAdded()) return;

            if (path != null) {
                fragment.currentPath = path;
                fragment.sftpConnection.setCurrentPath(path);
                fragment.actionMenuController.updatePath(path);
            }

            // A pending name from an earlier step is consumed and cleared first, so a later path
            // result does not repeat the cd. For example, path "/home/u" and name ".." give
            // "/home/u/..". A null path gives "/..".
            if (fragment.lastPathName != null) {
                final String name = fragment.lastPathName;
                fragment.lastPathName = null;

                final String basePath = path == null ? "" : path;
                final String dir = basePath + File.separator + name;

                fragment.sftpConnection.cd(dir);
            } else {
                // With nothing pending, the blocker stays up until onLsRequestFinished or
                // checkResultAndRefresh dismisses it.
                fragment.blockerLoadingFragment.show(fragment.getChildFragmentManager());
                fragment.sftpConnection.ls(fragment.hiddenMode);
            }
        });
    }

    @Override
    public void onGetRequestFinished(String directory, String result, View.OnClickListener listener) {
        // The error dialog is posted to the UI thread, but the success branch runs on the calling
        // thread.
        if (!TextUtils.isEmpty(result)) {
            fragment.getActivity().runOnUiThread(() -> fragment.dialogHelper.showTransferErrorDialog(fragment.getActivity(), listener, result, directory, SftpDialogHelper.TransferOperation.transfer));
        } else {
            if (fragment.fileActionHandler.getProgressDialog() != null) {
                if (fragment.fileActionHandler.getProgressDialog().isShowing()) {
                    fragment.fileActionHandler.getProgressDialog().dismiss();
                    fragment.fileActionHandler.clearProgressDialog();
                }
            }

            // A queued transfer continues with the same selection; otherwise the selection is
            // reset.
            if (fragment.fileActionHandler.hasPendingTransfer())
                fragment.fileActionHandler.transferFiles(fragment, fragment.selectedFiles);
            else fragment.selectedFiles.clear();

            fragment.fileActionHandler.refreshOtherFragment(fragment);
        }
    }

    @Override
    public void onLsRequestFinished(List<FileModel> files, String description) {
        fragment.getActivity().runOnUiThread(() -> {
            Timber.d("--- onLsRequestFinished");

            if (!fragment.isAdded()) {
                Timber.d("--- onLsRequestFinished return");
                return;
            }

            // A non-empty description means the listing failed. Only "LS error: 3" gets a toast;
            // every failure then tries to recover.
            if (!TextUtils.isEmpty(description)) {
                if (description.equals("LS error: 3")) {
                    Toast.makeText(fragment.getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                }

                fragment.lastPathName = null; //clear
                // The listing steps back through history if it can. Otherwise ".." is queued and
                // the path is fetched, so onGetPathRequestFinished changes into the parent.
                if (fragment.sftpConnection.hasBackwardHistory()) {
                    fragment.sftpConnection.cdBackward();
                } else {
                    fragment.lastPathName = "..";
                    fragment.sftpConnection.getRealCurrentPath();
                }
            } else {
                // On success the files are shown, the blocker and swipe spinner are stopped, and
                // both current and home paths go to the action menu.
                fragment.setFiles(files);
                if (fragment.blockerLoadingFragment.isAdded()) {
                    Timber.d("-----<<< mBlockerLoadingFragment.dismiss in the onLsRequestFinished");
                    fragment.blockerLoadingFragment.dismiss(fragment.getChildFragmentManager());

                    fragment.actionMenuHeaderButton.setVisibility(View.VISIBLE);
                }

                if (fragment.swipeRefreshLayout != null) fragment.swipeRefreshLayout.setRefreshing(false);

                fragment.actionMenuController.updatePaths(fragment.currentPath, fragment.unusedPath);
            }
        });
    }

    @Override
    public void onMkDirRequestFinished(String result) {
        fragment.getActivity().runOnUiThread(() -> checkResultAndRefresh(result));
    }

    @Override
    public void onPutRequestFinished(String directory, String result, View.OnClickListener listener) {
        // A non-empty directory opens the error dialog. Otherwise the progress dialog is dismissed
        // if present, the selection and temp directory are cleared, and this fragment is
        // refreshed.
        if (!TextUtils.isEmpty(directory)) {
            fragment.getActivity().runOnUiThread(() -> fragment.dialogHelper.showTransferErrorDialog(fragment.getActivity(), listener, result, directory, SftpDialogHelper.TransferOperation.transfer));
        } else {
            if (fragment.fileActionHandler.getProgressDialog() != null) {
                fragment.fileActionHandler.getProgressDialog().dismiss();
                fragment.fileActionHandler.clearProgressDialog();
            }

            fragment.selectedFiles.clear();
            fragment.fileActionHandler.clearTempDirectory();
            fragment.fileActionHandler.refresh(fragment);
        }
    }

    @Override
    public void onRenameRequestFinished(String result) {
        fragment.getActivity().runOnUiThread(() -> checkResultAndRefresh(result));
    }

    @Override
    public void onRequestSizeExecuted(boolean isFile, String filePath, long totalSize) {
        // The measured size goes straight to the manager to build the upload list, without posting
        // to the UI thread.
        Timber.d("--- Total size of items: %s bytes.", totalSize);
        ((SftpManager) sftpManager).preparePutList(isFile, filePath, totalSize);
    }

    @Override
    public void onRmDirRequestFinished(String directory, String result, View.OnClickListener listener) {
        fragment.getActivity().runOnUiThread(() -> {
            // An empty result lists the directory again through checkResultAndRefresh; a failure
            // shows the error dialog for a remove operation with the supplied listener.
            if (TextUtils.isEmpty(result)) {
                checkResultAndRefresh(result);
            } else {
                fragment.dialogHelper.showTransferErrorDialog(fragment.getActivity(), listener, result, directory, SftpDialogHelper.TransferOperation.remove);
            }
        });
    }

    @Override
    public void onRmRequestFinished(String s, String s1) {
        // Only the first string decides success; the second is ignored.
        fragment.getActivity().runOnUiThread(() -> checkResultAndRefresh(s));
    }
}
