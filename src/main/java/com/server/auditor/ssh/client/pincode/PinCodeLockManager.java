/*
 * Decides whether the app must show the PIN screen and keeps the last-unlock timestamp that this
 * decision measures against. lockIfNeeded reads the lock options from AppPreferences and checks
 * whether codes are stored in SecureStorage. It may start a profile sync, then calls exactly one
 * of LockAppAction.lockApp or UnlockAppAction.unlockApp. The two touch methods refresh
 * app_unlock_time only while app_locked is false, which pushes back the deadline that lockIfNeeded
 * computes. All state is shared through the app_locked and app_unlock_time preferences.
 */
package com.server.auditor.ssh.client.pincode;

import android.content.Context;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;

import kotlin.jvm.internal.Intrinsics;

public final class PinCodeLockManager {

    public final void lockIfNeeded(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        AppSettings appSettings = AppSettings.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(appSettings, "TorsanoStorage.getInstance()");
        AppPreferences appPreferences = appSettings.getPreferences();
        LockAppAction lockAppAction = new LockAppAction(appPreferences, context);
        UnlockAppAction unlockAppAction = new UnlockAppAction(appPreferences);
        appSettings = AppSettings.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(appSettings, "TorsanoStorage.getInstance()");
        SecureStorage keyStorage = appSettings.getKeyStorage();
        long currentTime = System.currentTimeMillis();
        boolean usePinCode = appPreferences.getBoolean("use_pin_code", false);
        boolean useLockPattern = appPreferences.getBoolean("use_lock_pattern", false);
        // Stored as a string with a default of "0" and parsed with Integer.valueOf below, so a
        // non-numeric value throws NumberFormatException.
        String lockPinCodeTime = appPreferences.getString("pin_code_time", "0");
        // A missing key returns the empty default array, so length 0 means no code has been
        // stored.
        boolean intentCodeNotSet = keyStorage.get("pin_screen_intent_code", new byte[0]).length == 0;
        boolean lockCodeNotSet = keyStorage.get("pin_screen_lock_code", new byte[0]).length == 0;
        boolean isLocked = appPreferences.getBoolean("app_locked", false);
        // The lock timeout is stored in minutes
        long secondsLeft = appPreferences.getLong("app_unlock_time", 0L) + (long)Integer.valueOf(lockPinCodeTime) * 60000L;

        appSettings = AppSettings.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(appSettings, "TorsanoStorage.getInstance()");
        // The sync check runs before, and regardless of, the lock decision; StartProfileSyncAction
        // receives the connection state.
        if (appSettings.isSyncEnabled()) {
            appSettings = AppSettings.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(appSettings, "TorsanoStorage.getInstance()");
            if (appSettings.isAutoSyncEnabled()) {
                ConnectionCheckKt.checkConnection(context, StartProfileSyncAction.INSTANCE);
            }
        }

        // The app stays unlocked when it is not already locked, this is not a cold start, and the
        // deadline has not passed. unlockApp also stamps a new unlock time, so the window
        // restarts.
        if (!isLocked && !TorsanoApplication.isColdStart() && currentTime < secondsLeft) {
            unlockAppAction.unlockApp();
        } else if (!usePinCode && !useLockPattern) {
            unlockAppAction.unlockApp();
        } else if (!Intrinsics.areEqual(lockPinCodeTime, (Object)"21") && (!intentCodeNotSet || !lockCodeNotSet)) {
            lockAppAction.lockApp();
        } else {
            unlockAppAction.unlockApp();
        }
    }

    /**
     * This is skipped while the app is locked, so the stored time is not moved while the PIN
     * screen is pending.
     */
    public final void touchUnlockTime(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        AppSettings appSettings = AppSettings.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(appSettings, "TorsanoStorage.getInstance()");
        SharedPreferences sharedPreferences = appSettings.getPreferences();
        if (!sharedPreferences.getBoolean("app_locked", false)) {
            Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "sharedPreferences");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Intrinsics.checkExpressionValueIsNotNull(editor, "editor");
            editor.putLong("app_unlock_time",
                System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Same update as touchUnlockTime, but only when a code is stored and a PIN or pattern is
     * enabled.
     */
    public final void touchUnlockTimeIfEnabled(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        AppSettings appSettings = AppSettings.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(appSettings, "TorsanoStorage.getInstance()");
        SharedPreferences sharedPreferences = appSettings.getPreferences();
        appSettings = AppSettings.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(appSettings, "TorsanoStorage.getInstance()");
        SecureStorage keyStorage = appSettings.getKeyStorage();
        boolean intentCodeNotSet = keyStorage.get("pin_screen_intent_code", new byte[0]).length == 0;
        boolean lockCodeNotSet = keyStorage.get("pin_screen_lock_code", new byte[0]).length == 0;

        if (intentCodeNotSet && lockCodeNotSet) {
            return;
        }
        if (!sharedPreferences.getBoolean("use_pin_code", false) && !sharedPreferences.getBoolean("use_lock_pattern", false)) {
            return;
        }
        if (!sharedPreferences.getBoolean("app_locked", false)) {
            Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "sharedPreferences");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Intrinsics.checkExpressionValueIsNotNull(editor, "editor");
            editor.putLong("app_unlock_time", System.currentTimeMillis());
            editor.apply();
        }
    }
}
