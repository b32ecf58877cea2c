/*
 * Defines the operations a file-browser backend must implement (navigation with back and forward
 * history, listing with a sort mode, directory creation, removal, renaming, mode changes, size
 * calculation and S3 storage-class queries) and keeps the state they share. The history checks
 * here read a path list and an index that subclasses maintain. Most operations return nothing, so
 * results travel through listener fields set here or through listeners passed with each call.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.List;

import app.torsano.model.SortMode;
import app.torsano.sftp.FileModel;
import terminal.session.TerminalSession;

public abstract class AbstractFileManager {

    /**
     * Visited paths in order; mIdxHistory marks the current one, so entries before it are back
     * steps and entries after it are forward steps.
     */
    protected final List<String> mHistroryPaths = new ArrayList<String>();
    protected int mIdxHistory = 0;

    public boolean hasBackwardHistory() {
        return mIdxHistory > 0 && mHistroryPaths.size() > 0;
    }

    /**
     * Example: with three paths and index 2 the test is 2 < 2, which is false; an empty list gives
     * 0 < -1, also false.
     */
    public boolean hasForwardHistory() {
        return mIdxHistory < mHistroryPaths.size() - 1;
    }

    /**
     * Public and settable directly, with no check and no listener call.
     */
    public String mCurrentPath;

    public void setCurrentPath(String path) {
        this.mCurrentPath = path;
    }

    // callback listeners
    protected SessionActionListener mOnSfptSessionActionListener;

    public void setSftpActionListener(SessionActionListener l) {
        this.mOnSfptSessionActionListener = l;
    }

    protected CalcSizeListener mOnSftpCalcSizeListener;

    protected SortMode mSortType;

    public abstract boolean putPath(String item);

    public abstract boolean putPath(String item, TerminalSession transferSession);

    public abstract void mkDir(final String path);

    public abstract void ls(SortMode sortType);

    public abstract void ls();

    public abstract void cdBackward();

    public abstract void cdForward();

    public abstract void cd(String path);

    public abstract void rm(List<FileModel> list);

    public abstract void rm(FileModel fileModel);

    protected abstract void cdWithoutHistory(final String path);

    public abstract Connection getSshConnection();

    public abstract void rename(String oldName, String newName);

    public abstract TerminalSession getTerminalSession();

    public abstract void requestHomePath();

    public abstract void getRealCurrentPath();

    public abstract void changeMode(String oldName, int newMode);

    public abstract void calculateSizeChoosen(String currentDir, List<FileModel> filesSelected, CalcSizeListener calcSizeListener);

    public abstract void getChannelPath();

    public abstract long getId();

    public abstract boolean isS3Manager();

    public abstract boolean isLegacy();

    /**
     * Default for backends without a bucket; returns null unless a subclass overrides it.
     */
    public String getBucketName() {
        return null;
    }

    public abstract void changeStorageClass(String name, StorageClass sc, AbstractFileManager.StorageClassListener storageClassListener);

    public abstract void getStorageClass(String path, AbstractFileManager.StorageClassListener storageClassListener);

    public interface StorageClassListener {
        void onStorageClassChanged(StorageClass sc);

        void onComplete();
    }

}
