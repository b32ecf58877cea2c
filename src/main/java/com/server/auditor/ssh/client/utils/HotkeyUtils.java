/*
 * isHotkey decides from the key event's modifiers and the stored hotkeys setting, which is read
 * through AppSettings, with its default, on each call.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.view.KeyEvent;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TorsanoApplication;

/**
 * App hotkeys are pressed with CTRL, or with CTRL+SHIFT when the hotkeys setting asks for it.
 */
public class HotkeyUtils {
    public static boolean isHotkey(KeyEvent event) {
        // Without CTRL no key is a hotkey, under either setting.
        if (!event.isCtrlPressed()) {
            return false;
        }
        Context context = TorsanoApplication.getAppContext();
        String hotkeysType = AppSettings.getInstance().getPreferences().getString(
                context.getString(R.string.settings_key_hotkeys_settings),
                context.getString(R.string.settings_hotkeys_default_value));
        // Under the CTRL+SHIFT setting, SHIFT is required; under any other value it must be
        // absent, so CTRL+SHIFT+T is then not a hotkey but CTRL+T is.
        if (context.getString(R.string.settings_hotkeys_use_ctrl_shift).equals(hotkeysType)) {
            return event.isShiftPressed();
        }
        return !event.isShiftPressed();
    }
}
