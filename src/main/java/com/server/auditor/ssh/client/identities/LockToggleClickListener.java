/*
 * Handles taps on the password lock toggle in IdentityEditFragment. Checking the toggle reveals
 * the password. If the app has a PIN or pattern lock, it first unchecks the toggle and starts a
 * confirmation screen with request code 100, leaving the reveal to the fragment's
 * onActivityResult. Unchecking restores the locked drawable and masks the password again.
 * Drawables are blue for theme id 0 and green for any other theme.
 */
package com.server.auditor.ssh.client.identities;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ToggleButton;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.PasswordLockUtils;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

class LockToggleClickListener implements View.OnClickListener {

    final IdentityEditFragment fragment;

    LockToggleClickListener(IdentityEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.lockToggle.isChecked()) {
            if (PasswordLockUtils.isAnyLockEnabled(fragment.getActivity())) {
                Intent pinScreenIntent = new Intent(fragment.getActivity(), PinScreenActivity.class);
                // PIN confirmation is the default; a pattern lock replaces the whole intent with
                // the pattern screen and passes the theme id.
                pinScreenIntent.setAction("pin_screen_action_confirm");
                if (PasswordLockUtils.isLockPatternEnabled(fragment.getActivity())) {
                    pinScreenIntent = new Intent(fragment.getActivity(), LockPatternActivity.class);
                    pinScreenIntent.putExtra("theme_id",
                            AppSettings.getInstance().getThemeId());
                    pinScreenIntent.setAction(LockPatternActivity.ACTION_COMPARE_PATTERN);
                }
                ((ToggleButton)v).setChecked(false);
                fragment.startActivityForResult(pinScreenIntent, 100);
            } else {
                if (AppSettings.getInstance().getThemeId() == 0) {
                    fragment.lockToggle.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                } else {
                    fragment.lockToggle.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                }

                // A null transformation method shows the password as plain text.
                fragment.passwordEditText.setTransformationMethod(null);
            }
        } else {
            if (AppSettings.getInstance().getThemeId() == 0) {
                fragment.lockToggle.setBackgroundResource(R.drawable.btn_pass_lock_blue);
            } else {
                fragment.lockToggle.setBackgroundResource(R.drawable.btn_pass_lock_green);
            }

            // A new PasswordTransformationMethod masks the text again.
            fragment.passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        }
    }
}
