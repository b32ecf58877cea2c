/*
 * Creates a directory in the session's bucket by putting an object with empty content under the
 * given key, as a runnable task. The listener always gets onMkDirRequestFinished, with an empty
 * string for success and a message otherwise.
 */
package app.sftp.s3;

import com.amazonaws.services.s3.model.PutObjectResult;
import com.valmenex.torsano.libtermius.wrappers.sftp.OnLibTorsanoSftpSessionActionListener;

class CreateDirectoryTask implements Runnable {

    final String directoryKey;
    final OnLibTorsanoSftpSessionActionListener listener;
    final S3SftpSession session;

    CreateDirectoryTask(S3SftpSession session, String directoryKey, OnLibTorsanoSftpSessionActionListener listener) {
        this.session = session;
        this.directoryKey = directoryKey;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The caller supplies the key as is, with no slash trimming, so any trailing slash
            // that marks it as a directory must already be present.
            PutObjectResult objectResult = session.s3Client.putObject(session.bucket.getName(), directoryKey, "");
            if (objectResult != null) {
                listener.onMkDirRequestFinished("");
            } else {
                listener.onMkDirRequestFinished("Error during directory creation");
            }
        } catch (Exception e) {
            // A thrown exception's message goes back as the error text, and it may be null.
            listener.onMkDirRequestFinished(e.getMessage());
        }
    }
}
