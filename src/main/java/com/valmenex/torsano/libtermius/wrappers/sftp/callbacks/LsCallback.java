/*
 * Success hands over the folder's entries as FileModel items; the error callback carries no cause.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp.callbacks;

import app.torsano.sftp.FileModel;

import java.util.List;

/**
 * The end of listing one folder while a folder tree is scanned.
 */
public interface LsCallback {
    void lsFinishedSuccess(List<FileModel> modelList);

    void lsFinishedError();
}
