/*
 * Adapts the shared SftpManager to an S3 bucket session. The bucket name is kept here, while the
 * bucket, the S3 client, the current path and storage-class requests come from or go to the
 * FileSystemSession given to the constructor. The terminal-bound operations have S3 forms: putPath
 * reports false, getTerminalSession returns null, and calculateSizeChoosen and changeMode do
 * nothing. isS3Manager returning true lets callers tell this manager apart from the other
 * SftpManager implementations.
 */
package com.server.auditor.ssh.client.sftp.aws.s3;

import app.torsano.sftp.FileModel;
import terminal.session.TerminalSession;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.sftpbrowser.CalcSizeListener;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.List;

public class S3SftpManager extends SftpManager {

    private String bucketName;

    public S3SftpManager(FileSystemSession fileSystemSession, String bucketName) {
        super(fileSystemSession, -120L, null);
        this.bucketName = bucketName;
    }

    @Override
    public Connection getSshConnection() {
        return mConnection;
    }

    @Override
    public String getBucketName() {
        return bucketName;
    }

    @Override
    public void getChannelPath() {
        // Copies the session's path into mCurrentPath; getRealCurrentPath only reports that field,
        // so this must run first or the listener receives the previous value.
        mCurrentPath = mFileSystemSession.getCurrentPath();
    }

    @Override
    public boolean isS3Manager() {
        return true;
    }

    public Bucket getBucket() {
        return mFileSystemSession.getS3Bucket();
    }

    public AmazonS3Client getS3Client() {
        return mFileSystemSession.getS3Client();
    }


    @Override
    public void changeStorageClass(String path, StorageClass storageClass, AbstractFileManager.StorageClassListener listener) {
        // Forwarded unchanged; the outcome reaches the listener's callbacks, such as those in
        // TransferProgress.
        mFileSystemSession.changeStorageClass(path, storageClass, listener);
    }

    @Override
    public void getStorageClass(String path, AbstractFileManager.StorageClassListener listener) {
        mFileSystemSession.getStorageClass(path, listener);
    }

    @Override
    public boolean putPath(String path, TerminalSession terminalSession) {
        return false;
    }

    @Override
    public void getRealCurrentPath() {
        // Reports the stored path without asking the session again.
        mOnLibTorsanoSftpSessionActionListener.onGetPathRequestFinished(mCurrentPath);
    }

    @Override
    public void calculateSizeChoosen(String path, List<FileModel> files, CalcSizeListener calcSizeListener) {
    }

    @Override
    public TerminalSession getTerminalSession() {
        return null;
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public void changeMode(String absolutePath, int mode) {

    }

    @Override
    public void rename(String oldPath, String newPath) {
        super.rename(oldPath, newPath);
    }

    @Override
    public long getId() {
        return 0;
    }
}
