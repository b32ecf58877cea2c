/*
 * Wraps a FileSystemSessionTransport as a SessionBase of type FileSystem. The constructor listens
 * to the transport's connected, disconnected and failed states and re-raises them as this
 * session's own notifications; SftpSessionHelper's state listener hears these. Each file operation
 * hands its arguments unchanged to mTransport. Results come back through the listener passed in,
 * except for getCurrentPath, prepareListOfLocalFiles and the S3 getters, which return directly. A
 * failure while the connect is processed is reported just like a transport failure.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.sftpbrowser.TransferMonitor;

import java.util.List;

import app.terminal.core.session.base.type.SessionType;
import app.torsano.model.SortMode;
import app.torsano.sftp.FileModel;
import session.core.BaseSession;
import terminal.session.events.SessionBase;

/**
 * A file-system session (SFTP, local or S3) over its transport; the file operations go to the
 * transport.
 */
public class FileSystemSession extends SessionBase<FileSystemSessionTransport> {
    public FileSystemSession(FileSystemSessionTransport transport) {
        super(SessionType.FileSystem, transport);
        // Registered in the constructor, so the listener is in place before any connect can change
        // the transport's state.
        transport.setOnSessionTransportStateChangedListener(new BaseSession.SessionStateListener() {
            @Override
            public void onConnected() {
                notifyOnConnect();
            }

            @Override
            public void onDisconnected() {
                notifyOnDisconnect();
            }

            @Override
            public void onFail(Exception cause) {
                notifyFailed(cause);
            }
        });
    }

    @Override
    protected void onConnectProcessingFailed(Exception exc) {
        // Connect-processing failures go through the same notifyFailed path as transport failures,
        // so listeners see a single failure event.
        notifyFailed(exc);
    }

    @Override
    protected void onConnectProcessingSuccessful() {
    }

    @Override
    protected void onDisconnectProcessingSuccessful() {
    }

    public void cancelTransferring() {
        mTransport.cancelTransferring();
    }

    public void changeMode(String path, int mode, OnLibTorsanoSftpSessionActionListener listener) {
        mTransport.changeMode(path, mode, listener);
    }

    public void changePath(String path, OnLibTorsanoSftpSessionActionListener listener) {
        mTransport.changePath(path, listener);
    }

    public String getCurrentPath() {
        return mTransport.getCurrentPath();
    }

    /**
     * The remote-to-remote flag passes through unchanged; the transport decides what it changes.
     */
    public void getGetSizeFileModels(boolean fileTransferBetweenRemoteHosts, String path,
                                     List<FileModel> fileSystemEntries, OnLibTorsanoSftpSessionActionListener listener) {
        mTransport.getGetSizeFileModels(fileTransferBetweenRemoteHosts, path, fileSystemEntries, listener);
    }

    public void listPath(SortMode sortType, List<FileModel> fileSystemEntries, String path,
                         OnLibTorsanoSftpSessionActionListener listener) {
        mTransport.listPath(sortType, fileSystemEntries, path, listener);
    }

    public void makeDirectory(String path, OnLibTorsanoSftpSessionActionListener listener) {
        mTransport.makeDirectory(path, listener);
    }

    public List<FileModel> prepareListOfLocalFiles(String path, List<FileModel> fileSystemEntries) {
        // Forwards to prepareListFilesForUpload and returns its list directly.
        return mTransport.prepareListFilesForUpload(path, fileSystemEntries);
    }

    public void prepareListForDeleteAndGet(boolean isGet, boolean isDelete, String path,
                                           List<FileModel> fileSystemEntries, OnLibTorsanoSftpSessionActionListener listener) {
        mTransport.prepareListForDeleteAndGet(isGet, isDelete, path, fileSystemEntries, listener);
    }

    public void remove(String path, boolean dir, OnLibTorsanoSftpSessionActionListener listener) {
        mTransport.remove(path, dir, listener);
    }

    public void rename(String oldPath, String newPath, OnLibTorsanoSftpSessionActionListener listener) {
        mTransport.rename(oldPath, newPath, listener);
    }

    public void requestHomePath(OnLibTorsanoSftpSessionActionListener listener) {
        mTransport.requestHomePath(listener);
    }

    public void changeStorageClass(String path, StorageClass storageClass, AbstractFileManager.StorageClassListener listener) {
        mTransport.changeStorageClass(path, storageClass, listener);
    }

    public void getStorageClass(String path, AbstractFileManager.StorageClassListener listener) {
        // Forwards to the transport's fetchStorageClass; the class arrives through the listener.
        mTransport.fetchStorageClass(path, listener);
    }

    /**
     * Returns the transport's S3 client and bucket as the transport reports them.
     */
    public AmazonS3Client getS3Client() {
        return mTransport.getS3Client();
    }

    public Bucket getS3Bucket() {
        return mTransport.getS3Bucket();
    }

    public void transferFile(int direction, String sourceDirectory, String fileName, String path,
                             boolean isLastFileEntry, boolean fileTransferBetweenRemoteHostsSessions,
                             SftpManager sourceFileManager, SftpManager destinationFileManager,
                             TransferMonitor transferMonitor, OnLibTorsanoSftpSessionActionListener listener) {
        // All ten arguments go to the transport unchanged and in the same order.
        mTransport.transferFile(direction, sourceDirectory, fileName, path, isLastFileEntry,
                fileTransferBetweenRemoteHostsSessions, sourceFileManager, destinationFileManager,
                transferMonitor, listener);
    }

    public void transferDirectory(int direction, boolean isLastFileEntry, String path,
                                  OnLibTorsanoSftpSessionActionListener listener) {
        mTransport.transferDirectory(direction, isLastFileEntry, path, listener);
    }
}
