/*
 * Handles all three rating buttons with one listener, choosing the action by the clicked view's
 * id, and dismisses the dialog after any click. Rate sets the opt-out flag, opens the store URL
 * from MarketUtils and records the version name. Later restarts the waiting period. Never-ask sets
 * the opt-out flag.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.AppUtils;
import com.server.auditor.ssh.client.utils.MarketUtils;

final class RateButtonListener implements View.OnClickListener {

    final SharedPreferences.Editor editor;
    final Context context;
    final AlertDialog dialog;

    RateButtonListener(SharedPreferences.Editor editor, Context context, AlertDialog dialog) {

        this.editor = editor;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rate_and_review_button:
                editor.putBoolean("dontshowagain", true);
                editor.apply();

                try {
                    // If no app can handle the store URL, the exception is logged instead of
                    // crashing. The opt-out has already been applied by then.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketUtils.getMarketUrl(context))));
                } catch (ActivityNotFoundException e) {
                    Crashlytics.logException(e);
                }
                // This put comes after apply, so it is written out by a later apply on the same
                // editor, such as the reset that runs when the dialog is dismissed.
                editor.putString("last_reviewed_version", AppUtils.getAppVersionName(context));
                break;
            case R.id.rate_later_button:
                AppRater.resetLaunchCount(editor);
                break;
            case R.id.dont_ask_button:
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                break;
            default:
                break;
        }

        // Dismissing also fires RateDismissListener, which resets the launch count and
        // first-launch time after every button.
        dialog.dismiss();
    }
}
