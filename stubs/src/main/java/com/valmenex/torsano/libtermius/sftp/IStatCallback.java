// Stand-in for the native SSH library's SFTP callback (libtermius sftp).
package com.valmenex.torsano.libtermius.sftp;

public interface IStatCallback {
    void onSuccess(FileAttributes attributes);

    /** code: the SFTP status code (2 no such file, 3 permission denied, 4 failure, ...). */
    void onError(int code);
}
