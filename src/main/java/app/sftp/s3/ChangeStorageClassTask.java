/*
 * Changes the storage class of one S3 object in the session's bucket, as a task that runs off the
 * caller's thread. It checks the key against the session's key tree first. It then reports the new
 * class to the listener, or calls onComplete if the change throws.
 */
package app.sftp.s3;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;

class ChangeStorageClassTask implements Runnable {

    final String path;
    final StorageClass storageClass;
    final AbstractFileManager.StorageClassListener callback;
    final S3SftpSession session;

    ChangeStorageClassTask(S3SftpSession session, String path, StorageClass storageClass, AbstractFileManager.StorageClassListener callback) {
        this.session = session;
        this.path = path;
        this.storageClass = storageClass;
        this.callback = callback;
    }

    @Override
    public void run() {
        String key = path;
        // Object keys have no leading slash, so "//dir/file" becomes "dir/file" before both the
        // tree lookup and the S3 call.
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        // only keys present in the session's key tree are changed
        if (session.keyTree.getRoot().findNode(key) != null) {
            try {
                session.s3Client.changeObjectStorageClass(session.bucket.getName(), key, storageClass);
                callback.onStorageClassChanged(storageClass);
            } catch (Exception e) {
                // When the key is missing from the tree, neither callback method is called.
                callback.onComplete();
            }
        }
    }
}
