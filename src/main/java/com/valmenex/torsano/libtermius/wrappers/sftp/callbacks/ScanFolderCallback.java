/*
 * A single callback with no result; it only signals completion.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp.callbacks;

/**
 * The end of scanning a folder tree.
 */
public interface ScanFolderCallback {
    void scanFinished();
}
