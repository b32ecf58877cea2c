// Stand-in for the native SSH library's SFTP file stream handle (libtermius sftp).
package com.valmenex.torsano.libtermius.sftp;

/**
 * A remote file being read or written. A reader sends its chunks once start is called and stops
 * at close; a writer queues each chunk given to write and closes the file at close.
 */
public interface IFileStreamController {
    void start();

    void write(byte[] data);

    void close();
}
