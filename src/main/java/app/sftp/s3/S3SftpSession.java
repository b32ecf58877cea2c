/*
 * Presents one S3 bucket through the file-system session interface, mapping each path to an object
 * key. buildTreeAndParse replaces keyTree with a tree built from the bucket's object summaries and
 * lists one folder of it. changePath, scanFolders and the size query then read that same tree, so
 * they see the bucket as of the latest rebuild. Listing, folder creation, deletion, renames,
 * uploads and storage-class calls are queued on a single-thread executor, so they run one at a
 * time in submission order, off the caller's thread. File transfers go to an SftpFileTransfer kept
 * in mFileTransfer so cancelTransferring can stop the latest one.
 */
package app.sftp.s3;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.torsano.libtermius.sftp.IFileStreamController;
import com.valmenex.torsano.libtermius.sftp.IReadFileCallback;
import com.valmenex.torsano.libtermius.sftp.IWriteFileCallback;
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSessionTransport;
import com.valmenex.torsano.libtermius.wrappers.sftp.OnLibTorsanoSftpSessionActionListener;
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpFileTransfer;
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;
import com.valmenex.torsano.libtermius.wrappers.sftp.callbacks.S3ParseCallback;
import com.valmenex.torsano.libtermius.wrappers.sftp.callbacks.ScanFolderCallback;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.sftpbrowser.TransferMonitor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.torsano.model.SortMode;
import app.torsano.sftp.FileModel;
import app.torsano.sftp.FileUtils;
import session.core.SessionLogger;

/**
 * An S3 bucket as a file-system session. Paths are "/" followed by the object keys; a folder is a
 * key prefix ending with "/". The bucket's keys are kept as a tree (keyTree), rebuilt at each
 * listing. The calls to S3 run on the session's own thread.
 */
public class S3SftpSession extends FileSystemSessionTransport {

    final AmazonS3Client s3Client;
    final Bucket bucket;
    /**
     * Replaced whole at each rebuild rather than edited. Until the first rebuild it holds only the
     * root, so every lookup below the root finds nothing.
     */
    KeyTree keyTree = new KeyTree();
    /**
     * One worker thread, so queued S3 calls run in order. disconnect shuts it down, and the
     * executor rejects anything submitted after that.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Always an absolute path starting with "/"; only changePath and requestHomePath set it.
     */
    private String mCurrentPath = "/";
    private boolean mConnected;
    private SftpFileTransfer mFileTransfer;

    public S3SftpSession(AmazonS3Client s3Client, Bucket bucket) {
        this.s3Client = s3Client;
        this.bucket = bucket;
    }

    /**
     * Rebuilds the key tree from the bucket's objects and parses the entries of the folder at
     * prefix into results, sorted, for the callback.
     */
    void buildTreeAndParse(List<S3ObjectSummary> summaries, S3ParseCallback callback, SortMode sortMode,
                           List<FileModel> results, String prefix, OnLibTorsanoSftpSessionActionListener listener) {
        // The new tree is built completely before it is assigned, so keyTree never holds a
        // half-built tree.
        KeyTree tree = new KeyTree();
        for (S3ObjectSummary summary : summaries) {
            tree.add(summary.getKey(), summary.getSize(), summary.getLastModified());
        }
        keyTree = tree;
        // The path "/" trims to the empty key, which maps straight to the root.
        String key = toKey(prefix);
        KeyNode folder = key.isEmpty() ? tree.getRoot() : tree.getRoot().findNode(key);
        // A prefix with no matching node reports an error to the listener with the results
        // gathered so far, and the parse callback is never called.
        if (folder == null) {
            listener.onLsRequestFinished(results, "LS error: " + prefix);
            return;
        }
        // Children come out in first-insertion order from the LinkedHashMap; sortFiles then orders
        // them by sortMode.
        for (KeyNode child : folder.children.values()) {
            results.add(child.toFileModel(child.name));
        }
        FileUtils.sortFiles(results, prefix, sortMode);
        callback.parseFinished(results);
    }

    /**
     * One level of a breadth-first walk: the scanned entries join initialModels and the folders
     * among them are listed from the key tree; the next level follows once all have answered.
     */
    void scanFolders(List<FileModel> initialModels, List<FileModel> scannedModels, ScanFolderCallback callback) {
        List<FileModel> folders = new ArrayList<>();
        for (FileModel model : scannedModels) {
            // Every scanned entry joins initialModels before its folder is expanded, so the list
            // ends up holding the whole subtree with parents ahead of their children.
            initialModels.add(model);
            if (model.isDirectory()) {
                folders.add(model);
            }
        }
        // With no folders at this level the walk ends and the callback fires at once; this also
        // covers an empty scannedModels.
        if (folders.isEmpty()) {
            callback.scanFinished();
            return;
        }
        // The lsCallback is told how many folders to expect, and each folder below reports success
        // or error exactly once. This happens synchronously, because the children come from
        // keyTree and not from S3.
        ScanFolderLsCallback lsCallback = new ScanFolderLsCallback(this, new ArrayList<>(), folders.size(),
                initialModels, callback);
        for (FileModel folder : folders) {
            // Names are joined onto mCurrentPath, so the scan assumes the entries lie under the
            // current path. With path "/docs", folder "a" resolves as key "docs/a", and a deeper
            // entry "a/b" as "docs/a/b".
            KeyNode node = keyTree.getRoot().findNode(toKey(mCurrentPath + "/" + folder.getFileName()));
            if (node == null) {
                lsCallback.lsFinishedError();
                continue;
            }
            List<FileModel> children = new ArrayList<>();
            for (KeyNode child : node.children.values()) {
                // Child names keep the folder name as a prefix, so each level's entries stay
                // relative to the current path.
                children.add(child.toFileModel(folder.getFileName() + "/" + child.name));
            }
            lsCallback.lsFinishedSuccess(children);
        }
    }

    /**
     * Strips every leading and trailing slash: "/a/b/" becomes "a/b" and "/" becomes the empty
     * key, while inner double slashes stay.
     */
    private static String toKey(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Resolves "." and "..", drops empty parts and returns an absolute path. A ".." at the root is
     * ignored, so "/a/../../b/" becomes "/b".
     */
    private static String normalize(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        return "/" + android.text.TextUtils.join("/", parts);
    }

    @Override
    public void connect() {
        // No network step: connecting only sets the flag and calls notifyOnConnected.
        mConnected = true;
        notifyOnConnected();
    }

    @Override
    public void disconnect() {
        mConnected = false;
        mExecutor.shutdown();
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
        // Permission changes finish at once without any call to S3.
        listener.onChangeModeRequestFinished("");
    }

    @Override
    public void changePath(String path, OnLibTorsanoSftpSessionActionListener listener) {
        // Only paths naming a folder in the current keyTree are accepted. A missing node or an
        // object key reports error code 2 and leaves mCurrentPath unchanged.
        String normalized = normalize(path);
        String key = toKey(normalized);
        KeyNode node = key.isEmpty() ? keyTree.getRoot() : keyTree.getRoot().findNode(key);
        if (node == null || !node.directory) {
            listener.onError(2);
            return;
        }
        mCurrentPath = normalized;
        listener.onGetPathRequestFinished(mCurrentPath);
    }

    @Override
    public String getCurrentPath() {
        return mCurrentPath;
    }

    @Override
    public void cancelTransferring() {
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
        // Sums each entry's subtree from keyTree and skips entries with no node. Folder nodes keep
        // size 0, so the total is the sum of the object sizes beneath them.
        long total = 0;
        for (FileModel entry : fileSystemEntries) {
            KeyNode node = keyTree.getRoot().findNode(toKey(path + "/" + entry.getFileName()));
            if (node != null) {
                total += node.totalSize();
            }
        }
        listener.onRequestSizeExecuted(fileTransferBetweenRemoteHosts, path, total);
    }

    @Override
    public void getPutSizeFileModels(String path, List<FileModel> fileSystemEntries) {
        FileUtils.totalSize(path, fileSystemEntries);
    }

    @Override
    public void listPath(SortMode sortType, List<FileModel> fileSystemEntries, String path,
                         OnLibTorsanoSftpSessionActionListener listener) {
        // The listing runs on the executor; its parse callback forwards the finished model list to
        // onLsRequestFinished.
        mExecutor.execute(new ParseS3ListingTask(this, modelList -> listener.onLsRequestFinished(modelList, ""),
                sortType, fileSystemEntries, path, listener));
    }

    @Override
    public void makeDirectory(String path, OnLibTorsanoSftpSessionActionListener listener) {
        // The folder becomes a key ending in "/", which KeyTree.add marks as a directory at the
        // next rebuild.
        mExecutor.execute(new CreateDirectoryTask(this, toKey(path) + "/", listener));
    }

    @Override
    public List<FileModel> prepareListFilesForUpload(String path, List<FileModel> fileSystemEntries) {
        return FileUtils.listRecursive(path, fileSystemEntries);
    }

    @Override
    public void prepareListForDeleteAndGet(boolean isGet, boolean isDelete, String path,
                                           List<FileModel> fileSystemEntries, OnLibTorsanoSftpSessionActionListener listener) {
        List<FileModel> initialModels = new ArrayList<>();
        // Builds the full entry list for a download or delete by walking folders in keyTree; the
        // lambda runs once the walk ends, with initialModels filled.
        scanFolders(initialModels, fileSystemEntries, () ->
                listener.onFilesListPrepared(isGet, isDelete, path, initialModels));
    }

    @Override
    public void remove(String path, boolean dir, OnLibTorsanoSftpSessionActionListener listener) {
        mExecutor.execute(new DeleteObjectTask(this, path, dir, listener));
    }

    @Override
    public void rename(String oldPath, String newPath, OnLibTorsanoSftpSessionActionListener listener) {
        mExecutor.execute(new RenameObjectTask(this, new String[]{oldPath}, new String[]{newPath}, listener));
    }

    @Override
    public void requestHomePath(OnLibTorsanoSftpSessionActionListener listener) {
        // The home path is always the bucket root.
        mCurrentPath = "/";
        listener.onGetHomePathRequestFinished(mCurrentPath);
    }

    @Override
    public void changeStorageClass(String path, StorageClass storageClass, AbstractFileManager.StorageClassListener listener) {
        mExecutor.execute(new ChangeStorageClassTask(this, path, storageClass, listener));
    }

    @Override
    public void fetchStorageClass(String path, AbstractFileManager.StorageClassListener listener) {
        // Reads the object's metadata on the executor. A missing storage class is reported as
        // Standard, and any failure only calls onComplete, without a class.
        mExecutor.execute(() -> {
            try {
                String storageClass = s3Client.getObjectMetadata(bucket.getName(), toKey(path)).getStorageClass();
                listener.onStorageClassChanged(storageClass == null ? StorageClass.Standard : StorageClass.fromValue(storageClass));
            } catch (Exception e) {
                listener.onComplete();
            }
        });
    }

    @Override
    public AmazonS3Client getS3Client() {
        return s3Client;
    }

    @Override
    public Bucket getS3Bucket() {
        return bucket;
    }

    @Override
    public void transferDirectory(int direction, boolean isLastFileEntry, String path,
                                  OnLibTorsanoSftpSessionActionListener listener) {
        // A directory arriving in this bucket becomes a folder key ending in "/".
        mExecutor.execute(new UploadObjectTask(this, toKey(path) + "/", listener, direction, isLastFileEntry));
    }

    @Override
    public void transferFile(int direction, String sourceDirectory, String fileName, String path,
                             boolean isLastFileEntry, boolean fileTransferBetweenRemoteHostsSessions,
                             SftpManager sourceFileManager, SftpManager destinationFileManager,
                             TransferMonitor transferMonitor, OnLibTorsanoSftpSessionActionListener listener) {
        // Between two remote sessions the entry is handled as a folder. With no destination
        // manager, a local directory is made at path and the entry is reported done. Otherwise the
        // destination's transport gets the destination's current path joined with fileName.
        if (fileTransferBetweenRemoteHostsSessions) {
            String folder = String.format("%s/%s", destinationFileManager == null ? path
                    : destinationFileManager.getFileSystemSession().getCurrentPath(), fileName);
            if (destinationFileManager == null) {
                new java.io.File(path).mkdir();
                listener.onFileTransferred(direction, isLastFileEntry);
            } else {
                destinationFileManager.getFileSystemSession().mTransport.transferDirectory(direction, isLastFileEntry, folder, listener);
            }
            return;
        }
        AmazonS3Client client = null;
        Bucket destinationBucket = null;
        // An S3 destination's client and bucket are passed along; for any other destination both
        // stay null.
        if (destinationFileManager != null && destinationFileManager.isS3Manager()) {
            client = destinationFileManager.getFileSystemSession().getS3Client();
            destinationBucket = destinationFileManager.getFileSystemSession().getS3Bucket();
        }
        // Each transfer replaces the previous one in mFileTransfer, so cancelTransferring reaches
        // only the latest.
        mFileTransfer = new SftpFileTransfer(direction, sourceDirectory, fileName, path, isLastFileEntry,
                sourceFileManager, destinationFileManager, transferMonitor, listener, client, destinationBucket);
        mFileTransfer.startTransfer();
    }

    /** The bucket's keys split at "/" into folders and objects. */
    static class KeyTree {
        /**
         * The root has an empty name and is always a folder.
         */
        private final KeyNode mRoot = new KeyNode("", true);

        KeyNode getRoot() {
            return mRoot;
        }

        void add(String key, long size, Date modified) {
            // Walks the key's parts from the root and creates missing nodes; empty parts from
            // doubled or edge slashes are skipped. For "a/b.txt" this makes folder a and file
            // b.txt carrying the object's size.
            String[] parts = key.split("/");
            KeyNode node = mRoot;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].isEmpty()) {
                    continue;
                }
                // Every part but the last is a folder, and so is the last when the key ends in
                // "/". A node keeps the flag it got when first created, so a later key cannot
                // change it.
                boolean directory = i < parts.length - 1 || key.endsWith("/");
                KeyNode child = node.children.get(parts[i]);
                if (child == null) {
                    child = new KeyNode(parts[i], directory);
                    node.children.put(parts[i], child);
                }
                if (!directory) {
                    child.size = size;
                }
                // Every node on the path, folders included, takes this object's date, so a folder
                // shows the date of the last key added beneath it.
                child.modified = modified;
                node = child;
            }
        }
    }

    static class KeyNode {
        final String name;
        final boolean directory;
        final Map<String, KeyNode> children = new LinkedHashMap<>();
        long size;
        Date modified;

        KeyNode(String name, boolean directory) {
            this.name = name;
            this.directory = directory;
        }

        /** The node at a key relative to this one ("a/b/c"), or null. */
        KeyNode findNode(String key) {
            KeyNode node = this;
            // Empty parts are skipped, so an empty key or stray slashes return this node itself.
            for (String part : key.split("/")) {
                if (part.isEmpty()) {
                    continue;
                }
                node = node.children.get(part);
                if (node == null) {
                    return null;
                }
            }
            return node;
        }

        long totalSize() {
            // Recursion adds this node's own size to the totals of all its descendants.
            long total = size;
            for (KeyNode child : children.values()) {
                total += child.totalSize();
            }
            return total;
        }

        FileModel toFileModel(String fileName) {
            // A new formatter is made per call with the default locale; a missing date leaves the
            // date field empty.
            String date = modified == null ? "" : new SimpleDateFormat("MMM dd yyyy", Locale.getDefault()).format(modified);
            // Builds an ls-style long line from fixed permission text, dashes for owner and group,
            // then the size and date.
            String longName = (directory ? "drw-r--r--" : "-rw-r--r--") + " 1  -  -   " + size + "  " + date;
            return new FileModel(fileName, longName, size, directory, directory ? 0644 | 040000 : 0644);
        }
    }
}
