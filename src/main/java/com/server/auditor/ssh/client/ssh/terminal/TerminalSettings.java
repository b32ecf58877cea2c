/*
 * Reads terminal input and behavior settings from AppPreferences once, at construction, into
 * immutable values. Gesture, volume key and shake mappings become TerminalAction objects, built
 * from stored action names. The shake sensitivity preference is turned into a threshold-like
 * double.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import com.server.auditor.ssh.client.app.AppPreferences;

import terminal.engine.core.TerminalAction;

public class TerminalSettings {

    /**
     * Each action comes from a stored action name, and "Disabled" is the default when the key is
     * missing.
     */
    private TerminalAction fingerprintUpAction;
    private TerminalAction fingerprintDownAction;
    private TerminalAction fingerprintLeftAction;
    private TerminalAction fingerprintRightAction;

    private TerminalAction volumeUpAction;
    private TerminalAction volumeDownAction;

    private double shakeSensitivity;

    private TerminalAction shakeAction;

    private boolean additionalPopupShowing;

    private boolean preventSleeping;

    /**
     * These initial values are always overwritten by the constructor, where the preference
     * defaults are true.
     */
    private boolean bellEnabled = false;
    private boolean bellVibration = false;
    private boolean bellSound = false;

    private String terminalStyle;

    private String tabsSettings;

    public TerminalSettings(AppPreferences appPreferences) {
        fingerprintUpAction = new TerminalAction(appPreferences.getString("fingerprintUp", "Disabled"));
        fingerprintDownAction = new TerminalAction(appPreferences.getString("fingerprintDown", "Disabled"));
        fingerprintLeftAction = new TerminalAction(appPreferences.getString("fingerprintLeft", "Disabled"));
        fingerprintRightAction = new TerminalAction(appPreferences.getString("fingerprintRight", "Disabled"));

        volumeUpAction = new TerminalAction(appPreferences.getString("volumeUp", "Disabled"));
        volumeDownAction = new TerminalAction(appPreferences.getString("volumeDown", "Disabled"));

        shakeAction = new TerminalAction(appPreferences.getString("shake_action", "Disabled"));

        // The int preference is kept in a double so the division below does not use integer
        // arithmetic.
        double intSensitivity = appPreferences.getInt("shake_sensitivity", 50);

        // Values below 1 are raised to 1. Values above 100 are not limited.
        intSensitivity = intSensitivity < 1? 1.0 : intSensitivity;

        // The scale is reversed, so a higher preference gives a smaller result.
        double intSensitivityReverse = 101 - intSensitivity;

        double normSensitivity = (intSensitivityReverse + 20) / 100;

        // Worked example: the default 50 gives 101 − 50 = 51, then (51 + 20) / 100 = 0.71, then
        // 0.71 × 5.4 = 3.834. A preference of 1 gives 6.48 and a preference of 100 gives 1.134.
        shakeSensitivity = normSensitivity * 5.4;

        preventSleeping = appPreferences.getBoolean("preventSleeping",
                false);

        additionalPopupShowing = appPreferences.getBoolean("additional_popup_showing_settings",
                true);

        bellEnabled = appPreferences.getBoolean("bell_settings",
                true);

        bellVibration = appPreferences.getBoolean("bell_vibration",
                true);

        bellSound = appPreferences.getBoolean("bell_sound",
                true);

        tabsSettings = appPreferences.getString("terminal_tabs_settings", "show_always");

        /* Terminal style */
        terminalStyle = appPreferences.getString("terminal_style_setting",
                "Material Light");
    }

    public TerminalAction getFingerprintDownAction() {
        return fingerprintDownAction;
    }

    public TerminalAction getFingerprintLeftAction() {
        return fingerprintLeftAction;
    }

    public TerminalAction getFingerprintRightAction() {
        return fingerprintRightAction;
    }

    public TerminalAction getFingerprintUpAction() {
        return fingerprintUpAction;
    }

    public TerminalAction getShakeAction() {
        return shakeAction;
    }

    public double getShakeSensitivity() {
        return shakeSensitivity;
    }

    public String getTerminalStyle() {
        return terminalStyle;
    }

    public TerminalAction getVolumeDownAction() {
        return volumeDownAction;
    }

    public TerminalAction getVolumeUpAction() {
        return volumeUpAction;
    }

    public boolean isBellEnabled() {
        return bellEnabled;
    }

    public boolean isPreventSleeping() {
        return preventSleeping;
    }

    public boolean isBellSound() {
        return bellSound;
    }

    public boolean isBellVibration() {
        return bellVibration;
    }
}
