/*
 * Decides whether to open the premium features screen for a user who is not logged in, and opens
 * it when it does. shouldShowPurchaseScreen requires the app's first install time and a timestamp
 * kept in shared preferences to both be more than 30 days in the past. The activity and
 * preferences are captured at construction, so the check can both read and update that timestamp.
 */
package com.server.auditor.ssh.client.billing;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.TorsanoPremiumFeaturesListActivity;

public class PurchaseScreenHelper {

    private final AppCompatActivity activity;
    private final AppPreferences preferences;

    public PurchaseScreenHelper(AppCompatActivity activity) {
        this.activity = activity;
        this.preferences = AppSettings.getInstance().getPreferences();
    }

    private void showPurchaseScreen() {
        TorsanoPremiumFeaturesListActivity.start(activity);
    }

    public boolean shouldShowPurchaseScreen() {
        if (AppSettings.getInstance().isLoggedIn()) {
            return false;
        }
        try {
            long firstInstallTime = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
            long lastTimePurchaseScreenWasShown;
            // 2592000000 ms = 30 days
            if (System.currentTimeMillis() - firstInstallTime > 2592000000L) {
                // A missing key reads as 0, so the first eligible check always passes; for
                // example, an app installed 40 days ago that has never shown the screen gives now
                // minus 0, which is far above the window.
                lastTimePurchaseScreenWasShown = preferences.getLong("date_shown_purchase_screen", 0L);
                if (System.currentTimeMillis() - lastTimePurchaseScreenWasShown > 2592000000L) {
                    // The timestamp is saved before the screen starts, so any call within the next
                    // 30 days returns false even if the user closes the screen at once.
                    preferences.edit().putLong("date_shown_purchase_screen", System.currentTimeMillis()).apply();
                    showPurchaseScreen();
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
