/*
 * Single callback that receives a failure as two numbers and a message.
 */
package com.valmenex.terminal.transport.ssh.exec;

/**
 * Gets the error of a remote command, with the client's error type and code.
 */
public interface OnErrorListener {
    void onError(int errorType, int errorCode, String message);
}
