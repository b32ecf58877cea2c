/*
 * Puts an object with empty content under the given key in the session's bucket. It then tells the
 * listener which transfer index has completed and whether it was the last one.
 */
package app.sftp.s3;

import com.valmenex.torsano.libtermius.wrappers.sftp.OnLibTorsanoSftpSessionActionListener;

class UploadObjectTask implements Runnable {

    final OnLibTorsanoSftpSessionActionListener listener;
    final String key;
    final S3SftpSession session;
    final int transferIndex;
    final boolean finished;

    UploadObjectTask(S3SftpSession session, String key, OnLibTorsanoSftpSessionActionListener listener, int transferIndex, boolean finished) {
        this.session = session;
        this.key = key;
        this.listener = listener;
        this.transferIndex = transferIndex;
        this.finished = finished;
    }

    @Override
    public void run() {
        // An exception from putObject is not caught, so in that case onFileTransferred is not
        // called.
        session.s3Client.putObject(session.bucket.getName(), key, "");
        listener.onFileTransferred(transferIndex, finished);
    }
}
