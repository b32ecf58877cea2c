/*
 * Callback that reports a connected file manager, an error message, or cancellation.
 */
package com.server.auditor.ssh.client.sftpbrowser;

public interface SftpConnectionListener {

	void onConnected(AbstractFileManager manager);



	void onConnectionError(String message);

	void onConnectionCancelled();

}
