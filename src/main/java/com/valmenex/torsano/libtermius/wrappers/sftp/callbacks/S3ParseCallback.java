/*
 * Has no error path: parsing reports only the finished entry list.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp.callbacks;

import app.torsano.sftp.FileModel;

import java.util.List;

/**
 * The end of parsing an S3 bucket listing into the entries of one folder.
 */
public interface S3ParseCallback {
    void parseFinished(List<FileModel> modelList);
}
