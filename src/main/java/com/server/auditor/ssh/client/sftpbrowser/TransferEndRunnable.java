/*
 * Runs on the UI thread when a transfer ends; in temp-file mode it opens the transferred file
 * through the manager's sftp fragment.
 */
package com.server.auditor.ssh.client.sftpbrowser;

class TransferEndRunnable implements Runnable {
	final SftpTransferProgressMonitor monitor;

	TransferEndRunnable(SftpTransferProgressMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		if (monitor.fileManager.tempFileMode) {
			monitor.fileManager.openFileWithIntent(monitor.fileManager.sftpFragment, null);
		}
	}
}
