/*
 * Shows a bottom sheet that asks how to close a snippet run: keep running and exit, close all, or
 * cancel. The constructor inflates the layout and gives each of the three text buttons its own
 * listener. Each listener reads the callback through getCallback, reports its option code, then
 * dismisses the sheet, so one click gives one callback.
 */
package com.server.auditor.ssh.client.snippet.execution;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

public final class CloseSnippetRunDialog extends BottomSheetDialog {
    private final CloseCallback callback;

    public CloseSnippetRunDialog(Context context, CloseCallback callback) {
        super(context);
        this.callback = callback;
        setContentView(getLayoutInflater().inflate(R.layout.close_snippet_run_dialog_layout, null));
        ((AppCompatTextView) findViewById(ViewIds.keep_running_and_exit_button)).setOnClickListener(new KeepRunningClickListener(this));
        ((AppCompatTextView) findViewById(ViewIds.close_all_button)).setOnClickListener(new CloseAllClickListener(this));
        ((AppCompatTextView) findViewById(ViewIds.cancel_button)).setOnClickListener(new CancelClickListener(this));
    }

    public final CloseCallback getCallback() {
        return callback;
    }

    public interface CloseCallback {
        // 0 - keep running and exit
        // 1 - close all
        // 2 - cancel
        void onCloseOption(int option);
    }
}
