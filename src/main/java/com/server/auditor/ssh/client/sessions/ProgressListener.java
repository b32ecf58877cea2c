/*
 * Callback that receives progress updates as an integer percent value.
 */
package com.server.auditor.ssh.client.sessions;

public interface ProgressListener {
    void onProgress(int percents);
}
