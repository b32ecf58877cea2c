/*
 * Serves the device's storage as a file-system session. Each operation builds a java.io.File for
 * the given path, does the work at once on the calling thread and reports to the listener, using
 * an empty string for success and a message otherwise. connect and disconnect only flip a flag and
 * notify. The current directory lives in mCurrentPath, which changePath and requestHomePath set.
 * Copies are delegated to an SftpFileTransfer kept in mFileTransfer so it can be cancelled. A
 * transfer between two remote sessions instead hands directory creation to the destination
 * session's transport.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.os.Environment;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.torsano.libtermius.sftp.IFileStreamController;
import com.valmenex.torsano.libtermius.sftp.IReadFileCallback;
import com.valmenex.torsano.libtermius.sftp.IWriteFileCallback;
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSessionTransport;
import com.valmenex.torsano.libtermius.wrappers.sftp.OnLibTorsanoSftpSessionActionListener;
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpFileTransfer;
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.sftpbrowser.TransferMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.torsano.model.SortMode;
import app.torsano.sftp.FileModel;
import app.torsano.sftp.FileUtils;
import session.core.SessionLogger;

/**
 * The device's own storage as a file-system session: the file operations run on java.io.File and
 * answer at once through the listener.
 */
public class LocalFileSystemSessionTransport extends FileSystemSessionTransport {

    /**
     * Empty until changePath or requestHomePath sets it.
     */
    private String mCurrentPath = "";
    private boolean mConnected;
    private SftpFileTransfer mFileTransfer;

    @Override
    public void connect() {
        mConnected = true;
        notifyOnConnected();
    }

    @Override
    public void disconnect() {
        mConnected = false;
        notifyOnDisconnected();
    }

    @Override
    public SessionLogger getLogger() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void changeMode(String path, int mode, OnLibTorsanoSftpSessionActionListener listener) {
        File file = new File(path);
        // Maps the Unix mode onto File's three permission setters, each with an ownerOnly flag
        // that is true when neither group nor other has that bit. For example, 0644 gives readable
        // for all, writable for the owner only, and not executable. The non-short-circuit & makes
        // all three setters run even when one fails, and done is true only if all three succeeded.
        boolean done = file.setReadable((mode & 0444) != 0, (mode & 0044) == 0)
                & file.setWritable((mode & 0222) != 0, (mode & 0022) == 0)
                & file.setExecutable((mode & 0111) != 0, (mode & 0011) == 0);
        // An empty message tells the listener the change worked, the same convention the other
        // operations here use.
        listener.onChangeModeRequestFinished(done ? "" : "Change mode error: permission denied");
    }

    @Override
    public void changePath(String path, OnLibTorsanoSftpSessionActionListener listener) {
        File file = new File(path);
        // Missing paths and plain files are both rejected with error code 2, and the current path
        // stays as it was.
        if (!file.isDirectory()) {
            listener.onError(2);
            return;
        }
        try {
            // The canonical form resolves symlinks and . or .. segments; if that throws, the
            // absolute path is kept so the session still moves.
            mCurrentPath = file.getCanonicalPath();
        } catch (Exception e) {
            mCurrentPath = file.getAbsolutePath();
        }
        listener.onGetPathRequestFinished(mCurrentPath);
    }

    @Override
    public String getCurrentPath() {
        return mCurrentPath;
    }

    @Override
    public void cancelTransferring() {
        // Stops only the transfer most recently started by transferFile; nothing happens if none
        // has started.
        if (mFileTransfer != null) {
            mFileTransfer.stopTransfer();
        }
    }

    @Override
    public IFileStreamController getFileReader(String filePath, IReadFileCallback callback) {
        return null;
    }

    @Override
    public IFileStreamController getFileWriter(String filePath, int flags, IWriteFileCallback callback) {
        return null;
    }

    @Override
    public void getGetSizeFileModels(boolean fileTransferBetweenRemoteHosts, String path,
                                     List<FileModel> fileSystemEntries, OnLibTorsanoSftpSessionActionListener listener) {
        // Sums the sizes through FileUtils.totalSize and reports them at once, echoing the
        // remote-hosts flag back to the listener.
        listener.onRequestSizeExecuted(fileTransferBetweenRemoteHosts, path, FileUtils.totalSize(path, fileSystemEntries));
    }

    @Override
    public void getPutSizeFileModels(String path, List<FileModel> fileSystemEntries) {
        FileUtils.totalSize(path, fileSystemEntries);
    }

    @Override
    public void listPath(SortMode sortType, List<FileModel> fileSystemEntries, String path,
                         OnLibTorsanoSftpSessionActionListener listener) {
        // listFiles returns null when the path is not a readable directory; that case is reported
        // as an LS error and the entries list is left untouched.
        File[] files = new File(path).listFiles();
        if (files == null) {
            listener.onLsRequestFinished(fileSystemEntries, "LS error: " + path);
            return;
        }
        // Entries are appended to the caller's list, so any items already in it stay and the new
        // ones follow them.
        for (File file : files) {
            fileSystemEntries.add(FileUtils.toFileModel(file));
        }
        FileUtils.sortFiles(fileSystemEntries, path, sortType);
        listener.onLsRequestFinished(fileSystemEntries, "");
    }

    @Override
    public void makeDirectory(String path, OnLibTorsanoSftpSessionActionListener listener) {
        // mkdir creates only the last path segment, so a missing parent or an existing directory
        // both give the error message.
        listener.onMkDirRequestFinished(new File(path).mkdir() ? "" : "Error: cannot create " + path);
    }

    @Override
    public List<FileModel> prepareListFilesForUpload(String path, List<FileModel> fileSystemEntries) {
        return FileUtils.listRecursive(path, fileSystemEntries);
    }

    @Override
    public void prepareListForDeleteAndGet(boolean isGet, boolean isDelete, String path,
                                           List<FileModel> fileSystemEntries, OnLibTorsanoSftpSessionActionListener listener) {
        // The listener gets its own ArrayList, separate from whatever listRecursive returned.
        List<FileModel> models = new ArrayList<>(FileUtils.listRecursive(path, fileSystemEntries));
        listener.onFilesListPrepared(isGet, isDelete, path, models);
    }

    @Override
    public void remove(String path, boolean dir, OnLibTorsanoSftpSessionActionListener listener) {
        // File.delete removes a directory only when it is empty, so a directory with contents
        // reports the error along with its path.
        boolean removed = new File(path).delete();
        if (dir) {
            // On success both the message and the path are empty strings; the last argument is a
            // callback that does nothing.
            listener.onRmDirRequestFinished(removed ? "" : "Error: cannot remove", removed ? "" : path, v -> { });
        } else {
            listener.onRmRequestFinished(removed ? "" : "Error: cannot remove", removed ? "" : path);
        }
    }

    @Override
    public void rename(String oldPath, String newPath, OnLibTorsanoSftpSessionActionListener listener) {
        // Renaming a path to itself counts as success without touching the disk; otherwise
        // renameTo's result decides.
        boolean renamed = newPath.equals(oldPath) || new File(oldPath).renameTo(new File(newPath));
        listener.onRenameRequestFinished(renamed ? "" : "Rename error: " + oldPath);
    }

    @Override
    public void requestHomePath(OnLibTorsanoSftpSessionActionListener listener) {
        // Also moves the current path to the external storage root, so getCurrentPath returns home
        // after this call.
        mCurrentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        listener.onGetHomePathRequestFinished(mCurrentPath);
    }

    @Override
    public void changeStorageClass(String path, StorageClass storageClass, AbstractFileManager.StorageClassListener listener) {
    }

    @Override
    public void fetchStorageClass(String path, AbstractFileManager.StorageClassListener listener) {
    }

    @Override
    public AmazonS3Client getS3Client() {
        return null;
    }

    @Override
    public Bucket getS3Bucket() {
        return null;
    }

    @Override
    public void transferDirectory(int direction, boolean isLastFileEntry, String path,
                                  OnLibTorsanoSftpSessionActionListener listener) {
        // The directory is created and the transfer is reported done whether or not mkdir
        // succeeded, for example when the directory already exists.
        new File(path).mkdir();
        listener.onFileTransferred(direction, isLastFileEntry);
    }

    @Override
    public void transferFile(int direction, String sourceDirectory, String fileName, String path,
                             boolean isLastFileEntry, boolean fileTransferBetweenRemoteHostsSessions,
                             SftpManager sourceFileManager, SftpManager destinationFileManager,
                             TransferMonitor transferMonitor, OnLibTorsanoSftpSessionActionListener listener) {
        // For a copy between two remote sessions, this side only creates the target directory. It
        // does so locally when there is no destination manager, and otherwise through the
        // destination transport under that session's current path. For example, current path
        // /home/u and fileName docs give /home/u/docs.
        if (fileTransferBetweenRemoteHostsSessions) {
            if (destinationFileManager == null) {
                new File(path).mkdir();
                listener.onFileTransferred(direction, isLastFileEntry);
            } else {
                destinationFileManager.getFileSystemSession().mTransport.transferDirectory(direction, isLastFileEntry,
                        String.format("%s/%s", destinationFileManager.getFileSystemSession().getCurrentPath(), fileName), listener);
            }
            return;
        }
        AmazonS3Client s3Client = null;
        Bucket s3Bucket = null;
        // The S3 client and bucket are passed only when the destination is an S3 manager; for any
        // other destination both stay null.
        if (destinationFileManager != null && destinationFileManager.isS3Manager()) {
            s3Client = destinationFileManager.getFileSystemSession().getS3Client();
            s3Bucket = destinationFileManager.getFileSystemSession().getS3Bucket();
        }
        // Built with both managers and the listener, then started at once; keeping it in the field
        // is what lets cancelTransferring reach it.
        mFileTransfer = new SftpFileTransfer(direction, sourceDirectory, fileName, path, isLastFileEntry,
                sourceFileManager, destinationFileManager, transferMonitor, listener, s3Client, s3Bucket);
        mFileTransfer.startTransfer();
    }
}
