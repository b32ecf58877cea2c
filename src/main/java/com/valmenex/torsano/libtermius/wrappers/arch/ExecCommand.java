/*
 * Bundles a command string, a close-on-result flag and two optional listeners. onResult and
 * onError forward to those listeners; subclasses override them to handle the output themselves.
 */
package com.valmenex.torsano.libtermius.wrappers.arch;

import com.valmenex.terminal.transport.ssh.exec.OnErrorListener;
import com.valmenex.terminal.transport.ssh.exec.OnResultListener;

/**
 * A command run once over an SSH exec channel, with the listeners for its output and its error.
 * When closeOnResult is set the session ends as soon as the output has arrived.
 */
public class ExecCommand {
    private final String mCommand;
    private final boolean mCloseOnResult;
    private final OnResultListener mResultListener;
    private final OnErrorListener mErrorListener;

    public ExecCommand(String command, boolean closeOnResult, OnResultListener resultListener,
                       OnErrorListener errorListener) {
        mCommand = command;
        mCloseOnResult = closeOnResult;
        mResultListener = resultListener;
        mErrorListener = errorListener;
    }

    public String getCommand() {
        return mCommand;
    }

    public boolean isCloseOnResult() {
        return mCloseOnResult;
    }

    public boolean onResult(String result) {
        // Returns false when no result listener was given; otherwise it returns the listener's
        // answer unchanged.
        return mResultListener != null && mResultListener.onResult(result);
    }

    public void onError(int errorType, int errorCode, String message) {
        // With a null error listener the error is silently dropped.
        if (mErrorListener != null) {
            mErrorListener.onError(errorType, errorCode, message);
        }
    }
}
