/*
 * First-run welcome screen with three paths: register for a trial, log in, or skip. Registration
 * and login open the login screen for a result, with request codes 3 and 4. A result of 2 from
 * either one leads on to the trial login screen, which also uses code 4, so its result comes back
 * here too. A result of 1 passes its data up and closes this screen. Each path that finishes here
 * first sets the onboarding flag in preferences; skipping or backing out also sets the account
 * type to "Free" and reports the onboarding as closed to session analytics.
 */
package com.server.auditor.ssh.client.onboarding;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

public class WelcomeActivity extends TransparentStatusBarActivity implements View.OnClickListener {

    /**
     * Preference key set to true once the user leaves or moves past this screen; it is public
     * static and non-final, so any class can read or reassign it.
     */
    public static String onboardingKey = "onboarding";

    /**
     * Requests portrait only when the isTablet boolean resource is false; tablets keep the default
     * orientation.
     */
    private void lockPortraitIfPhone() {
        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 comes from registration, and code 4 from login or from the trial login screen
        // started below; any other request code is ignored.
        if (requestCode == 3 || requestCode == 4) {
            if (resultCode == 2) {
                // Copies the name and password extras from the returned intent onto the trial
                // login screen; data is read without a null check, so a result of 2 must carry an
                // intent.
                Intent personalizeIntent = new Intent(WelcomeActivity.this, TrialLoginActivity.class);
                personalizeIntent.putExtra(
                        TrialLoginActivity.nameExtra,
                        data.getStringExtra(TrialLoginActivity.nameExtra)
                );
                personalizeIntent.putExtra(
                        TrialLoginActivity.passwordExtra,
                        data.getStringExtra(TrialLoginActivity.passwordExtra)
                );
                AppSettings.getInstance().getPreferences().edit().putBoolean(onboardingKey, true).apply();
                // Started with code 4, so this same method handles its result of 1 or 2 again.
                startActivityForResult(personalizeIntent, 4);
            }

            if (resultCode == 1) {
                // Passes the returned intent unchanged to whatever started this activity.
                setResult(RESULT_OK, data);
                AppSettings.getInstance().getPreferences().edit().putBoolean(onboardingKey, true).apply();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back works like the skip button: the same flag, account type and analytics call run
        // before the default handling finishes the activity.
        AppSettings.getInstance().getPreferences().edit().putBoolean(onboardingKey, true).apply();
        AppSettings.getInstance().setAccountType("Free");
        ActiveSessions.getInstance().onOnboardingClosed();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Each button disables itself before acting, so a second tap does nothing until onResume
        // turns it back on.
        switch (view.getId()) {
            case R.id.create_account_button:
                View createAccountButton = findViewById(R.id.create_account_button);
                if (createAccountButton != null) {
                    createAccountButton.setEnabled(false);
                }

                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                intent.setAction("sa_action_registration_for_trial");
                intent.putExtra("future_type", 109);
                // The registration result arrives in onActivityResult with request code 3.
                startActivityForResult(intent, 3);
                break;
            case R.id.login_button:
                View loginButton = findViewById(R.id.login_button);
                if (loginButton != null){
                    loginButton.setEnabled(false);
                }

                Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                loginIntent.setAction("sa_action_login");
                startActivityForResult(loginIntent, 4);
                break;
            case R.id.finish_button:
            // Any view id not matched above falls through to the same skip path as the finish
            // button.
            default:
                View finishButton = findViewById(R.id.finish_button);
                if (finishButton != null) {
                    finishButton.setEnabled(false);
                }

                AppSettings.getInstance().getPreferences().edit().putBoolean(onboardingKey, true).apply();
                AppSettings.getInstance().setAccountType("Free");
                ActiveSessions.getInstance().onOnboardingClosed();
                finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, so the orientation is set before the layout is
        // inflated.
        lockPortraitIfPhone();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        View createAccountButton = findViewById(R.id.create_account_button);
        View finishButton = findViewById(R.id.finish_button);

        // Each lambda only forwards to onClick, which branches on the view id.
        createAccountButton.setOnClickListener(v -> WelcomeActivity.this.onClick(v));
        findViewById(R.id.login_button).setOnClickListener(v -> WelcomeActivity.this.onClick(v));
        finishButton.setOnClickListener(v -> WelcomeActivity.this.onClick(v));

        // Paired with the onOnboardingClosed calls in the skip and back paths.
        ActiveSessions.getInstance().onOnboardingShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // FLAG_SECURE keeps the window contents out of screenshots and the recent-apps thumbnail
        // while paused; onResume clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Re-enables any button that a click disabled before leaving, so all three work again
        // after the login or trial screens return.
        View loginButton = findViewById(R.id.login_button);
        if (loginButton != null) {
            loginButton.setEnabled(true);
        }

        View createAccountButton = findViewById(R.id.create_account_button);
        if (createAccountButton != null) {
            createAccountButton.setEnabled(true);
        }

        View finishButton = findViewById(R.id.finish_button);
        if (finishButton != null) {
            finishButton.setEnabled(true);
        }
    }

    @Override
    protected int getStatusBarTheme() {
        // Status bar theme code handed to the transparent status bar base class.
        return 1;
    }
}
