/*
 * Renames an object in the session's bucket by copying it to the target key and then deleting the
 * source, as a runnable task. Only the first element of each path array is used. The listener gets
 * onRenameRequestFinished, with an empty string on success or an error message.
 */
package app.sftp.s3;

import android.text.TextUtils;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CopyObjectResult;
import com.valmenex.torsano.libtermius.wrappers.sftp.OnLibTorsanoSftpSessionActionListener;

class RenameObjectTask implements Runnable {

    final String[] sourcePaths;
    final String[] targetPaths;
    final OnLibTorsanoSftpSessionActionListener listener;
    final S3SftpSession session;

    RenameObjectTask(S3SftpSession session, String[] sourcePaths, String[] targetPaths, OnLibTorsanoSftpSessionActionListener listener) {
        this.session = session;
        this.sourcePaths = sourcePaths;
        this.targetPaths = targetPaths;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The leading slashes are trimmed in place, so the caller's arrays hold the trimmed keys
        // afterwards.
        while (sourcePaths[0].startsWith("/")) {
            sourcePaths[0] = sourcePaths[0].substring(1);
        }
        while (targetPaths[0].startsWith("/")) {
            targetPaths[0] = targetPaths[0].substring(1);
        }

        // objectResult stays null if the copy throws, which skips the delete step and leaves the
        // source object in place.
        CopyObjectResult objectResult = null;
        try {
            objectResult = session.s3Client.copyObject(session.bucket.getName(),
                    sourcePaths[0], session.bucket.getName(), targetPaths[0]);
        } catch (AmazonS3Exception e) {
            // A NoSuchKey error gets its own message, and every other S3 or general failure gets a
            // generic one.
            if (TextUtils.equals("NoSuchKey", e.getErrorCode())) {
                listener.onRenameRequestFinished("Sorry, this operation does't support");
            } else {
                listener.onRenameRequestFinished("Error during rename");
            }
        } catch (Exception e) {
            listener.onRenameRequestFinished("Error during rename");
        }

        // S3 has no rename: the copy is followed by deleting the source
        if (objectResult != null) {
            try {
                session.s3Client.deleteObject(session.bucket.getName(), sourcePaths[0]);
                listener.onRenameRequestFinished("");
            } catch (Exception e) {
                // If the delete fails, the copy already exists, so both the source and target keys
                // remain in the bucket.
                listener.onRenameRequestFinished(e.getMessage());
            }
        }
    }
}
