/*
 * Runnable posted to the UI thread for each progress report. It adds the byte delta to both the
 * per-item and the overall counters and refreshes both percentages, capping each at 100.
 */
package com.server.auditor.ssh.client.sftpbrowser;

class ProgressUpdateRunnable implements Runnable {
	final SftpTransferProgressMonitor monitor;
	final long bytesDelta;

	ProgressUpdateRunnable(SftpTransferProgressMonitor monitor, long bytesDelta) {
		this.monitor = monitor;
		this.bytesDelta = bytesDelta;
	}
	@Override
	public void run() {
		monitor.currentProgress += bytesDelta;
		// Float division, for example 512 of 2048 bytes gives 0.25 × 100 = 25.
		int p = Math.round(monitor.currentProgress / monitor.progressScale * 100);
		if (p > 100) {
			p = 100;
		}
		monitor.percentView.setText(p + "%");
		if (monitor.totalProgressBar.isIndeterminate()) {
			monitor.totalProgressBar.setIndeterminate(false);
		}
		monitor.totalProgressBar.setProgress(p);

		monitor.transferredBytes += bytesDelta;

		// While the overall total is still 0, only the per-item view is updated.
		if (monitor.totalBytes == 0) {
			return;
		}

		p = Math.round(monitor.transferredBytes / monitor.totalBytes * 100);
		if (p > 100) {
			p = 100;
		}
		monitor.totalPercentView.setText(p + "%");

		if (monitor.progressBar.isIndeterminate()) {
			monitor.progressBar.setIndeterminate(false);
		}
		monitor.progressBar.setProgress(p);
	}
}
