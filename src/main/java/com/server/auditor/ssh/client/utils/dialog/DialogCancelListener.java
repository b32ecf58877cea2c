/*
 * Click handler for the merge-issue dialog's Cancel button; it only cancels the clicked dialog and
 * leaves the stored MergeIssueDialog untouched.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

    final MergeIssueDialog _dialog;

    DialogCancelListener(final MergeIssueDialog dialog) {
        _dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog,
                        final int which) {

        dialog.cancel();
    }
}
