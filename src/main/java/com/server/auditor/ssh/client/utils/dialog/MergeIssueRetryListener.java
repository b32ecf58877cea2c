/*
 * Retry-button handler for the merge-issue dialog. It holds the dialog owner and the request the
 * dialog was built for, closes the clicked dialog, then asks the owner to resolve that same
 * request.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;

class MergeIssueRetryListener implements DialogInterface.OnClickListener {

    final MergeIssueDialog _dialog;

    final BulkBadRequest _request;

    MergeIssueRetryListener(final MergeIssueDialog dialog, final BulkBadRequest request) {
        _dialog = dialog;
        _request = request;
    }

    @Override
    public void onClick(final DialogInterface dialog,
                        final int which) {

        dialog.cancel();
        _dialog.resolveIssue(_request);
    }
}
