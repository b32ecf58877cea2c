/*
 * Wraps a platform ProgressDialog that the user cannot cancel. It is built on the first show and
 * reused afterwards, so the title and message in place at that first show are the ones it keeps.
 * An optional dim amount is applied to its window on every show.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

public class ProgressDialog2 {

    private ProgressDialog dialog;

    private String message;
    private String title = "";

    /**
     * -1 means "not set": show keeps the window's default dim unless setDimAmount stored another
     * value.
     */
    private float dimAmount = -1f;

    public ProgressDialog2(String message) {
        this.message = message;
    }

    public ProgressDialog2(String title, String message) {
        this.title = title;
        this.message = message;
    }

    private void createDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
    }

    public void show(Context context) {
        // A null context makes show do nothing and leaves the dialog unbuilt.
        if (context == null) {
            return;
        }
        if (dialog == null) {
            createDialog(context);
        }
        dialog.show();
        if (dimAmount != -1f) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = dimAmount;
            dialog.getWindow().setAttributes(lp);
        }
    }

    public void dismiss() {
        // Does nothing if show never built the dialog or it is no longer showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }
}
