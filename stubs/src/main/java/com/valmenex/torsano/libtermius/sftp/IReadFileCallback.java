// Stand-in for the native SSH library's SFTP callback (libtermius sftp).
package com.valmenex.torsano.libtermius.sftp;

/** Chunks of a remote file in order, then onEnd; or onError. */
public interface IReadFileCallback {
    void onData(byte[] data);

    void onEnd();

    void onError(int code);
}
