/*
 * Carries no detail: neither callback has parameters, so a failure's cause is not passed on.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp;

/**
 * Hears whether the SFTP subsystem of a client connection opened.
 */
public interface OnSftpStateChanged {
    void onReady();

    void onFailed();
}
