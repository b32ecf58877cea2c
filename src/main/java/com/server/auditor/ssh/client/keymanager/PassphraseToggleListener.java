/*
 * Handles taps on the toggle that shows or hides the passphrase on the key-generation screen.
 * Checking the toggle either unmasks the passphrase field at once or, when a PIN or lock pattern
 * is set, starts a confirmation screen for a result and puts the toggle back to unchecked.
 * Unchecking masks the field again and switches the icon to the locked drawable for the current
 * theme.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ToggleButton;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

class PassphraseToggleListener implements View.OnClickListener {
    final SshKeyGenActivity activity;
    final boolean usePin;
    final boolean useLockPattern;

    PassphraseToggleListener(SshKeyGenActivity activity,
                             boolean usePin, boolean useLockPattern) {
        this.activity = activity;
        this.usePin = usePin;
        this.useLockPattern = useLockPattern;
    }

    @Override
    public void onClick(View v) {
        ToggleButton tb = (ToggleButton) v;
        if (tb.isChecked()) {
            if (usePin || useLockPattern) {
                // Revealing the passphrase requires confirming the PIN or pattern first
                Intent i = new Intent(activity, PinScreenActivity.class);
                i.setAction("pin_screen_action_confirm");
                // The lock pattern wins over the PIN: when both flags are true, the PIN intent
                // built above is thrown away.
                if (useLockPattern) {
                    i = new Intent(activity, LockPatternActivity.class);
                    i.putExtra("theme_id", AppSettings.getInstance().getThemeId());
                    i.setAction(LockPatternActivity.ACTION_COMPARE_PATTERN);

                }
                // The toggle is reset so the field stays masked while confirmation is pending;
                // request code 100 tags the result that comes back from the confirmation screen.
                tb.setChecked(false);
                activity.startActivityForResult(i, 100);
            } else {
                // Theme id 0 picks the blue icon and any other theme id picks the green one.
                if (AppSettings.getInstance().getThemeId() == 0)
                    activity.passphraseVisibilityButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                else
                    activity.passphraseVisibilityButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                // A null transformation method shows the passphrase as plain text.
                activity.passphraseEditText.setTransformationMethod(null);
            }
        } else {
            if (AppSettings.getInstance().getThemeId() == 0)
                activity.passphraseVisibilityButton.setBackgroundResource(R.drawable.btn_pass_lock_blue);
            else
                activity.passphraseVisibilityButton.setBackgroundResource(R.drawable.btn_pass_lock_green);
            activity.passphraseEditText.setTransformationMethod(new PasswordTransformationMethod());
        }
    }
}
