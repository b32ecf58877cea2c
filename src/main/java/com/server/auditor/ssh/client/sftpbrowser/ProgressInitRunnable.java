/*
 * Runnable posted to the UI thread that prepares a monitor's views for a new item: it shows the
 * source and target paths and the formatted size, and resets the percent to 0.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.view.View;

class ProgressInitRunnable implements Runnable {
	final SftpTransferProgressMonitor holder;
	final String sourcePath;
	final String targetPath;
	final long totalSize;

	ProgressInitRunnable(SftpTransferProgressMonitor holder, String sourcePath, String targetPath, long totalSize) {
		this.holder = holder;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.totalSize = totalSize;
	}

	@Override
	public void run() {
		holder.fromLabel.setVisibility(View.GONE);
		((View) holder.progressBar.getParent()).setVisibility(View.VISIBLE);
		holder.sourcePathView.setText(sourcePath);
		holder.targetPathView.setText(targetPath);
		holder.sizeView.setVisibility(View.VISIBLE);
		holder.sizeView.setText(SftpTransferManager.formatFileSize(totalSize, true));
		// ProgressUpdateRunnable divides the running per-item count by this value to get the item
		// percentage.
		holder.progressScale = totalSize;

		holder.percentView.setVisibility(View.VISIBLE);
		holder.percentView.setText(String.valueOf(0));
		holder.totalProgressBar.setMax(100);

		// When the overall byte count equals this item's size, the item is the whole job, so the
		// bar and percent that ProgressUpdateRunnable drives from the overall count are hidden;
		// otherwise that bar runs on a 0 to 100 scale.
		if (holder.totalBytes == holder.progressScale) {
			holder.progressBar.setVisibility(View.GONE);
			holder.totalPercentView.setVisibility(View.GONE);
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(100);
			holder.totalSizeView.setText(SftpTransferManager.formatFileSize(holder.totalBytes, true));
		}
	}
}
