/*
 * Handles the cancel button of the close-snippet-run dialog: it reports option 2 to the dialog's
 * callback, then dismisses the dialog.
 */
package com.server.auditor.ssh.client.snippet.execution;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final CloseSnippetRunDialog dialog;

    CancelClickListener(CloseSnippetRunDialog closeSnippetRunDialog) {
        dialog = closeSnippetRunDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.getCallback().onCloseOption(2);
        dialog.dismiss();
    }
}
