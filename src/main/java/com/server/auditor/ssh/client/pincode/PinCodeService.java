/*
 * Unbound service that decides when the app must be locked again. A "goes to background" intent
 * either stops the service or starts a countdown of pin_code_time minutes. A "goes from
 * background" intent cancels any countdown. Then, if pin_code_time_left is still true and a PIN or
 * pattern is both enabled and stored, it opens the PIN screen with the enter action. That
 * preference flag carries state between the two intents, and startPinTimer sets it as the timer
 * starts.
 */
package com.server.auditor.ssh.client.pincode;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystore.SecureStorage;

public class PinCodeService extends Service {

    /**
     * Held only between startPinTimer and cancelPinTimer within one service instance; null means
     * this instance has no timer to cancel.
     */
    CountDownTimer pinTimer;

    AppPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here; every later flag read and write in this service goes through it.
        preferences = AppSettings.getInstance().getPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null){
            // START_NOT_STICKY here and at the end means the system won't recreate the service
            // after killing it unless new start intents are pending.
            return START_NOT_STICKY;
        }

        SecureStorage secureStorage = AppSettings.getInstance().getKeyStorage();

        String action = intent.getAction();
        if ("back_service_action_goes_to_background".equals(action)) {
            // With neither a stored PIN hash nor a stored pattern, a stop is requested. stopSelf()
            // doesn't return early, so the checks below still run.
            if (secureStorage.get("pin_screen_intent_code", new byte[0]).length == 0 &&
                    secureStorage.get("pin_screen_lock_code", new byte[0]).length == 0) {
                stopSelf();
            }

            if (!preferences.getBoolean("use_pin_code", false)
                    && !preferences.getBoolean("use_lock_pattern", false)) {
                stopSelf();
            }

            // A pin_code_time of "21" or "0" starts no timer. "0" also sets pin_code_time_left, so
            // the next return to the foreground locks at once. The default "5" takes the timer
            // branch.
            if (preferences.getString("pin_code_time", "5").equals("21")
                    || preferences.getString("pin_code_time", "5").equals("0")) {
                if (preferences.getString("pin_code_time", "5").equals("0")){
                    preferences.edit().putBoolean("pin_code_time_left", true).apply();
                }
                stopSelf();
            } else {
                // Any other value must parse as a whole number of minutes, e.g. "15" gives 15; a
                // non-numeric string throws NumberFormatException.
                int pinCodeTime = Integer.valueOf(preferences.getString("pin_code_time", "5"));
                startPinTimer(pinCodeTime);
            }
        } else if ("back_service_action_goes_from_background".equals(action)) {

            // Cancelling first clears pin_code_time_left if this instance's timer is still held,
            // so coming back before it is cancelled skips the lock screen.
            cancelPinTimer();

            // The flag is still true after the "0" setting, or when an earlier startPinTimer left
            // it set and this instance holds no timer to cancel.
            if (preferences.getBoolean("pin_code_time_left", false)) {
                if (!preferences.getBoolean("use_pin_code", false)
                        && !preferences.getBoolean("use_lock_pattern", false)) {
                    stopSelf();
                } else if (preferences.getString("pin_code_time", "0").equals("21")
                        || (secureStorage.get("pin_screen_intent_code", new byte[0]).length == 0 &&
                        secureStorage.get("pin_screen_lock_code", new byte[0]).length == 0)) {
                    stopSelf();
                } else {
                    Intent pinScreenIntent = new Intent(getBaseContext(), PinScreenActivity.class);
                    // Started through the application, so FLAG_ACTIVITY_NEW_TASK is required;
                    // CLEAR_TOP closes activities above an existing PIN screen in its task.
                    pinScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pinScreenIntent.setAction("pin_screen_action_enter");
                    getApplication().startActivity(pinScreenIntent);
                }
            }
            // The service stops after every return to the foreground, whether or not the lock
            // screen was opened.
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startPinTimer(int pinTimerInterval) {
        // Minutes to milliseconds, e.g. 5 gives 5 * 1000 * 60 = 300000. The 1000L makes the
        // product a long, so large values don't overflow an int.
        long time = pinTimerInterval * 1000L * 60;
        // The flag goes true when the timer starts, not when it ends, so the lock is skipped only
        // if cancelPinTimer later clears it.
        preferences.edit().putBoolean("pin_code_time_left", true).apply();
        // The full time is passed both as the duration and as the tick interval.
        pinTimer = new PinCodeTimer(this, time, time);
        pinTimer.start();
    }

    private void cancelPinTimer(){
        if (pinTimer != null) {
            preferences.edit().putBoolean("pin_code_time_left", false).apply();
            pinTimer.cancel();
            pinTimer = null;
        }
    }
}
