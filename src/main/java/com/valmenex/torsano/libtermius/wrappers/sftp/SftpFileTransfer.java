/*
 * Copies one file on a background thread by feeding its source into a Sink. A local file or S3
 * object is read in 32 KiB blocks by a loop, while an SFTP file is pushed into the sink by the
 * transport's reader callbacks. openDestination picks the sink: a local file, an in-memory buffer
 * sent to S3 by a single put, or an SFTP writer. Each write reports progress to the monitor, and a
 * false answer from it stops the copy. Closing the sink decides the outcome: onFileTransferred if
 * not stopped, otherwise failed, which also receives every exception.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.valmenex.torsano.libtermius.sftp.IFileStreamController;
import com.valmenex.torsano.libtermius.sftp.IReadFileCallback;
import com.valmenex.torsano.libtermius.sftp.IWriteFileCallback;
import com.valmenex.torsano.libtermius.sftp.Sftp;
import com.server.auditor.ssh.client.sftpbrowser.TransferMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import logging.core.Logger;

/**
 * One file copied from its source (the local storage when the source manager is null, an S3
 * bucket or an SFTP session) to its destination (likewise), reporting progress to the monitor and
 * the end to the listener's onFileTransferred.
 */
public class SftpFileTransfer {

    private final int mDirection;
    private final String mSourcePath;
    private final String mFileName;
    private final String mDestinationPath;
    private final boolean mIsLastFileEntry;
    private final SftpManager mSourceFileManager;
    private final SftpManager mDestinationFileManager;
    private final TransferMonitor mTransferMonitor;
    private final OnLibTorsanoSftpSessionActionListener mListener;
    private final AmazonS3Client mS3Client;
    private final Bucket mS3Bucket;
    /**
     * Set by stopTransfer from any thread and read by the copy loop and the close paths, which
     * then report failure instead of success.
     */
    private volatile boolean mStopped;
    /**
     * Set only when the source is an SFTP session; stopTransfer closes it to end the
     * callback-driven read.
     */
    private IFileStreamController mReader;

    public SftpFileTransfer(int direction, String sourceDirectory, String fileName, String path,
                            boolean isLastFileEntry, SftpManager sourceFileManager,
                            SftpManager destinationFileManager, TransferMonitor transferMonitor,
                            OnLibTorsanoSftpSessionActionListener listener, AmazonS3Client s3Client,
                            Bucket s3Bucket) {
        mDirection = direction;
        // Joins with a single slash, so "/home/u" and "a.txt" give "/home/u/a.txt"; a directory
        // already ending in a slash gives a double slash.
        mSourcePath = String.format("%s/%s", sourceDirectory, fileName);
        mFileName = fileName;
        // Used whole: a full file path for local and SFTP destinations, but the target folder for
        // S3, where openDestination appends the file name.
        mDestinationPath = path;
        mIsLastFileEntry = isLastFileEntry;
        mSourceFileManager = sourceFileManager;
        mDestinationFileManager = destinationFileManager;
        mTransferMonitor = transferMonitor;
        mListener = listener;
        mS3Client = s3Client;
        mS3Bucket = s3Bucket;
    }

    public void startTransfer() {
        // Each call starts a new thread, so calling it twice runs two copies to the same
        // destination.
        new Thread(this::transfer, "sftp-transfer").start();
    }

    public void stopTransfer() {
        // For a local or S3 source the loop sees the flag at its next check, and closing the sink
        // then reports "Transfer stopped".
        mStopped = true;
        if (mReader != null) {
            mReader.close();
        }
    }

    private void transfer() {
        try {
            // The destination is opened before the source, so a destination that cannot be opened
            // is reported through failed and the source is never read.
            final Sink sink = openDestination();
            // SFTP sources are read asynchronously: the transport calls onData per block and onEnd
            // at the end, and this method returns right after starting the reader, so the outcome
            // is reported from those callbacks.
            if (mSourceFileManager != null && !mSourceFileManager.isS3Manager()) {
                mReader = mSourceFileManager.getFileSystemSession().mTransport.getFileReader(mSourcePath, new IReadFileCallback() {
                    @Override
                    public void onData(byte[] data) {
                        try {
                            sink.write(data, data.length);
                        } catch (Exception e) {
                            // A write failure is routed through onError, which closes the reader
                            // and reports the copy as "Read error: -1".
                            onError(-1);
                        }
                    }

                    @Override
                    public void onEnd() {
                        // End of the remote file: closing the sink decides between success and a
                        // stopped transfer.
                        sink.close();
                    }

                    @Override
                    public void onError(int code) {
                        mReader.close();
                        failed(new Exception("Read error: " + code));
                    }
                });
                mReader.start();
                return;
            }
            // Reached only for a local source (no manager) or an S3 source; try-with-resources
            // closes the stream even when a write throws.
            try (InputStream in = openLocalOrS3Source()) {
                byte[] buffer = new byte[32768];
                int n;
                // Ends when read returns -1 at end of stream or once mStopped is set; a stop still
                // reaches sink.close, which then reports the failure.
                while (!mStopped && (n = in.read(buffer)) > 0) {
                    sink.write(buffer, n);
                }
            }
            sink.close();
        } catch (Exception e) {
            // Any exception from opening either end, reading or writing ends here, so the listener
            // hears of it through the get or put callback.
            failed(e);
        }
    }

    private InputStream openLocalOrS3Source() throws Exception {
        if (mSourceFileManager == null) {
            return new FileInputStream(mSourcePath);
        }
        FileSystemSession source = mSourceFileManager.getFileSystemSession();
        // Reads through the source session's own S3 client and bucket; the client and bucket given
        // to the constructor serve only an S3 destination.
        return source.getS3Client().getObject(source.getS3Bucket().getName(), s3Key(mSourcePath)).getObjectContent();
    }

    private Sink openDestination() throws Exception {
        // A null manager means the local file system; FileOutputStream creates the file or
        // truncates an existing one.
        if (mDestinationFileManager == null) {
            File file = new File(mDestinationPath);
            return new StreamSink(new FileOutputStream(file));
        }
        if (mDestinationFileManager.isS3Manager()) {
            // S3 destinations get the folder; the object is put under the file's name there.
            final String key = s3Key(mDestinationPath + "/" + new File(mFileName).getName());
            // The whole file is collected in memory and sent by one put in finish, with its exact
            // length taken from the buffer size, e.g. folder "/photos" and file "a.jpg" give key
            // "photos/a.jpg".
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            return new StreamSink(buffer) {
                @Override
                void finish() {
                    ObjectMetadata metadata = new ObjectMetadata();
                    metadata.setContentLength(buffer.size());
                    mS3Client.putObject(mS3Bucket.getName(), key,
                            new ByteArrayInputStream(buffer.toByteArray()), metadata);
                }
            };
        }
        // Opens the remote file for writing, creating it and truncating old content; for this
        // destination progress is counted in onWritten as the transport confirms each write.
        final IFileStreamController writer = mDestinationFileManager.getFileSystemSession().mTransport.getFileWriter(
                mDestinationPath, Sftp.FLAG_WRITE | Sftp.FLAG_CREATE | Sftp.FLAG_TRUNCATE, new IWriteFileCallback() {
                    @Override
                    public void onWritten(int count) {
                        if (!mTransferMonitor.onProgress(count)) {
                            stopTransfer();
                        }
                    }

                    @Override
                    public void onClosed() {
                        // onClosed follows both a normal end and a stop, so the flag picks the
                        // report; unlike a local file, a stopped remote file is not deleted.
                        if (mStopped) {
                            failed(new Exception("Transfer stopped"));
                            return;
                        }
                        mListener.onFileTransferred(mDirection, mIsLastFileEntry);
                    }

                    @Override
                    public void onError(int code) {
                        failed(new Exception("Write error: " + code));
                    }
                });
        return new Sink() {
            @Override
            void write(byte[] data, int count) {
                // writer.write takes a whole array with no count, so the first count bytes are
                // copied into an exact-size array; a 32 KiB read buffer is often only partly
                // filled.
                byte[] chunk = new byte[count];
                System.arraycopy(data, 0, chunk, 0, count);
                writer.write(chunk);
            }

            @Override
            void close() {
                writer.close();
            }
        };
    }

    /**
     * Strips every leading slash, so "//docs/a.txt" becomes "docs/a.txt"; a path with none is
     * returned as is.
     */
    private static String s3Key(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Logs the cause, then reports it as the result text of the matching request: a local
     * destination counts as a download (get), anything else as an upload (put). The click
     * listeners passed do nothing.
     */
    private void failed(Exception e) {
        Logger.log("--- transfer of %s failed: %s", mSourcePath, e.getMessage());
        if (mDestinationFileManager == null) {
            mListener.onGetRequestFinished(mDestinationPath, e.getMessage(), v -> { });
        } else {
            mListener.onPutRequestFinished(mDestinationPath, e.getMessage(), v -> { });
        }
    }

    /**
     * The destination end of a copy: write takes a block and its valid length, and close reports
     * the outcome, so each copy calls it once.
     */
    private abstract static class Sink {
        abstract void write(byte[] data, int count) throws Exception;

        abstract void close();
    }

    /**
     * Writes to an OutputStream (local file or S3 memory buffer) and reports progress after each
     * block; finish is the hook the S3 sink overrides to upload after the stream is closed.
     */
    private class StreamSink extends Sink {
        private final OutputStream mOut;

        StreamSink(OutputStream out) {
            mOut = out;
        }

        @Override
        void write(byte[] data, int count) throws Exception {
            mOut.write(data, 0, count);
            if (!mTransferMonitor.onProgress(count)) {
                stopTransfer();
            }
        }

        void finish() {
        }

        @Override
        void close() {
            try {
                mOut.close();
                // A stopped copy deletes a partly written local file; for S3 nothing is uploaded
                // because finish is never reached.
                if (mStopped) {
                    if (mDestinationFileManager == null) {
                        new File(mDestinationPath).delete();
                    }
                    failed(new Exception("Transfer stopped"));
                    return;
                }
                // finish runs before success is reported, so a failed S3 put goes to failed
                // instead of onFileTransferred.
                finish();
                mListener.onFileTransferred(mDirection, mIsLastFileEntry);
            } catch (Exception e) {
                failed(e);
            }
        }
    }
}
