/*
 * Drives a remote file browser and file transfers through one FileSystemSession, with the
 * session's results reported to the stored listener. Navigation keeps a back/forward list in the
 * inherited mHistroryPaths and mIdxHistory. A transfer starts with one of the start methods, which
 * record the source and destination managers, the entry list and the TransferMonitor, and then get
 * the total size. Local sizes are summed at once and lead straight into prepareListForUpload.
 * Remote sizes are requested from the session. transferEntries then hands files to
 * transferNextFileFromList one at a time, sharing the pending list, the monitor and the first-file
 * flag.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp;

import terminal.session.TerminalSession;
import app.torsano.model.SortMode;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftpbrowser.TransferMonitor;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.sftpbrowser.CalcSizeListener;
import com.server.auditor.ssh.client.models.connections.Connection;
import app.torsano.sftp.FileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.core.Logger;

/**
 * Wraps one FileSystemSession and drives navigation, deletion and queued one-by-one transfers
 * through it; results arrive via the listener set in setLibTorsanoSftpActionListener.
 */
public class SftpManager extends AbstractFileManager {

    /**
     * Transfer direction codes passed through transferEntries to FileSystemSession.transferFile;
     * inside this class only FROM_LOCAL_TO_S3, FROM_LOCAL_TO_REMOTE and FROM_LOCAL_TO_LOCAL are
     * ever chosen, in prepareListForUpload.
     */
    public static final int FROM_LOCAL_TO_REMOTE = 0;

    public static final int FROM_REMOTE_TO_REMOTE = 1;

    public static final int FROM_REMOTE_TO_LOCAL = 2;

    public static final int FROM_LOCAL_TO_LOCAL = 3;

    public static final int FROM_S3_TO_LOCAL = 4;

    public static final int FROM_S3_TO_REMOTE = 5;

    public static final int FROM_S3_TO_S3 = 6;

    public static final int FROM_LOCAL_TO_S3 = 7;

    public static final int FROM_REMOTE_TO_S3 = 8;

    public FileSystemSession mFileSystemSession;

    protected OnLibTorsanoSftpSessionActionListener mOnLibTorsanoSftpSessionActionListener;

    /**
     * Null when the source side is local storage; passed to transferFile as is.
     */
    private SftpManager mSourceSftpManager;

    /**
     * Null when the destination is local storage; when it is an S3 manager, transfers use S3
     * direction codes and pass the bare destination folder.
     */
    private SftpManager mDestinationSftpManager;

    /**
     * Holds the very list object handed to a start method, so transferEntries clearing and
     * refilling it, and transferNextFileFromList removing its head, change the caller's list too.
     */
    private List<FileModel> mListFileSystemEntry;

    private String mDestinationPath = "";

    private String mAbsSourcePath = "";

    private long mId;

    /**
     * Lets transferNextFileFromList skip ending the monitor before the first file; reset to true
     * when the list drains or endOfTransferring runs.
     */
    private boolean mIsFirstFileTransferring = true;

    private TransferMonitor mSftpProgressMonitor;

    protected Connection mConnection;

    private TerminalSession mTerminalSession;

    /**
     * Rejects a null session with a NullPointerException; id and connection are stored unchecked.
     */
    public SftpManager(FileSystemSession fileSystemSession, long id,
                       Connection connection) {
        if (fileSystemSession == null) {
            throw new NullPointerException("Sftp Session cannot be null");
        }
        mFileSystemSession = fileSystemSession;
        mId = id;
        mConnection = connection;
    }

    /**
     * The terminal session kept here is the fallback target of putPath.
     */
    public SftpManager(FileSystemSession fileSystemSession, long id,
                       Connection connection, TerminalSession terminalSession) {
        this(fileSystemSession, id, connection);
        mTerminalSession = terminalSession;
    }

    /**
     * Drops any forward entries before recording a path, as in a browser. Example: history [/a,
     * /b, /c] at index 0, then addHistory("/d") removes /c and /b, moves the index to 1 and
     * appends /d, giving [/a, /d]. The index still grows when the path equals the last entry and
     * nothing is appended, so it can pass the end; cdBackward clamps it.
     */
    public void addHistory(String path) {
        if (this.mIdxHistory != this.mHistroryPaths.size() - 1) {
            int size = this.mHistroryPaths.size();
            for (int i = mIdxHistory + 1; i < size; i++) {
                this.mHistroryPaths.remove(this.mHistroryPaths.size() - 1);
            }
        }
        this.mIdxHistory++;
        if ((this.mHistroryPaths.size() == 0) || !(mHistroryPaths.get(this.mHistroryPaths.size() - 1).equals(path))) {
            this.mHistroryPaths.add(path);
        }
    }

    /**
     * Sums only the sizes stored in the given models, without walking directories, and reports the
     * total synchronously; the listener is also kept in the inherited field.
     */
    @Override
    public void calculateSizeChoosen(String remotePath, List<FileModel> entries, CalcSizeListener onSftpCalculateSizeListener) {
        mOnSftpCalcSizeListener = onSftpCalculateSizeListener;
        long size = 0;
        for (FileModel entry : entries) {
            size += entry.getSize();
        }

        onSftpCalculateSizeListener.onSizeCalculated(size);
    }

    public void cancelTransferring() {
        Logger.log("--- Cancel of transferring", new Object[0]);
        mFileSystemSession.cancelTransferring();
    }

    /**
     * History is recorded as soon as the change is requested, not after the session reports
     * success.
     */
    @Override
    public void cd(String path) {
        Logger.log("--- cd path: %s", path);
        mFileSystemSession.changePath(path, mOnLibTorsanoSftpSessionActionListener);
        addHistory(path);
    }

    /**
     * Steps the index back, pulls it down to the last entry if it was past the end, and revisits
     * that path without adding history.
     */
    @Override
    public void cdBackward() {
        Logger.log("--- cdBackward()", new Object[0]);
        --mIdxHistory;
        if (mIdxHistory >= mHistroryPaths.size()) {
            mIdxHistory = mHistroryPaths.size() - 1;
        }
        cdWithoutHistory(mHistroryPaths.get(mIdxHistory));
    }

    /**
     * Steps the index forward and revisits that path without changing the history list.
     */
    @Override
    public void cdForward() {
        Logger.log("--- cdForward()", new Object[0]);
        ++mIdxHistory;
        cdWithoutHistory(mHistroryPaths.get(mIdxHistory));
    }

    /**
     * Used by back/forward navigation so that revisiting a path leaves the history unchanged.
     */
    @Override
    protected void cdWithoutHistory(String path) {
        Logger.log("--- cdWithoutHistory: %s", path);
        mFileSystemSession.changePath(path, mOnLibTorsanoSftpSessionActionListener);
    }

    @Override
    public void changeMode(String item, int permission) {
        mFileSystemSession.changeMode(item, permission,
                mOnLibTorsanoSftpSessionActionListener);
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    /**
     * Destination managers are asked this in prepareListForUpload and transferNextFileFromList;
     * false here selects the remote direction code and a full file path.
     */
    @Override
    public boolean isS3Manager() {
        return false;
    }

    /**
     * S3-only operation: here it only logs, and the listener is never called.
     */
    @Override
    public void changeStorageClass(String item, StorageClass storageClass, StorageClassListener storageClassListener) {
        Logger.log("--- Method only for S3Manager", new Object[0]);
    }

    /**
     * Closes and stops the monitor and clears the source manager and first-file flag; the
     * destination manager and pending list are left as they are.
     */
    public void endOfTransferring() {
        Logger.log("--- End of transferring", new Object[0]);
        mSftpProgressMonitor.end();
        mSftpProgressMonitor.stop();
        mSourceSftpManager = null;
        mIsFirstFileTransferring = true;
    }

    /**
     * Caches the session's path in mCurrentPath, which ls, rm(List), removePreparedEntries and
     * getRealCurrentPath read.
     */
    @Override
    public void getChannelPath() {
        mCurrentPath = mFileSystemSession.getCurrentPath();
    }

    public FileSystemSession getFileSystemSession() {
        return mFileSystemSession;
    }

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Reports the cached mCurrentPath without asking the session, so getChannelPath must run first
     * for a current value.
     */
    @Override
    public void getRealCurrentPath() {
        mOnLibTorsanoSftpSessionActionListener.onGetPathRequestFinished(mCurrentPath);
    }

    /**
     * The sizes arrive later through the listener, not as a return value.
     */
    public void getSizeOfFilesOnRemoteHost(boolean isForTransferOnlyFiles, String remotePath, List<FileModel> entries) {
        mFileSystemSession.getGetSizeFileModels(isForTransferOnlyFiles, remotePath, entries,
                mOnLibTorsanoSftpSessionActionListener);
    }

    /**
     * Directories are measured by walking the local disk and files by their model size. Example: a
     * 100-byte file plus a folder holding 50- and 30-byte files gives 180. The total then goes
     * straight to prepareListForUpload.
     */
    public void getSizeOfLocalFiles(String absSourcePath, List<FileModel> sourceListFileEntry) {
        long size = 0;
        for (FileModel entry : sourceListFileEntry) {
            if (entry.isDirectory()) {
                size += getLocalDirectorySize(String.format("%s/%s", absSourcePath, entry.getFileName()));
            } else {
                size += entry.getSize();
            }
        }
        prepareListForUpload(absSourcePath, size);
    }

    /**
     * listFiles returns null for a missing, unreadable or non-directory path, which then counts as
     * 0 bytes.
     */
    private long getLocalDirectorySize(String path) {
        File[] files = new File(path).listFiles();
        long totalSize = 0;
        if (files != null) {
            for (File file : files) {
                totalSize += file.isDirectory() ? getLocalDirectorySize(file.getAbsolutePath()) : file.length();
            }
        }
        return totalSize;
    }

    @Override
    public Connection getSshConnection() {
        return mConnection;
    }

    @Override
    public void getStorageClass(String item, StorageClassListener storageClassListener) {
        Logger.log("--- Method only for S3Manager", new Object[0]);
    }

    @Override
    public TerminalSession getTerminalSession() {
        return mTerminalSession;
    }

    /**
     * Seeds the history only when it is empty, so a later call cannot reset existing history.
     */
    public void initHistory(String path) {
        if (this.mHistroryPaths.size() == 0) {
            this.mHistroryPaths.add(path);
        }
    }

    /**
     * Does nothing until ls(SortMode) has stored a sort mode.
     */
    @Override
    public void ls() {
        if (mSortType != null) {
            Logger.log("--- ls()", new Object[0]);
            ls(mSortType);
        }
    }

    @Override
    public void mkDir(String name) {
        mFileSystemSession.makeDirectory(name, mOnLibTorsanoSftpSessionActionListener);
    }

    /**
     * An explicitly passed session takes precedence over the stored one; returns false when
     * neither exists.
     */
    @Override
    public boolean putPath(String path, TerminalSession terminalSession) {
        if(terminalSession != null){
            terminalSession.sendText(path);
            return true;
        } else if(mTerminalSession != null) {
            mTerminalSession.sendText(path);
            return true;
        }
        return false;
    }

    /**
     * Needs the monitor set by a start method. The session expands the pending list, and the
     * destination decides the code: an S3 manager gives FROM_LOCAL_TO_S3, any other manager
     * FROM_LOCAL_TO_REMOTE, and none FROM_LOCAL_TO_LOCAL.
     */
    public void prepareListForUpload(String sourcePath, long size) {
        mSftpProgressMonitor.setTotalSize(size);
        final List<FileModel> entries = mFileSystemSession.prepareListOfLocalFiles(sourcePath, mListFileSystemEntry);
        for(FileModel file : entries){
            Logger.log("---  File for upload: %s", file.getFileName());
        }
        if (mDestinationSftpManager != null) {
            if (mDestinationSftpManager.isS3Manager()) {
                transferEntries(FROM_LOCAL_TO_S3, sourcePath, entries);
            } else {
                transferEntries(FROM_LOCAL_TO_REMOTE, sourcePath, entries);
            }
        } else {
            transferEntries(FROM_LOCAL_TO_LOCAL, sourcePath, entries);
        }
    }

    /**
     * Asks the session, with its delete flag false, to build the list to fetch; the next step
     * arrives through the listener.
     */
    public void preparePutList(boolean isOnlyFiles, String remotePath, long size) {
        mSftpProgressMonitor.setTotalSize(size);
        mFileSystemSession.prepareListForDeleteAndGet(false, isOnlyFiles, remotePath,
                mListFileSystemEntry, mOnLibTorsanoSftpSessionActionListener);
    }

    @Override
    public boolean putPath(String path) {
        return putPath(path, null);
    }

    /**
     * Reverses the caller's list in place, then removes entries from its former end to its start,
     * each addressed as mCurrentPath plus "/" plus the entry name.
     */
    public void removePreparedEntries(List<FileModel> fileModels) {
        Collections.reverse(fileModels);
        for (FileModel fileModel : fileModels) {
            mFileSystemSession.remove(mCurrentPath + "/" +
                            fileModel.getFileName(), fileModel.isDirectory(),
                    mOnLibTorsanoSftpSessionActionListener);
        }
    }

    @Override
    public void rename(String src, String dst) {
        mFileSystemSession.rename(src, dst, mOnLibTorsanoSftpSessionActionListener);
    }

    @Override
    public void requestHomePath() {
        mFileSystemSession.requestHomePath(mOnLibTorsanoSftpSessionActionListener);
    }

    /**
     * Passes the bare file name, unlike removePreparedEntries, which prefixes mCurrentPath.
     */
    @Override
    public void rm(FileModel fileModel) {
        Logger.log("--- rm entry: %s", fileModel.getFileName());
        mFileSystemSession.remove(fileModel.getFileName(), fileModel.isDirectory(),
                mOnLibTorsanoSftpSessionActionListener);
    }

    /**
     * Only asks the session, with its delete flag true, to prepare the list under mCurrentPath;
     * the removals follow from the listener's side.
     */
    @Override
    public void rm(List<FileModel> fileModels) {
        Logger.log("--- rm entries count: %s", fileModels.size());
        mFileSystemSession.prepareListForDeleteAndGet(true, false, mCurrentPath,
                fileModels, mOnLibTorsanoSftpSessionActionListener);
    }

    /**
     * Stores the mode so a later ls() repeats it, and lists mCurrentPath starting from a fresh
     * empty list.
     */
    @Override
    public void ls(SortMode sortMode) {
        mSortType = sortMode;
        Logger.log("--- ls() type: %s", sortMode);
        mFileSystemSession.listPath(sortMode, new ArrayList<>(), mCurrentPath,
                mOnLibTorsanoSftpSessionActionListener);
    }

    public void setLibTorsanoSftpActionListener(
            OnLibTorsanoSftpSessionActionListener onLibTorsanoSftpSessionActionListener) {
        mOnLibTorsanoSftpSessionActionListener = onLibTorsanoSftpSessionActionListener;
    }

    /**
     * Records all transfer state before the size request, because the request only returns through
     * the listener; the true flag asks for files only.
     */
    public void startTransferFilesBetweenRemoteHosts(String remoteSourcePath,
                                                     String remoteDestinationPath, SftpManager sourceSftpManager, SftpManager destinationSftpManager,
                                                     List<FileModel> fileModels, TransferMonitor transferMonitor) {
        mDestinationPath = remoteDestinationPath;
        mSourceSftpManager = sourceSftpManager;
        mDestinationSftpManager = destinationSftpManager;
        mListFileSystemEntry = fileModels;
        mSftpProgressMonitor = transferMonitor;
        getSizeOfFilesOnRemoteHost(true, remoteSourcePath, fileModels);
    }

    /**
     * A null source manager marks the source as local storage; the size is computed immediately
     * and the transfer begins in the same call.
     */
    public void startTransferFilesFromLocalStorageToRemoteHost(
            String absSourcePath, String remoteDestinationPath,
            SftpManager destinationSftpManager, List<FileModel> fileModels,
            TransferMonitor transferMonitor) {
        mDestinationPath = remoteDestinationPath;
        mSourceSftpManager = null;
        mDestinationSftpManager = destinationSftpManager;
        mListFileSystemEntry = fileModels;
        mSftpProgressMonitor = transferMonitor;
        getSizeOfLocalFiles(absSourcePath, mListFileSystemEntry);
    }

    /**
     * A null destination manager marks a local destination; the false flag does not limit the size
     * request to files only.
     */
    public void startTransferFilesFromRemoteHostToLocalStorage(
            String remoteSourcePath, List<FileModel> fileModels,
            String localDestinationPath, SftpManager sourceSftpManager,
            TransferMonitor transferMonitor) {
        mSourceSftpManager = sourceSftpManager;
        mDestinationSftpManager = null;
        mDestinationPath = localDestinationPath;
        mListFileSystemEntry = fileModels;
        mSftpProgressMonitor = transferMonitor;
        getSizeOfFilesOnRemoteHost(false, remoteSourcePath, fileModels);
    }

    /**
     * Both managers null, so prepareListForUpload picks FROM_LOCAL_TO_LOCAL.
     */
    public void startTransferFromLocalToLocal(String absSourcePath, String localPathDestination, List<FileModel> files, TransferMonitor transferMonitor){
        mSourceSftpManager = null;
        mDestinationSftpManager = null;
        mDestinationPath = localPathDestination;
        mListFileSystemEntry = files;
        mSftpProgressMonitor = transferMonitor;
        getSizeOfLocalFiles(absSourcePath, mListFileSystemEntry);
    }

    /**
     * Stores the source folder used for every file, replaces the pending entries and sends the
     * first one.
     */
    public void transferEntries(int transferMethod, String absSourcePath,
                                List<FileModel> fileModels) {
        mAbsSourcePath = absSourcePath;
        mListFileSystemEntry.clear();
        mListFileSystemEntry.addAll(fileModels);
        transferNextFileFromList(transferMethod);
    }

    /**
     * Sends one file per call, taking entries from the head of the list. Example: with three
     * entries, successive calls pass isLast false, false, true, and a fourth call finds the list
     * empty, then ends and stops the monitor and resets the first-file flag.
     */
    public void transferNextFileFromList(int transferMethod) {
        if (!mListFileSystemEntry.isEmpty()) {
            if (mIsFirstFileTransferring) {
                mIsFirstFileTransferring = false;
            } else {
                // Closes the monitor's record of the previous file before the next one starts.
                mSftpProgressMonitor.end();
            }

            FileModel fileModel = mListFileSystemEntry.get(0);
            mListFileSystemEntry.remove(0);

            // Example: destination "/home/u" and name "a.txt" give "/home/u/a.txt"; the source
            // path below uses File.separator instead.
            String destinationPathWithFileName = String.format("%s/%s", mDestinationPath, fileModel.getFileName());

            // S3 destinations get the destination folder rather than the full file path
            if(mDestinationSftpManager != null){
                if(mDestinationSftpManager.isS3Manager()) {
                    destinationPathWithFileName = mDestinationPath;
                }
            }

            // Each file is announced to the monitor as a single transfer with its own size.
            mSftpProgressMonitor.initTransfer(1, mAbsSourcePath + File.separator + fileModel.getFileName(),
                    destinationPathWithFileName, fileModel.getSize());

            // Computed after removing the head, so it is true exactly when this is the last file.
            boolean isLast = mListFileSystemEntry.isEmpty();
            mFileSystemSession.transferFile(transferMethod, mAbsSourcePath,
                    fileModel.getFileName(), destinationPathWithFileName, isLast,
                    fileModel.isDirectory(), mSourceSftpManager, mDestinationSftpManager,
                    mSftpProgressMonitor, mOnLibTorsanoSftpSessionActionListener);
        } else {
            mSftpProgressMonitor.end();
            mSftpProgressMonitor.stop();
            mIsFirstFileTransferring = true;
        }
    }

}
