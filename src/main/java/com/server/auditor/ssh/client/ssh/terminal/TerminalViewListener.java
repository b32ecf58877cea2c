/*
 * Reacts to events from one terminal view on behalf of the activity. Link long-presses open a
 * popup whose choice launches a browser. Modifier releases clear Ctrl and Alt on both the view and
 * the extra keyboard. Copy-mode and paste-mode events switch the shared context menu, and
 * font-size changes are saved on the page's connection. Title changes, resize failures and low
 * memory are shown as toasts, and the terminal-ready event plays the bell as vibration and/or
 * sound according to settings.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.Toast;

import term.engine.core.TerminalKey;

import com.valmenex.terminal.view.TerminalStatusListener;
import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyIcons;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup.MoreKeysPopup;
import com.server.auditor.ssh.client.ssh.terminal.contextmenu.TerminalContextMenu;

import java.util.ArrayList;
import java.util.Locale;

class TerminalViewListener implements TerminalStatusListener {

    /**
     * Holds the last title toast, so a new title cancels it instead of queueing behind it.
     */
    private Toast lastToast;

    final TerminalActivity activity;
    final TerminalPage fragment;

    TerminalViewListener(TerminalActivity activity, TerminalPage fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onTextLongPressed(TerminalView view, final ArrayList<String> links, MotionEvent motionEvent) {
        // Only one links popup exists at a time; the previous one is dismissed before it is
        // replaced.
        if (activity.linksPopup != null)
            activity.linksPopup.dismiss();
        activity.linksPopup = new MoreKeysPopup(activity, links);
        activity.linksPopup.showAtTouch(view, motionEvent);
        activity.linksPopup.setListener(POSITION -> {
            Intent browser = new Intent(Intent.ACTION_VIEW);
            String linkURL = links.get(POSITION);
            if (!linkURL.contains("https://") && !linkURL.contains("http://"))
                linkURL = "http://" + linkURL;
            browser.setData(Uri.parse(linkURL));
            // If no installed app handles the intent, a toast is shown instead of calling
            // startActivity.
            if (browser.resolveActivity(activity.getPackageManager()) != null)
                activity.startActivity(browser);
            else
                Toast.makeText(activity, R.string.no_application_can_handle_urls, Toast.LENGTH_SHORT).show();
        });

    }

    @Override
    public void onModifierKeyChanged(TerminalView view, TerminalKey key, boolean active) {
        // Only releases (active false) are acted on; pressing a modifier changes nothing here.
        if (key == TerminalKey.Key_Ctrl && !active)
            view.setUseCtrl(false, false);
        if (key == TerminalKey.Key_Alt && !active)
            view.setUseAlt(false, false);
        if (activity.additionalKeyboard != null && !active)
            activity.additionalKeyboard.releaseModifier(key);
    }

    @Override
    public void onKeyboardVisibilityChanged(TerminalView view, boolean visable) {
        if (activity.additionalKeyboard != null)
            activity.additionalKeyboard.onKeyboardVisibilityChanged(visable);
    }

    @Override
    public void onTerminalResized(final int failedWidth, final int failedHeight, final int maxWidth, final int maxHeight) {
        // The toast is built and shown inside runOnUiThread, so this callback can be invoked from
        // any thread.
        activity.runOnUiThread(() -> {
            String message = String.format(Locale.US, "Failed to resize: %dx%d Max size: %dx%d", failedWidth, failedHeight, maxWidth, maxHeight);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onListenerAttached(TerminalView view) {
        activity.contextMenu.setMode(TerminalContextMenu.ContextMenuMode.Paste);
        activity.contextMenu.setTerminalView(view);
        activity.contextMenu.enterPasteMode();
        activity.updateContextMenu();
    }

    @Override
    public void onTitleChanged(String title) {
        if (lastToast != null)
            lastToast.cancel();
        // KeyIcons maps the title to icon resources. When at least one is found, the toast shows
        // the first icon as an ImageSpan over a one-character placeholder instead of the title
        // text.
        final Integer[] ICONS = KeyIcons.getIcons(AppSettings.getInstance().getContext(), title, false);
        if (ICONS.length > 0) {
            ImageSpan imageSpan = new ImageSpan(activity, ICONS[0]);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("g");
            spannableStringBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastToast = Toast.makeText(activity, spannableStringBuilder, Toast.LENGTH_SHORT);
        } else {
            lastToast = Toast.makeText(activity, title, Toast.LENGTH_SHORT);
        }
        lastToast.show();
    }

    @Override
    public void onMemoryLow() {
        Toast.makeText(activity, "Out of memory error", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTerminalDestroyed() {
        activity.contextMenu.show();
    }

    @Override
    public void onFontSizeChanged(TerminalView view) {
        Connection connection = fragment.getConnection();
        if (connection != null) {
            // Saves the session's new font size into the property set matching the connection
            // type. A missing property object, or any type other than these three, leaves the
            // connection unchanged.
            switch (connection.getType()) {
                case ssh:
                    if (connection.getSshProperties() != null)
                        connection.getSshProperties().setFontSize(view.getTerminalSession().getFontSize());
                    break;
                case local:
                    if (connection.getLocalProperties() != null)
                        connection.getLocalProperties().setFontSize(view.getTerminalSession().getFontSize());
                    break;
                case telnet:
                    if (connection.getTelnetProperties() != null)
                        connection.getTelnetProperties().setFontSize(view.getTerminalSession().getFontSize());
                    break;
            }
        }
    }

    @Override
    public void onCopyModeStarted(TerminalView view) {
        activity.contextMenu.setMode(TerminalContextMenu.ContextMenuMode.Copy);
        activity.contextMenu.setTerminalView(view);
        activity.contextMenu.enterCopyMode();
        activity.updateContextMenu();
    }

    @Override
    public void onCopyModeStopped(TerminalView view) {
        // The flag swallows exactly one copy-mode stop and is then cleared. Otherwise an open
        // extra-keyboard, links or completion popup is dismissed first; only when none is showing
        // does the stop count as a terminal click.
        if (activity.ignoreNextCopyModeStop)
            activity.ignoreNextCopyModeStop = false;
        else if ( (activity.additionalKeyboard != null && activity.additionalKeyboard.isShowingPopup()) || (activity.linksPopup != null && activity.linksPopup.isShowing()) || (activity.completionPopup != null && activity.completionPopup.isShowing()) )
            activity.dismissPopups(true);
        else
            activity.handleTerminalClick();
    }

    @Override
    public void onSessionClosed() {
        if(activity.contextMenu != null)
            activity.contextMenu.dismiss();
        activity.updateContextMenu();
    }

    @Override
    public void onSelectionCleared() {
        activity.contextMenu.enterCopyMode();
    }

    @Override
    public void onTerminalReady() {
        // The master bell setting gates both outputs. The 100 ms vibration and the notification
        // sound each also need their own setting and a non-null device object.
        if (activity.settings.isBellEnabled()) {
            if (activity.settings.isBellVibration() && activity.vibrator != null)
                activity.vibrator.vibrate(100);
            if (activity.settings.isBellSound() && activity.notificationSound != null)
                activity.notificationSound.play();
        }
    }
}
