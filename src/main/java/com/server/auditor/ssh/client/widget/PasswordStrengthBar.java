/*
 * Draws a four-segment password strength meter whose colors depend on the app theme and on the
 * score passed to setStrength.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

import logging.core.Logger;

/**
 * Represents password strength scale from
 * very weak to strong(from 0 to 4)
 */
public class PasswordStrengthBar extends LinearLayout {

    /**
     * Static, so it is shared by every bar and overwritten with the current theme's base color
     * each time any bar is constructed.
     */
    public static int strengthColor = R.color.white_alpha_12;
    private View[] strengthBars;

    public PasswordStrengthBar(Context context) {
        super(context);
        initViews();
    }

    public PasswordStrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PasswordStrengthBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Picks the base color by theme (id 0 or any other), inflates the four bar views into this
     * layout and paints them all with that color.
     */
    private void initViews() {
        if (AppSettings.getInstance().getThemeId() == 0) {
            strengthColor = R.color.primary_light_b93;
        } else {
            strengthColor = R.color.white_alpha_12;
        }

        LinearLayout parentView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.password_strength_bar_layout, this);

        strengthBars = new View[]{
                parentView.findViewById(R.id.view1),
                parentView.findViewById(R.id.view2),
                parentView.findViewById(R.id.view3),
                parentView.findViewById(R.id.view4)
        };

        for (int i = 0; i < strengthBars.length; i++) {
            strengthBars[i].setBackgroundColor(ContextCompat.getColor(getContext(), strengthColor));
        }
    }

    /**
     * Sets password strength status
     *
     * @param strength number of view which will become enabled
     *                 in passwords strength indicator(0 to 4)
     */
    public void setStrength(int strength) {
        Logger.log("password score: %d", strength);

        // Each bar is first reset to the base color, so a lower score clears bars lit earlier.
        // Strength 0 then paints only the first bar red, and any other value lights the bars whose
        // index is below it. For example, 2 lights bars 0 and 1 and leaves bars 2 and 3 plain; 4
        // or more lights all four, and a negative value lights none.
        for (int i = 0; i < strengthBars.length; i++) {
            strengthBars[i].setBackgroundColor(ContextCompat.getColor(getContext(), strengthColor));

            if (i == 0 && strength == 0) {
                strengthBars[0].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.torsano_red_accent));
            } else if (i < strength) {
                strengthBars[i].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.alt_accent));
            }
        }
    }
}
