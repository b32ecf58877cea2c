/*
 * Deletes one object, or a directory marker, from the session's bucket as a runnable task. The
 * recursive flag chooses both the key form and the listener method. onRmRequestFinished reports a
 * single object and onRmDirRequestFinished reports a directory, each with empty strings on
 * success.
 */
package app.sftp.s3;

import com.valmenex.torsano.libtermius.wrappers.sftp.OnLibTorsanoSftpSessionActionListener;

class DeleteObjectTask implements Runnable {

    final OnLibTorsanoSftpSessionActionListener listener;
    final String path;
    final S3SftpSession session;
    final boolean recursive;

    DeleteObjectTask(S3SftpSession session, String path, boolean recursive, OnLibTorsanoSftpSessionActionListener listener) {
        this.session = session;
        this.path = path;
        this.recursive = recursive;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Leading slashes are stripped because bucket keys are relative, so "/a/b" becomes "a/b".
        String diff = path;
        while (diff.startsWith("/")) {
            diff = diff.substring(1);
        }
        try {
            if (!recursive) {
                session.s3Client.deleteObject(session.bucket.getName(), diff);
                listener.onRmRequestFinished("", "");
            } else {
                // Directory markers end in "/", so "a/b" becomes "a/b/", and only that marker key
                // is deleted, not the keys beneath it.
                if(!diff.endsWith("/")) {
                    diff = diff + "/";
                }
                session.s3Client.deleteObject(session.bucket.getName(), diff);
                listener.onRmDirRequestFinished("","", view -> {

                });
            }
        } catch (Exception e) {
            if (recursive) {
                // Error reports carry the path as the caller gave it, leading slashes included.
                listener.onRmDirRequestFinished("Error: " + e.getMessage(), path, view -> { });
            } else {
                listener.onRmRequestFinished("Error: " + e.getMessage(), path);
            }
        }
    }
}
