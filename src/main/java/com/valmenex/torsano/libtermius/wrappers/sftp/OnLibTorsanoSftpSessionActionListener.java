/*
 * Callbacks through which a file-system session hands back the outcome of each request:
 * navigation, listings, path lookups, transfers, size queries and changes to files and folders. In
 * the code shown, SftpFileTransfer calls onFileTransferred when a copy completes. On failure it
 * calls onGetRequestFinished for a local destination or onPutRequestFinished for a remote one,
 * with the exception's message as the result text.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp;

import android.view.View;

import app.torsano.sftp.FileModel;

import java.util.List;

/**
 * The results of a file-system session's requests; an empty result text means success, otherwise
 * it holds the error.
 */
public interface OnLibTorsanoSftpSessionActionListener {
    void onCdRequestFinished(boolean result);

    void onChangeModeRequestFinished(String result);

    void onError(int code);

    /**
     * SftpFileTransfer passes its last-file-entry flag as this boolean.
     */
    void onFileTransferred(int direction, boolean isSuccessful);

    void onFilesListPrepared(boolean isContainOnlyDirs, boolean isUploadMode, String path, List<FileModel> list);

    void onGetHomePathRequestFinished(String path);

    void onGetPathRequestFinished(String path);

    void onGetRequestFinished(String directory, String result, View.OnClickListener listener);

    void onLsRequestFinished(List<FileModel> files, String description);

    void onMkDirRequestFinished(String result);

    void onPutRequestFinished(String directory, String result, View.OnClickListener listener);

    void onRenameRequestFinished(String result);

    void onRequestSizeExecuted(boolean isFile, String filePath, long totalSize);

    void onRmDirRequestFinished(String directory, String result, View.OnClickListener listener);

    void onRmRequestFinished(String result, String path);
}
