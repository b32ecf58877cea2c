/*
 * Handles the keep-running-and-exit button by sending option 0 to the dialog's callback and then
 * dismissing the dialog.
 */
package com.server.auditor.ssh.client.snippet.execution;

import android.view.View;

final class KeepRunningClickListener implements View.OnClickListener {
    final CloseSnippetRunDialog dialog;

    KeepRunningClickListener(CloseSnippetRunDialog closeSnippetRunDialog) {
        dialog = closeSnippetRunDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.getCallback().onCloseOption(0);
        dialog.dismiss();
    }
}
