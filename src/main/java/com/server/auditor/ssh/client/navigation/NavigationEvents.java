/*
 * Maps hardware-keyboard hotkeys to navigation actions. handleKeyEvent acts only on key releases
 * and calls back into the screen through Callback for the drawer, views, strings and tab
 * switching. It posts HotkeysToastEvent messages or a NewIdentityEvent on the shared event bus. It
 * returns true when a key is consumed and false otherwise, so unhandled keys can be passed on.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.KeyEvent;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.EventBusProvider;

public class NavigationEvents {

    /**
     * Screen-side operations the hotkeys drive. The strings returned by openUserProfile and
     * openFragmentAt are appended to the "switch to" toast text.
     */
    public interface Callback {
        /** Opens the drawer, or closes it and returns true when it was open. */
        boolean toggleDrawer();

        void showHotkeysHint();

        void openQuickConnect();

        View findView(int resId);

        String getStringResource(int res);

        String openUserProfile();

        String openFragmentAt(int i);
    }

    /**
     * Empty marker event posted on the N hotkey.
     */
    public static class NewIdentityEvent {
    }

    boolean handleKeyEvent(Callback hClient, KeyEvent ev) {
        // Key-down events and any other action fall through to false.
        if (ev.getAction() == KeyEvent.ACTION_UP) {
            switch (ev.getKeyCode()) {
                case KeyEvent.KEYCODE_0:
                    // With the last-tab hotkey disabled, 0 is reported as unhandled.
                    if (AppSettings.getInstance().isLastTabHotkeyEnabled()) {
                        String toast = hClient.getStringResource(R.string.hotkey_switch_to_the) + " " + hClient.openUserProfile();
                        EventBusProvider.getBus().post(new SshNavigationDrawerActivity.HotkeysToastEvent(toast));
                        break;
                    }
                    return false;
                case KeyEvent.KEYCODE_M:
                    // Per the Callback contract, false means the drawer was just opened, so the
                    // toast appears only on opening.
                    if (!hClient.toggleDrawer()) {
                        EventBusProvider.getBus().post(new SshNavigationDrawerActivity.HotkeysToastEvent(hClient.getStringResource(R.string.hotkey_toast_open_side_panel)));
                    }
                    break;
                case KeyEvent.KEYCODE_S:
                    View save = hClient.findView(R.id.save);
                    // If the Save view is absent or hidden, nothing is clicked, yet the key still
                    // counts as handled.
                    if (save != null && save.getVisibility() == View.VISIBLE) {
                        save.performClick();
                        EventBusProvider.getBus().post(new SshNavigationDrawerActivity.HotkeysToastEvent(hClient.getStringResource(R.string.hotkey_toast_save)));
                    }
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    hClient.showHotkeysHint();
                    break;
                case KeyEvent.KEYCODE_T:
                    hClient.openQuickConnect();
                    EventBusProvider.getBus().post(new SshNavigationDrawerActivity.HotkeysToastEvent(hClient.getStringResource(R.string.hotkey_toast_quickconnect)));
                    break;
                case KeyEvent.KEYCODE_N:
                    EventBusProvider.getBus().post(new NewIdentityEvent());
                    break;
                case KeyEvent.KEYCODE_F:
                    View search = hClient.findView(R.id.search);
                    // Same rule as Save: the key is consumed even when no visible search view
                    // exists.
                    if (search != null && search.getVisibility() == View.VISIBLE) {
                        search.performClick();
                        EventBusProvider.getBus().post(new SshNavigationDrawerActivity.HotkeysToastEvent(hClient.getStringResource(R.string.hotkey_toast_find)));
                    }
                    break;
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    // Digit keycodes are consecutive, so 1 maps to index 0 and 9 to index 8; for
                    // example, key 3 opens index 2.
                    String tabTitle = hClient.openFragmentAt(ev.getKeyCode() - KeyEvent.KEYCODE_1);
                    String message = hClient.getStringResource(R.string.hotkey_switch_to_the) + " " + tabTitle;
                    EventBusProvider.getBus().post(new SshNavigationDrawerActivity.HotkeysToastEvent(message));
                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }
}
