/*
 * Fetches the full object listing of the session's bucket, following every truncated page, and
 * hands all summaries to the session's buildTreeAndParse. The sort mode, result list, prefix and
 * listeners pass through unchanged. All filtering by prefix and all parsing therefore happen in
 * the session, not in this task.
 */
package app.sftp.s3;

import app.torsano.model.SortMode;

import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.valmenex.torsano.libtermius.wrappers.sftp.OnLibTorsanoSftpSessionActionListener;
import com.valmenex.torsano.libtermius.wrappers.sftp.callbacks.S3ParseCallback;

import java.util.ArrayList;
import java.util.List;

class ParseS3ListingAltTask implements Runnable {

    final S3ParseCallback callback;
    final SortMode bucket;
    final List results;
    final String prefix;
    final OnLibTorsanoSftpSessionActionListener listener;
    final S3SftpSession session;

    ParseS3ListingAltTask(S3SftpSession session, S3ParseCallback callback, SortMode bucket, List results, String prefix, OnLibTorsanoSftpSessionActionListener listener) {
        this.session = session;
        this.callback = callback;
        this.bucket = bucket;
        this.results = results;
        this.prefix = prefix;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The whole bucket is listed here, because no prefix goes to S3 and the prefix filtering
        // is left to buildTreeAndParse.
        ObjectListing listing = session.s3Client.listObjects(session.bucket.getName());
        List<S3ObjectSummary> s3ObjectSummaries = new ArrayList<>(listing.getObjectSummaries());
        // S3 returns listings in pages, so each truncated listing is followed with
        // listNextBatchOfObjects until isTruncated is false. The result is one combined list in
        // page order.
        while (listing.isTruncated()) {
            listing = session.s3Client.listNextBatchOfObjects(listing);
            s3ObjectSummaries.addAll(listing.getObjectSummaries());
        }
        session.buildTreeAndParse(s3ObjectSummaries, callback, bucket, results, prefix, listener);
    }
}
