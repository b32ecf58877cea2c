/*
 * Counts completions of a batch of listing requests, gathering every successful result into a
 * shared list. When the count reaches the expected number, it starts the next round through the
 * session's scanFolders. Failed listings count toward completion but add nothing, so one error
 * cannot stall the batch.
 */
package app.sftp.s3;

import app.torsano.sftp.FileModel;

import com.valmenex.torsano.libtermius.wrappers.sftp.callbacks.LsCallback;
import com.valmenex.torsano.libtermius.wrappers.sftp.callbacks.ScanFolderCallback;

import java.util.List;

class ScanFolderLsCallback implements LsCallback {

    /**
     * This counter is not reset, so each instance serves a single batch of expectedCount listings.
     */
    int finishedCount;
    final int expectedCount;
    final List targetList;
    final ScanFolderCallback callback;
    final List results;
    final S3SftpSession session;

    ScanFolderLsCallback(S3SftpSession session, List results, int expectedCount, List targetList, ScanFolderCallback callback) {
        this.session = session;
        this.results = results;
        this.expectedCount = expectedCount;
        this.targetList = targetList;
        this.callback = callback;
        finishedCount = 0;
    }

    @Override
    public void lsFinishedError() {
        // With expectedCount 3, two successes and one error still reach 3 here, and scanFolders
        // runs once.
        finishedCount++;
        if (finishedCount == expectedCount) {
            session.scanFolders(targetList, results, callback);
        }
    }

    @Override
    public void lsFinishedSuccess(List<FileModel> result) {
        // Results are appended before counting, so the final scanFolders call sees this listing's
        // entries.
        results.addAll(result);
        finishedCount++;
        if (finishedCount == expectedCount) {
            session.scanFolders(targetList, results, callback);
        }
    }
}
