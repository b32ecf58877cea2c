/*
 * Single callback; the boolean return reports whether the output matched.
 */
package com.valmenex.terminal.transport.ssh.exec;

/**
 * Gets the output of a remote command; returns whether the output was what the caller expected.
 */
public interface OnResultListener {
    boolean onResult(String result);
}
