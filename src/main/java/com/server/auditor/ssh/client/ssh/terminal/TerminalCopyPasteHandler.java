/*
 * Carries out the terminal's context-menu actions: copying the selection to the system clipboard,
 * pasting the clipboard, typing given text one character at a time, and opening web searches for
 * the selection. Every action ends by notifying the optional listener. Copy and the searches also
 * redraw the view and leave copy mode. The clipboard service is fetched from the context once, at
 * construction.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.contextmenu.TerminalActionCallback;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public final class TerminalCopyPasteHandler implements TerminalActionCallback {

    private Context context;
    TerminalView terminalView;
    private ClipboardManager clipboardManager;
    private OnActionFinishedListener actionFinishedListener;
    private Runnable pasteRunnable;
    Handler handler;

    public TerminalCopyPasteHandler(Context context, TerminalView terminalView) {
        this.context = context;
        this.terminalView = terminalView;
        this.clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
    }



    public interface OnActionFinishedListener {
        public void onActionFinished();
    }

    /**
     * A null clip or one with no items gives ""; otherwise only the first item is used, with
     * coerceToText turning non-text items into text.
     */
    private CharSequence getClipText(ClipData clipData) {
        if ((clipData == null) || (clipData.getItemCount() <= 0)) {
            return "";
        }
        return clipData.getItemAt(0).coerceToText(context);
    }


    @Override
    public void copy(int position, CharSequence transaction) {
        // An empty selection skips the clipboard and toast, but the view is still redrawn, the
        // listener notified and copy mode ended.
        if (!TextUtils.isEmpty(transaction)) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, transaction));
            Toast.makeText(context, context.getString(R.string.copy_finished), Toast.LENGTH_LONG).show();
        }

        terminalView.postInvalidate();
        notifyActionFinished();
        terminalView.setCopyMode(false);
    }

    @Override
    public void paste() {
        // With no primary clip nothing is sent and copy mode is left as it is, but the listener is
        // still notified.
        if (clipboardManager.hasPrimaryClip()) {
            final ClipData clipData = clipboardManager.getPrimaryClip();
            final String text = getClipText(clipData).toString();
            terminalView.setCopyMode(false);
            terminalView.sendText(text);
        }
        notifyActionFinished();
    }

    public void pasteText(String text) {
        // The given text is typed whatever the clipboard holds; the clip itself is not read here.
        terminalView.setCopyMode(false);
        // Index of the next character to send, kept across each run of the runnable.
        final AtomicInteger atomicInteger = new AtomicInteger();
        String commandText = text;

        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread.
        handler = new Handler();
        final Random rand = new Random();

        pasteRunnable = new Runnable() {
            @Override
            public void run() {
                float max = 50f; // 50ms max
                float min = 5f; // 5ms min
                // The delay is uniform between 5 and 50 ms; for example, nextFloat 0.5 gives 27.5,
                // which the cast below cuts to 27 ms.
                float randomTime = min + rand.nextFloat() * (max - min);

                // Each run sends one character and schedules the next. Once all are sent, a single
                // newline is sent and no more runs are posted. For example, "ls" takes three runs:
                // "l", "s", "\n".
                if ((atomicInteger.get() < commandText.length())) {
                    String output = String.valueOf(commandText.charAt(atomicInteger.getAndIncrement()));
                    terminalView.sendText(output);
                    handler.postDelayed(this, (long) randomTime);
                } else terminalView.sendText("\n");
            }
        };
        // The first character goes out after 10 ms. The listener is notified at once, before the
        // typing finishes.
        handler.postDelayed(pasteRunnable, 10);
        notifyActionFinished();
    }

    @Override
    public void searchGoogle(int position, String transaction) {
        // The selection is URL-encoded into the query and opened with ACTION_VIEW. If no activity
        // can handle it, a toast is shown instead of a crash.
        if (!TextUtils.isEmpty(transaction)) {
            try {
                Intent search = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.google.com/search?q=" + Uri.encode(transaction)));
                context.startActivity(search);
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
                Toast.makeText(context, "You don't have any browsers", Toast.LENGTH_LONG).show();
            }
        }

        terminalView.postInvalidate();
        notifyActionFinished();
        terminalView.setCopyMode(false);
    }

    @Override
    public void searchServerFault(int position, String transaction) {
        // Same flow as searchGoogle, with a different search address.
        if (!TextUtils.isEmpty(transaction)) {
            try {
                Intent search = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://serverfault.com/search?q=" + Uri.encode(transaction)));
                context.startActivity(search);
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
                Toast.makeText(context, "You don't have any browsers", Toast.LENGTH_LONG).show();
            }
        }

        terminalView.postInvalidate();
        notifyActionFinished();
        terminalView.setCopyMode(false);
    }

    /**
     * Passing null turns notifications off, since notifyActionFinished checks for null.
     */
    public void setActionFinishedListener(OnActionFinishedListener actionFinishedListener) {
        this.actionFinishedListener = actionFinishedListener;
    }

    private void notifyActionFinished() {
        if (actionFinishedListener != null) {
            actionFinishedListener.onActionFinished();
        }
    }
}
