/*
 * Function object with no arguments that marks the app as locked in AppPreferences and brings up
 * PinScreenActivity in enter mode; PinCodeLockManager.lockIfNeeded calls lockApp directly.
 */
package com.server.auditor.ssh.client.pincode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LockAppAction extends Lambda implements Function0 {
    final AppPreferences preferences;
    final Context context;

    @Override
    public Object invoke() {
    	this.lockApp();
    	return Unit.INSTANCE;
    }

    public final void lockApp() {
    	SharedPreferences sharedPreferences = this.preferences;
    	Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "sharedPreferences");
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	Intrinsics.checkExpressionValueIsNotNull(editor, "editor");
    	// The flag is written before the activity starts. apply updates the in-memory preferences
    	// at once and writes to disk in the background.
    	editor.putBoolean("app_locked", true);
    	editor.apply();

    	Intent intent = new Intent(this.context.getApplicationContext(), PinScreenActivity.class);
    	// 0x14000000 combines FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP. The new-task
    	// flag is required because the activity is started from the application context rather
    	// than from an activity.
    	intent.setFlags(0x14000000);
    	intent.setAction("pin_screen_action_enter");
    	this.context.getApplicationContext().startActivity(intent);
    }

    LockAppAction(AppPreferences preferences, Context context) {
    	super(0);
    	this.preferences = preferences;
    	this.context = context;
    }
}
