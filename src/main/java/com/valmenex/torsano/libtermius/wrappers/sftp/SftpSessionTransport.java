/*
 * Adapts one SSH client's SFTP requests to the file-system session interface. Nearly every
 * operation passes the request to the client with an anonymous callback that forwards the answer
 * to the caller's action listener, usually as a message string that is empty on success and built
 * from the error code on failure. Two listener fields track the client and SFTP states and decide
 * when to notify connected, disconnected or failed. Scans for delete and download walk directory
 * trees one level at a time, listing every folder of a level before starting the next. File
 * transfers are handed to a new SftpFileTransfer, which is kept so it can be cancelled.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp;

import android.text.TextUtils;

import session.core.SessionLogger;
import app.torsano.model.SortMode;
import app.torsano.sftp.FileModel;
import app.torsano.sftp.FileUtils;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.terminal.transport.ssh.state.ClientStateListener;
import com.valmenex.torsano.libtermius.sftp.DirEntry;
import com.valmenex.torsano.libtermius.sftp.FileAttributes;
import com.valmenex.torsano.libtermius.sftp.IFileStreamController;
import com.valmenex.torsano.libtermius.sftp.IGeneralCallback;
import com.valmenex.torsano.libtermius.sftp.IListDirCallback;
import com.valmenex.torsano.libtermius.sftp.IReadFileCallback;
import com.valmenex.torsano.libtermius.sftp.IReadLinkCallback;
import com.valmenex.torsano.libtermius.sftp.IStatCallback;
import com.valmenex.torsano.libtermius.sftp.IWriteFileCallback;
import com.valmenex.torsano.libtermius.wrappers.LibTorsanoSshClient;
import com.valmenex.torsano.libtermius.wrappers.options.SftpOptions;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.valmenex.torsano.libtermius.wrappers.sftp.callbacks.LsCallback;
import com.valmenex.torsano.libtermius.wrappers.sftp.callbacks.ScanFolderCallback;
import com.server.auditor.ssh.client.sftp.aws.s3.S3SftpManager;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.sftpbrowser.TransferMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.core.Logger;

/**
 * Wraps one LibTorsanoSshClient as a file-system session. Connection is reported as ready only
 * after both the SSH client and the SFTP subsystem have signalled, and mChannelPath tracks the
 * last path resolved by the server.
 */
public class SftpSessionTransport extends FileSystemSessionTransport {

    /**
     * Replaced by each transferFile call that copies a file, so cancelTransferring stops only the
     * most recently started transfer; null until the first one.
     */
    private SftpFileTransfer mSftpFileTransfer;
    private IFileStreamController mFileReader;
    private IFileStreamController mFileWriter;
    /**
     * Starts empty and is overwritten by successful changePath and requestHomePath answers and by
     * setChannelPath; getCurrentPath returns it as is.
     */
    private String mChannelPath;
    private LibTorsanoSshClient mSftpClient;
    /**
     * Written only by the client-state listener and read by the SFTP ready callback to decide
     * whether to report the session as connected.
     */
    private SshState sshState;


    /**
     * The listener fields are declared further down, but as instance initializers they are
     * assigned before this body runs, so the client receives non-null listeners. Nothing connects
     * here; connect() must be called later for any state to be reported.
     */
    public SftpSessionTransport(SshOptions sshOptions) {
        mChannelPath = "";
        sshState = SshState.DISCONNECTED;
        mSftpClient = new LibTorsanoSshClient(sshOptions);
        mSftpClient.setSftpOptions(new SftpOptions());

        mSftpClient.setOnSftpStateChanged(mOnSftpStateChanged);
        mSftpClient.setOnClientStateChangedListener(mOnClientStateChanged);
    }

    // Derives the transfer direction code from the source and destination managers.
    private int correctTransferringDirection(SftpManager sourceFileManager, SftpManager destinationFileManager, int direction) {
        // Every null and S3 combination of the two managers is handled, so the incoming direction
        // is always replaced. For example, a null source with a non-S3 destination gives 0, and
        // two non-S3 managers give 1.
        if (sourceFileManager == null && destinationFileManager == null) {
            direction = 3;
        } else if (sourceFileManager == null && destinationFileManager != null) {
            if (destinationFileManager.isS3Manager()) {
                direction = 7;
            } else {
                direction = 0;
            }
        } else if (sourceFileManager != null && destinationFileManager == null) {
            if (sourceFileManager.isS3Manager()) {
                direction = 4;
            } else {
                direction = 2;
            }
        } else if (sourceFileManager != null && destinationFileManager != null) {
            if (sourceFileManager.isS3Manager() && destinationFileManager.isS3Manager()) {
                direction = 6;

            } else if (sourceFileManager.isS3Manager() && !destinationFileManager.isS3Manager()) {
                direction = 5;

            } else if (!sourceFileManager.isS3Manager() && destinationFileManager.isS3Manager()) {
                direction = 8;

            } else if (!sourceFileManager.isS3Manager() && !destinationFileManager.isS3Manager()) {
                direction = 1;
            }
        }
        return direction;
    }

    @Override
    public void changeMode(String path, final int mode,
                           final OnLibTorsanoSftpSessionActionListener sftpActionsListener) {
        Logger.log("--- changeMode path: %s mode: %s", path, mode);

        // The listener gets an empty string on success and a prefixed text from the error code on
        // failure.
        mSftpClient.changeMode(path, mode, new IGeneralCallback() {
            @Override
            public void onError(int i) {
                sftpActionsListener.onChangeModeRequestFinished("Change mode error: " + SftpOptions.getErrorByCode(i));
            }

            @Override
            public void onSuccess() {
                sftpActionsListener.onChangeModeRequestFinished("");
            }
        });
    }

    @Override
    public void changePath(String path, final OnLibTorsanoSftpSessionActionListener sftpActionsListener) {
        Logger.log("---> changePath();");

        // The path is escaped by updatePath before the server resolves it. Only a successful
        // answer updates mChannelPath, and an error passes the raw code to onError instead of a
        // message.
        mSftpClient.requestRealPath(updatePath(path), new IReadLinkCallback() {
            @Override
            public void onError(int i) {
                Logger.log("------ error changePath: %s", SftpOptions.getErrorByCode(i));
                sftpActionsListener.onError(i);
            }

            @Override
            public void onSuccess(String s) {
                mChannelPath = s;
                sftpActionsListener.onGetPathRequestFinished(s);
            }
        });
    }

    @Override
    public void connect() {
        // Returns right away; the outcome arrives later through mOnClientStateChanged and
        // mOnSftpStateChanged.
        mSftpClient.connect();
    }

    @Override
    public void disconnect() throws Exception {
        mSftpClient.close();
    }

    @Override
    public String getCurrentPath() {
        return mChannelPath;
    }

    @Override
    public void cancelTransferring() {
        Logger.log("--- CancelTransferring: %s", mSftpFileTransfer);
        // Stays null until transferFile has copied a file, so cancelling earlier does nothing.
        if (mSftpFileTransfer != null) {
            mSftpFileTransfer.stopTransfer();
        }
    }

    @Override
    public IFileStreamController getFileReader(String filePath, IReadFileCallback callback) {
        if (mSftpClient != null) {
            return mSftpClient.getSftpFileReader(filePath, callback);
        } else {
            return null;
        }
    }

    @Override
    public IFileStreamController getFileWriter(String filePath, int flags, IWriteFileCallback callback) {
        if (mSftpClient != null) {
            return mSftpClient.getSftpFileWriter(filePath, flags, callback);
        } else {
            return null;
        }
    }

    @Override
    public void getGetSizeFileModels(final boolean fileTransferBetweenRemoteHosts, String path, final List<FileModel> fileSystemEntries, final OnLibTorsanoSftpSessionActionListener sftpActionsListener) {
        Logger.log("---> getGetSizeModels() path: %s fileSystemEntriesCount: %s", path, fileSystemEntries.size());
        // One-element arrays act as mutable counters, because the anonymous callbacks can capture
        // only effectively final locals.
        final long[] totalSize = {0};
        final int[] answered = {0};
        // The last stat's answer starts the transfer on the client's thread, which refills the
        // caller's list while this loop may still walk it: the loop walks a copy.
        final List<FileModel> entries = new ArrayList<>(fileSystemEntries);
        // With no entries no callback would ever fire, so zero is reported here instead.
        if (entries.isEmpty()) {
            sftpActionsListener.onRequestSizeExecuted(fileTransferBetweenRemoteHosts, path, 0);
            return;
        }

        for (final FileModel fileSystemEntry : entries) {
            // Entries are joined to the directory with "/", so path should not end in a separator.
            final String pathToFile = String.format("%s/%s", path, fileSystemEntry.getFileName());
            mSftpClient.requestStat(pathToFile, new IStatCallback() {
                @Override
                public void onSuccess(FileAttributes fileAttributes) {
                    Logger.log("--- Entry: %s size: %s bytes", pathToFile, fileAttributes.getSize());
                    totalSize[0] += fileAttributes.getSize();
                    // The total is reported once every stat has answered, successfully or not.
                    if (++answered[0] == entries.size()) {
                        sftpActionsListener.onRequestSizeExecuted(fileTransferBetweenRemoteHosts,
                                                                  path, totalSize[0]);
                    }
                }

                @Override
                public void onError(int i) {
                    // A failed stat still counts as an answer but adds nothing to the total.
                    if (++answered[0] == entries.size()) {
                        sftpActionsListener.onRequestSizeExecuted(fileTransferBetweenRemoteHosts,
                                                                  path, totalSize[0]);
                    }
                }
            });
        }
    }

    @Override
    public SessionLogger getLogger() {
        return mSftpClient.getLogger();
    }

    @Override
    public void getPutSizeFileModels(final String path, final List<FileModel> fileSystemEntries) {
        Logger.log("---> getPutSizeModels();");

        // No listener is involved; the work is done by FileUtils on the local side.
        FileUtils.totalSize(path, fileSystemEntries);
    }

    @Override
    public boolean isConnected() {
        return mSftpClient.isConnected();
    }

    @Override
    public void listPath(final SortMode sortType,
                         final List<FileModel> fileSystemEntries,
                         final String path,
                         final OnLibTorsanoSftpSessionActionListener sftpActionsListener) {
        Logger.log("---> listPath(%s);", path);
        // The caller's list is extended in place and then sorted, so any entries it already held
        // are kept and sorted with the new ones. On error the list is reported unchanged, with the
        // raw error code in the message.
        IListDirCallback iListDirCallback = new IListDirCallback() {

            @Override
            public void onSuccess(DirEntry[] dirEntries) {
                Logger.log("---> listPath() SUCCESS!");
                List<DirEntry> entries = Arrays.asList(dirEntries);
                if (entries.size() != 0) { //response from server isn't empty
                    FileModel.appendEntries(entries, fileSystemEntries);
                }
                Logger.log("---> listPath() pre prepare");
                FileUtils.sortFiles(fileSystemEntries, path, sortType);
                Logger.log("---> listPath() pre lsFinishedRequest");
                sftpActionsListener.onLsRequestFinished(fileSystemEntries, "");
            }

            @Override
            public void onError(int i) {
                Logger.log("--- ls error: %s path: %s", i, path);
                sftpActionsListener.onLsRequestFinished(fileSystemEntries, "LS error: " + i);
            }
        };
        // The listed path is escaped, unlike the per-folder listings made by lsDirectory during
        // scans.
        mSftpClient.listPath(updatePath(path), iListDirCallback);
    }

    @Override
    public void makeDirectory(final String path, final OnLibTorsanoSftpSessionActionListener sftpActionsListener) {
        // The path is sent as given, without updatePath escaping.
        mSftpClient.makeSftpDirectory(path, new IGeneralCallback() {
            @Override
            public void onError(int i) {
                Logger.log("------ error during directory creation: %s", SftpOptions.getErrorByCode(i));
                sftpActionsListener.onMkDirRequestFinished("Error: " + SftpOptions.getErrorByCode(i));
            }

            @Override
            public void onSuccess() {
                Logger.log("------ directory %s was created", path);
                sftpActionsListener.onMkDirRequestFinished("");
            }
        });
    }

    @Override
    public List<FileModel> prepareListFilesForUpload(String path, List<FileModel> fileSystemEntries) {
        Logger.log("--- preparePutList()");
        return FileUtils.listRecursive(path, fileSystemEntries);
    }

    @Override
    public void prepareListForDeleteAndGet(boolean isGet, boolean isDelete,
                                           String path, List<FileModel> fileSystemEntries,
                                           final OnLibTorsanoSftpSessionActionListener listener) {
        // initialModels collects the selection plus everything under the selected directories,
        // each directory ahead of its contents. The listener runs once, after the whole tree has
        // been listed.
        List<FileModel> initialModels = new ArrayList<>();
        scanEntries(path, initialModels, fileSystemEntries, () ->
                listener.onFilesListPrepared(isGet, isDelete, path, initialModels));
    }

    @Override
    public void remove(final String path, final boolean dir, final OnLibTorsanoSftpSessionActionListener sftpActionsListener) {
        Logger.log("--- remove path: (%s) isDir: %s", path, dir);

        IGeneralCallback operationFinishedCallback;

        // Directory and file removals report through different listener methods. On error the path
        // is passed back, and on success an empty path is sent.
        if (dir) {
            operationFinishedCallback = new IGeneralCallback() {
                @Override
                public void onError(int i) {
                    Logger.log("------ Error during directory removing: %s", SftpOptions.getErrorByCode(i));
                    sftpActionsListener.onRmDirRequestFinished("Error: " + SftpOptions.getErrorByCode(i), path, v -> {});
                }

                @Override
                public void onSuccess() {
                    Logger.log("------ Directory was removed success");
                    sftpActionsListener.onRmDirRequestFinished("", "", v -> {});
                }
            };
        } else {
            operationFinishedCallback = new IGeneralCallback() {
                @Override
                public void onError(int i) {
                    Logger.log("------ Error during file removing: %s", SftpOptions.getErrorByCode(i));
                    sftpActionsListener.onRmRequestFinished("Error: " + SftpOptions.getErrorByCode(i), path);
                }

                @Override
                public void onSuccess() {
                    Logger.log("------ File was removed success");
                    sftpActionsListener.onRmRequestFinished("", "");
                }
            };
        }

        mSftpClient.removeFileOrDirectory(dir, path, operationFinishedCallback);
    }

    @Override
    public void rename(final String oldPath,
                       final String newPath,
                       final OnLibTorsanoSftpSessionActionListener sftpActionsListener) {
        Logger.log("---> rename();");
        // Identical paths skip the server and are reported as success right away.
        if (!newPath.equals(oldPath)) {
            mSftpClient.rename(oldPath, newPath, new IGeneralCallback() {
                @Override
                public void onError(int i) {
                    sftpActionsListener.onRenameRequestFinished("Rename error: " + SftpOptions.getErrorByCode(i));
                }

                @Override
                public void onSuccess() {
                    sftpActionsListener.onRenameRequestFinished("");
                }
            });
        } else {
            sftpActionsListener.onRenameRequestFinished("");
        }
    }

    @Override
    public void requestHomePath(final OnLibTorsanoSftpSessionActionListener sftpActionsListener) {
        // On error only a log line is written and the listener is not called, so callers waiting
        // on the home path get no answer.
        mSftpClient.requestRealPath("", new IReadLinkCallback() {
            @Override
            public void onError(int i) {
                Logger.log("------ error requestSftpHomePath: %s", SftpOptions.getErrorByCode(i));
            }

            @Override
            public void onSuccess(String s) {
                mChannelPath = s;
                sftpActionsListener.onGetHomePathRequestFinished(s);
            }
        });
    }

    /**
     * Sets the path directly, without asking the server to resolve it.
     */
    public void setChannelPath(String path) {
        this.mChannelPath = path;
    }

    /**
     * Storage classes and the S3 client and bucket are S3 features: here the storage-class calls
     * do nothing and both getters return null.
     */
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
    public void transferDirectory(final int direction, final boolean isLastFileEntry,
                                  final String path, final OnLibTorsanoSftpSessionActionListener sftpActionsListener) {
        // On success the same direction and last-entry flag are passed on through
        // onFileTransferred, so the caller's transfer sequence can continue. A failure is reported
        // through the mkdir listener instead.
        mSftpClient.makeSftpDirectory(path, new IGeneralCallback() {
            @Override
            public void onError(int i) {
                Logger.log("------ error during directory creation: %s", SftpOptions.getErrorByCode(i));
                sftpActionsListener.onMkDirRequestFinished("Error: " + SftpOptions.getErrorByCode(i));
            }

            @Override
            public void onSuccess() {
                Logger.log("------ directory %s was created", path);
                sftpActionsListener.onFileTransferred(direction, isLastFileEntry);
            }
        });
    }

    @Override
    public void transferFile(int direction, final String sourceDirectory,
                             final String fileName,
                             String path, final boolean isLastFileEntry,
                             final boolean fileTransferBetweenRemoteHostsSessions,
                             SftpManager sourceFileManager,
                             SftpManager destinationFileManager,
                             TransferMonitor transferMonitor,
                             OnLibTorsanoSftpSessionActionListener sftpActionsListener) {
        AmazonS3Client s3Client;
        final String remoteSrcFile;
        // The caller's direction is ignored and recomputed from the two managers.
        direction = correctTransferringDirection(sourceFileManager, destinationFileManager, direction);
        Bucket s3Bucket;

        // When copying between remote sessions this call handles directory entries. Directions 2
        // and 4 create a local folder, and 0, 1, 5, 7 and 8 (where the destination manager is
        // always non-null) create it under the destination session's current path. Directions 3
        // and 6 match neither branch and produce no listener call.
        if (fileTransferBetweenRemoteHostsSessions) {
            if (direction == 2 || direction == 4) {
                new File(path).mkdir();
                sftpActionsListener.onFileTransferred(direction, isLastFileEntry);
            } else if (direction == 0 || direction == 1 || direction == 5
                    || direction == 7 || direction == 8) {
                final String destinationPathDir = String.format("%s/%s", destinationFileManager.getFileSystemSession().getCurrentPath(), fileName);
                destinationFileManager.getFileSystemSession().transferDirectory(direction, isLastFileEntry, destinationPathDir, sftpActionsListener);
            }

        } else {
            // Regular file copy: the source is the directory and name joined with "/".
            remoteSrcFile = String.format("%s/%s", sourceDirectory, fileName);

            // The S3 client and bucket come from the destination only when it is an S3 manager;
            // otherwise both are passed as null.
            if (destinationFileManager != null && destinationFileManager.isS3Manager()) {
                S3SftpManager s3FileManager = (S3SftpManager) destinationFileManager;
                s3Client = s3FileManager.getS3Client();
                s3Bucket = s3FileManager.getBucket();
            } else {
                s3Client = null;
                s3Bucket = null;
            }

            mSftpFileTransfer = new SftpFileTransfer(direction, sourceDirectory, fileName,
                    path, isLastFileEntry, sourceFileManager, destinationFileManager,
                    transferMonitor, sftpActionsListener, s3Client, s3Bucket);
            mSftpFileTransfer.startTransfer();
        }
    }

    /**
     * Works breadth-first: adds every entry of the current level to initialModels, lists every
     * folder of that level, and once all listings have answered, successfully or not, recurses on
     * the gathered children. Child names are relative paths, so absolutePath stays fixed. For a
     * selection [a (dir), b] where a holds c, the first pass adds a and b and lists a; the second
     * adds "a/c", finds no folders and calls scanFinished.
     */
    private void scanEntries(String absolutePath, List<FileModel> initialModels,
                             List<FileModel> scannedModels, ScanFolderCallback callback) {

        List<FileModel> folderList = new ArrayList<>();
        List<FileModel> entries = new ArrayList<>();

        for (FileModel entry : scannedModels) {
            if (entry.isDirectory()) {
                initialModels.add(entry);
                folderList.add(entry);
            } else {
                initialModels.add(entry);
            }
        }

        final int countOfFolders = folderList.size();

        LsCallback lsCallback;

        if (countOfFolders != 0) {
            lsCallback = new LsCallback() {

                // Counts answers for this level only; each recursion creates a new callback with
                // its own counter and folder count.
                int callbacksCounter = 0;

                @Override
                public void lsFinishedSuccess(List<FileModel> modelList) {
                    entries.addAll(modelList);
                    callbacksCounter++;
                    if (callbacksCounter == countOfFolders) {
                        scanEntries(absolutePath, initialModels, entries, callback);
                    }
                }

                @Override
                public void lsFinishedError() {
                    // A folder that cannot be listed contributes no children, but the scan still
                    // continues.
                    callbacksCounter++;
                    if (callbacksCounter == countOfFolders) {
                        scanEntries(absolutePath, initialModels, entries, callback);
                    }
                }
            };
        } else {
            callback.scanFinished();
            return;
        }

        for (FileModel entry : folderList) {
            lsDirectory(absolutePath, entry, lsCallback);
        }
    }

    private void lsDirectory(String absolutePath, final FileModel fileSystemEntry, final LsCallback lsCallback) {
        // Lists the folder's path as given, without updatePath escaping.
        final List<FileModel> foundEntriesByLs = new ArrayList<>();

        String path = String.format("%s/%s", absolutePath, fileSystemEntry.getFileName());
        mSftpClient.listPath(path, new IListDirCallback() {

            @Override
            public void onError(int errorCode) {
                lsCallback.lsFinishedError();
            }

            @Override
            public void onSuccess(DirEntry[] dirEntries) {
                List<DirEntry> entries = Arrays.asList(dirEntries);

                for (DirEntry DirEntry : entries) {
                    // Skipping "." and ".." keeps the scan from listing the same folder or its
                    // parent again on every level, which would never end.
                    if (!(".".equals(DirEntry.getName()) ||
                          "..".equals(DirEntry.getName()))) {
                        FileModel fileModel = FileModel.fromDirEntry(DirEntry);
                        // Each child's name becomes "parent/child", relative to the scan's
                        // absolutePath, so the next level builds its full path correctly.
                        fileModel.setFileName(fileSystemEntry.getFileName() +
                                              File.separator + DirEntry.getName());
                        foundEntriesByLs.add(fileModel);
                    }
                }
                lsCallback.lsFinishedSuccess(foundEntriesByLs);
            }
        });
    }

    /**
     * Puts a backslash before each backslash, question mark and asterisk. Backslashes go first so
     * escapes added later are not doubled: "a*b\c" becomes "a\*b\\c". Null or empty input is
     * returned unchanged.
     */
    private String updatePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            path = path.replaceAll("\\\\", "\\\\\\\\");
            path = path.replaceAll("\\?", "\\\\?");
            path = path.replaceAll("\\*", "\\\\*");
        }
        return path;
    }

    /**
     * SFTP failure is reported whatever the SSH state. Readiness is reported only if the client
     * has already connected; onConnected itself never notifies, so a ready signal that arrives
     * earlier is not reported.
     */
    private OnSftpStateChanged mOnSftpStateChanged = new OnSftpStateChanged() {

        @Override
        public void onFailed() {
            notifyOnFail(new Exception("Sftp connection was failed"));
        }

        @Override
        public void onReady() {
            if (sshState == SshState.CONNECTED) {
                notifyOnConnected();
            }
        }
    };

    /**
     * Records the client state for the SFTP ready check; disconnection and failure are passed on
     * immediately.
     */
    private ClientStateListener mOnClientStateChanged = new ClientStateListener() {

        @Override
        public void onConnected() {
            sshState = SshState.CONNECTED;
        }

        @Override
        public void onDisconnected() {
            sshState = SshState.DISCONNECTED;
            notifyOnDisconnected();
        }

        @Override
        public void onFailed(Exception e) {
            sshState = SshState.FAILED;
            notifyOnFail(e);
        }
    };

    private enum SshState {
        CONNECTED, DISCONNECTED, FAILED
    }
}
