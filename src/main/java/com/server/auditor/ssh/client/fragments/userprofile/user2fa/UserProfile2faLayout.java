/*
 * Profile row that shows whether two-factor is on and opens the matching dialog when tapped. The
 * settings_two_factor_enabled preference drives both the label and the choice of disable or
 * enable, and PreferenceStatusListener writes that key and calls updateStatus when a request
 * succeeds.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;

public class UserProfile2faLayout extends LinearLayout {

    private TextView statusView;
    private TwoFactorDialog dialog;
    AppPreferences preferences;

    public UserProfile2faLayout(Context context) {
        super(context);
        init(context);
    }

    public UserProfile2faLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserProfile2faLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        preferences = AppSettings.getInstance().getPreferences();

        LayoutInflater inflater = LayoutInflater.from(context);
        dialog = new TwoFactorDialog(context);
        // One TwoFactorDialog serves every tap; each start builds a new flow but keeps this status
        // listener.
        dialog.setStatusListener(new PreferenceStatusListener(this));
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.layout_user_profile_2fa, this);
        statusView = (TextView) v.findViewById(R.id.user_2fa_status);
        StatusClickListener listener = new StatusClickListener();
        // The same listener is set on the row and on the status text, so a tap on either opens the
        // dialog.
        v.setOnClickListener(listener);
        statusView.setOnClickListener(listener);

        updateStatus();
    }

    @SuppressWarnings("ConstantConditions")
    public void updateStatus() {
        // Defaults to false, so a missing key shows disabled and a tap starts the enable flow.
        if (preferences.getBoolean("settings_two_factor_enabled", false)) {
            statusView.setText(R.string.two_factor_auth_enabled);
        } else {
            statusView.setText(R.string.two_factor_auth_disabled);
        }
    }

    private class StatusClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (preferences.getBoolean("settings_two_factor_enabled", false)) {
                dialog.startDisable();
            } else {
                dialog.startEnable();
            }
        }
    }
}
