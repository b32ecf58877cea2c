/*
 * Adds nothing to ExecCommand; the command text, the close flag and reading the MOSH CONNECT line
 * all come from the caller and its result listener.
 */
package com.valmenex.torsano.libtermius.wrappers.arch;

import com.valmenex.terminal.transport.ssh.exec.OnErrorListener;
import com.valmenex.terminal.transport.ssh.exec.OnResultListener;

/**
 * Starts mosh-server on the host; its output line "MOSH CONNECT port key" goes to the result
 * listener.
 */
public class StartMoshExecCommand extends ExecCommand {
    public StartMoshExecCommand(String command, boolean closeOnResult, OnResultListener resultListener,
                                OnErrorListener errorListener) {
        super(command, closeOnResult, resultListener, errorListener);
    }
}
