/*
 * Callback that receives a computed total size in bytes.
 */
package com.server.auditor.ssh.client.sftpbrowser;

public interface CalcSizeListener {
	void onSizeCalculated(long bytesCount);	
}
