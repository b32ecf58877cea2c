/*
 * Function object with no arguments that clears app_locked and stamps app_unlock_time with the
 * current time in a single apply; PinCodeLockManager.lockIfNeeded calls unlockApp directly.
 */
package com.server.auditor.ssh.client.pincode;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UnlockAppAction extends Lambda implements Function0 {
    final AppPreferences preferences;

    @Override
    public Object invoke() {
    	this.unlockApp();
    	return Unit.INSTANCE;
    }

    public final void unlockApp() {
    	SharedPreferences sharedPreferences = this.preferences;
    	Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "sharedPreferences");
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	Intrinsics.checkExpressionValueIsNotNull(editor, "editor");
    	editor.putBoolean("app_locked", false);
    	// Stamping the time together with the unlock restarts the timeout window that lockIfNeeded
    	// adds to this value.
    	editor.putLong("app_unlock_time", System.currentTimeMillis());
    	editor.apply();
    }

    UnlockAppAction(AppPreferences preferences) {
    	super(0);
    	this.preferences = preferences;
    }
}
