/*
 * Progress callbacks for a transfer; SftpTransferProgressMonitor answers onProgress with false
 * once stop has been called.
 */
package com.server.auditor.ssh.client.sftpbrowser;

public interface TransferMonitor {
	void initTransfer(int type,String sourcePath, String targetPath, long totalSize);
	boolean onProgress(long bytesCount);
    void setTotalSize(long totalBytes);
	void end();
	void stop();
}
