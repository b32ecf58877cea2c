// Stand-in for the native SSH library's SFTP callback (libtermius sftp).
package com.valmenex.torsano.libtermius.sftp;

/** onWritten after each chunk given to the controller's write, onClosed after its close. */
public interface IWriteFileCallback {
    void onWritten(int count);

    void onClosed();

    void onError(int code);
}
