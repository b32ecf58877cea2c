/*
 * Handles the close-all button of the close-snippet-run dialog by reporting option 1 to the
 * dialog's callback before dismissing it.
 */
package com.server.auditor.ssh.client.snippet.execution;

import android.view.View;

final class CloseAllClickListener implements View.OnClickListener {
    final CloseSnippetRunDialog dialog;

    CloseAllClickListener(CloseSnippetRunDialog closeSnippetRunDialog) {
        dialog = closeSnippetRunDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.getCallback().onCloseOption(1);
        dialog.dismiss();
    }
}
