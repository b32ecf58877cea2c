/*
 * Declares the file operations every file-system transport must implement, and is the source of
 * connection state for a FileSystemSession. Most operations return nothing and report through the
 * OnLibTorsanoSftpSessionActionListener or StorageClassListener passed in. The current path, the
 * upload list, the stream controllers and the S3 objects are returned directly. The constructor
 * fixes the session type as FileSystem. FileSystemSession sets the state listener in its own
 * constructor.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.torsano.libtermius.sftp.IFileStreamController;
import com.valmenex.torsano.libtermius.sftp.IReadFileCallback;
import com.valmenex.torsano.libtermius.sftp.IWriteFileCallback;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.sftpbrowser.TransferMonitor;

import java.util.List;

import app.terminal.core.session.base.type.SessionType;
import app.torsano.model.SortMode;
import app.torsano.sftp.FileModel;
import session.core.BaseSession;

/**
 * Base of the transports of file-system (SFTP, local, S3) sessions: the file operations a file
 * manager asks of them. Results arrive through the listener passed with each call.
 */
public abstract class FileSystemSessionTransport extends BaseSession {
    /**
     * Protected: only subclasses create transports.
     */
    protected FileSystemSessionTransport() {
        super(SessionType.FileSystem);
    }

    public abstract void changeMode(String path, int mode, OnLibTorsanoSftpSessionActionListener listener);

    public abstract void changePath(String path, OnLibTorsanoSftpSessionActionListener listener);

    public abstract String getCurrentPath();

    public abstract void cancelTransferring();

    /**
     * Returns a controller for reading one file as a stream; the data arrives through the
     * callback.
     */
    public abstract IFileStreamController getFileReader(String filePath, IReadFileCallback callback);

    public abstract IFileStreamController getFileWriter(String filePath, int flags, IWriteFileCallback callback);

    public abstract void getGetSizeFileModels(boolean fileTransferBetweenRemoteHosts, String path,
                                              List<FileModel> fileSystemEntries, OnLibTorsanoSftpSessionActionListener listener);

    /**
     * Unlike getGetSizeFileModels, this takes no listener and returns nothing.
     */
    public abstract void getPutSizeFileModels(String path, List<FileModel> fileSystemEntries);

    public abstract void listPath(SortMode sortType, List<FileModel> fileSystemEntries, String path,
                                  OnLibTorsanoSftpSessionActionListener listener);

    public abstract void makeDirectory(String path, OnLibTorsanoSftpSessionActionListener listener);

    /**
     * Returns its list straight to the caller rather than through a listener.
     */
    public abstract List<FileModel> prepareListFilesForUpload(String path, List<FileModel> fileSystemEntries);

    public abstract void prepareListForDeleteAndGet(boolean isGet, boolean isDelete, String path,
                                                    List<FileModel> fileSystemEntries, OnLibTorsanoSftpSessionActionListener listener);

    public abstract void remove(String path, boolean dir, OnLibTorsanoSftpSessionActionListener listener);

    public abstract void rename(String oldPath, String newPath, OnLibTorsanoSftpSessionActionListener listener);

    public abstract void requestHomePath(OnLibTorsanoSftpSessionActionListener listener);

    public abstract void changeStorageClass(String path, StorageClass storageClass,
                                            AbstractFileManager.StorageClassListener listener);

    public abstract void fetchStorageClass(String path, AbstractFileManager.StorageClassListener listener);

    /**
     * Part of every transport's contract, so transports without S3 must implement them as well.
     */
    public abstract AmazonS3Client getS3Client();

    public abstract Bucket getS3Bucket();

    public abstract void transferDirectory(int direction, boolean isLastFileEntry, String path,
                                           OnLibTorsanoSftpSessionActionListener listener);

    /**
     * FileSystemSession.transferFile forwards to this with the same arguments in the same order.
     */
    public abstract void transferFile(int direction, String sourceDirectory, String fileName, String path,
                                      boolean isLastFileEntry, boolean fileTransferBetweenRemoteHostsSessions,
                                      SftpManager sourceFileManager, SftpManager destinationFileManager,
                                      TransferMonitor transferMonitor, OnLibTorsanoSftpSessionActionListener listener);

    /** The session hears of the transport's connection state through this listener. */
    public void setOnSessionTransportStateChangedListener(SessionStateListener listener) {
        // Sets the inherited field; there is one listener at a time, and a later call replaces the
        // earlier one.
        mOnSessionTransportStateChanged = listener;
    }
}
