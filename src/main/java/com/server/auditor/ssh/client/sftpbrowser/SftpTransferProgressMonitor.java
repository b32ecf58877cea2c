/*
 * Drives the transfer progress views of a fragment. initTransfer resets the per-item counters,
 * setTotalSize stores the overall byte count, onProgress reports byte deltas, and end and stop
 * finish the job. Each UI change is posted to the fragment's activity as a ProgressInitRunnable,
 * ProgressUpdateRunnable or TransferEndRunnable, and is skipped while the fragment has no
 * activity. The counters are package fields so that those Runnables can read and update them.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;

import logging.core.Logger;

class SftpTransferProgressMonitor implements TransferMonitor {
	final SftpTransferManager fileManager;
	final SftpFragment2 fragment;
	final TextView fromLabel;
	final ProgressBar progressBar;
	final TextView sourcePathView;
	final TextView targetPathView;
	final TextView sizeView;
	final TextView percentView;
	final ProgressBar totalProgressBar;
	final TextView totalPercentView;
	final TextView totalSizeView;
	/**
	 * Overall byte count for the job; while it is 0, ProgressUpdateRunnable skips the overall
	 * view.
	 */
	long totalBytes;
	/**
	 * A float, so the overall percent division yields a fraction instead of truncating to 0.
	 */
	float transferredBytes;
	/**
	 * Returned by onProgress; stop clears it so the transfer sees false on its next report.
	 */
	private boolean running;
	/**
	 * Bytes of the current item; progressScale stays 1 until ProgressInitRunnable sets it to the
	 * item size.
	 */
	float currentProgress;
	float progressScale;

	SftpTransferProgressMonitor(SftpTransferManager fileManager, SftpFragment2 fragment,
								TextView fromLabel, ProgressBar progressBar, TextView sourcePath,
								TextView targetPath, TextView size, TextView percentView,
								ProgressBar totalProgressBar, TextView totalPercentView, TextView totalSize) {
		this.fileManager = fileManager;
		this.fragment = fragment;
		this.fromLabel = fromLabel;
		this.progressBar = progressBar;
		this.sourcePathView = sourcePath;
		this.targetPathView = targetPath;
		this.sizeView = size;
		this.percentView = percentView;
		this.totalProgressBar = totalProgressBar;
		this.totalPercentView = totalPercentView;
		this.totalSizeView = totalSize;
		totalBytes = 0;
		transferredBytes = 0;
		running = true;
	}

	@Override
	public void end() {
		Logger.debug("--- SftpTransferProgressMonitor: end()");
		Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new TransferEndRunnable(this));
		}
	}

	@Override
	public void stop() {
		Logger.debug("--- SftpTransferProgressMonitor: stop()");
		// The flag is cleared before cancelling, and the fragment's connection must be an
		// SftpManager or the cast throws.
		running = false;
		((SftpManager) fragment.getSftpConnection()).cancelTransferring();
	}

    /**
     * The counters are reset at once on the calling thread, before the UI Runnable runs, so
     * progress from the previous item does not carry over.
     */
    @Override
	public void initTransfer(int type, final String sourcePath, final String targetPath, final long totalSize) {
		Logger.debug("--- SftpTransferProgressMonitor: Init from %s to %s, size of data: %s", sourcePath, targetPath, totalSize);
		currentProgress = 0;
		progressScale = 1;
		Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new ProgressInitRunnable(this, sourcePath, targetPath, totalSize));
		}
	}

	@Override
	public void setTotalSize(long totalBytes) {
		Logger.debug("--- SftpTransferProgressMonitor: Total size = %s", totalBytes);
		this.totalBytes = totalBytes;
	}

    @Override
	public boolean onProgress(final long bytesCount) {
		Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new ProgressUpdateRunnable(this, bytesCount));
		}
		// Returns running even when no update could be posted.
		return running;
	}
}
