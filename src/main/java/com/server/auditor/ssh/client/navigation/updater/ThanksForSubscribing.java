/*
 * Shows the thanks_for_subscribing_layout screen, which is locked to portrait on phones, and
 * clears the IS_TRIAL_PROMO_SHOWED preference when it is created. While the screen is paused its
 * window is marked secure, and the mark is lifted again on resume. The finish button sends a
 * logged-out user to the login screen with the registration action and a logged-in user to the
 * profile screen, then closes this screen.
 */
package com.server.auditor.ssh.client.navigation.updater;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

public class ThanksForSubscribing extends TransparentStatusBarActivity {

    /**
     * Entry point for callers; FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
     * instance of this screen instead of stacking another copy on top.
     */
    public static void start(Context startingContext) {
        Intent intent = new Intent(startingContext, ThanksForSubscribing.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startingContext.startActivity(intent);
    }

    /**
     * The isTablet boolean resource decides; on tablets the orientation is left free.
     */
    private void lockPortraitOnPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected int getStatusBarTheme() {
        super.getStatusBarTheme();
        // Returns theme value 1 whatever the parent implementation returns.
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the orientation request is in place
        // before any layout is inflated.
        lockPortraitOnPhone();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thanks_for_subscribing_layout);
        //reset promo mark
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().putBoolean("IS_TRIAL_PROMO_SHOWED", false).apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // FLAG_SECURE while paused keeps the window content out of screenshots and the recent-apps
        // preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void finishAction(View view) {
        // The login intent uses the application context and no flags; the profile intent uses
        // CLEAR_TOP so an existing profile screen is brought forward rather than stacked.
        if (!AppSettings.getInstance().isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.setAction("sa_action_registration");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Runs in both branches, so Back does not return to this screen.
        finish();
    }
}
