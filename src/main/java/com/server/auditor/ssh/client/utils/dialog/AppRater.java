/*
 * Decides when to ask the user to rate the app, using values kept in the app preferences: a launch
 * count raised by incrementLaunchCount and a first-launch timestamp. maybeShowRateDialog returns
 * early when settings say to skip the prompt or the user has opted out. Otherwise it records the
 * first launch time and the current version if they are missing, then shows the dialog once 20
 * launches or 30 days have passed. The dialog's listeners either set the opt-out flag or reset
 * both counters, so closing the prompt starts a new waiting period.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.AppUtils;

public class AppRater {

    /**
     * Restarts the waiting period by setting the count back to 0 and the first launch to now. The
     * Later button and every dismissal call this.
     */
    static void resetLaunchCount(SharedPreferences.Editor editor) {

        editor.putInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", 0);
        editor.putLong("date_firstlaunch", System.currentTimeMillis());
        editor.apply();
    }

    public static void incrementLaunchCount(AppPreferences preferences) {

        // Starts from 0 when no count is stored, so the first call stores 1.
        int launchCount = preferences.getInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", 0) + 1;
        preferences.edit().putInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", launchCount).apply();
    }

    public static void maybeShowRateDialog(Context context) {
        if(AppSettings.getInstance().shouldSkipRatePrompt()){
            return;
        }
        AppPreferences preferences = AppSettings.getInstance().getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        String previousVersion = preferences.getString("last_reviewed_version", "");
        String currentVersion = AppUtils.getAppVersionName(context);

        // When no reviewed version is stored yet, the current version name is saved as the
        // starting value.
        if ("".equals(previousVersion)) {
            editor.putString("last_reviewed_version", currentVersion);
            editor.apply();
        } else if (!previousVersion.equals(currentVersion)) {
        }


        // Set by the rate and never-ask buttons. Once it is true this method always returns here.
        boolean dontShowAgain = preferences.getBoolean("dontshowagain", false);
        if (dontShowAgain) {
            return;
        }

        long dateFirstLaunch = preferences.getLong("date_firstlaunch", 0);
        // A missing timestamp reads as 0. Storing the current time here starts the 30-day clock;
        // otherwise the current time minus 0 would pass the threshold on a first run.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
            editor.apply();
        }

        showRateDialogIfDue(context, editor, preferences);
    }

    private static void showRateDialogIfDue(Context context, SharedPreferences.Editor editor, AppPreferences preferences) {

        long dateFirstLaunch = preferences.getLong("date_firstlaunch", 0);
        // Milliseconds elapsed since the stored first launch.
        long millisecondsUntilInstallDialog = System.currentTimeMillis() - dateFirstLaunch;
        // 30 days
        long millisecondThreshold = 2592000000L;

        int launchCount = preferences.getInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", 0);
        // Either condition is enough: 20 launches on day 2 qualifies, and so do 3 launches after
        // 31 days.
        if (launchCount >= 20 || millisecondsUntilInstallDialog >= millisecondThreshold) {
            showRateDialog(context, editor);
        }

        // Applies any edits still pending on the editor, whether or not the dialog was shown.
        editor.apply();
    }

    /**
     * Inflates the three-button layout and routes all three buttons to one RateButtonListener that
     * shares this editor and dialog. Every dismissal also resets the counters through
     * RateDismissListener.
     */
    public static void showRateDialog(Context context, SharedPreferences.Editor editor) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_app_rate, null);
        Button rateAndReviewButton = (Button) view.findViewById(R.id.rate_and_review_button);
        Button rateLaterButton = (Button) view.findViewById(R.id.rate_later_button);
        Button dontAskButton = (Button) view.findViewById(R.id.dont_ask_button);

        View.OnClickListener onClickListener = new RateButtonListener(editor, context, dialog);
        rateAndReviewButton.setOnClickListener(onClickListener);
        rateLaterButton.setOnClickListener(onClickListener);
        dontAskButton.setOnClickListener(onClickListener);
        dialog.setView(view);
        dialog.setOnDismissListener(new RateDismissListener(editor));
        dialog.show();
    }


}
