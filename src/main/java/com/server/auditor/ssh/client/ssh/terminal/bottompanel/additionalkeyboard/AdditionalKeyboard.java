/*
 * Builds rows of extra keys into the given container and turns taps on them into input for the
 * terminal view's session. reloadKeys reads the stored groups, or slices the defaults into fours,
 * and creates one KeysLayout per group with this object as its listener. onTouch then passes a
 * released key view's KeyTag name to onKey. The rows list is shared state: releaseModifier and
 * setPressed walk it so every copy of Ctrl or Alt is drawn alike. setTerminalView must be called
 * before taps do anything.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.widget.KeysLayout;
import com.valmenex.terminal.view.TerminalView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import term.engine.core.TerminalKey;
import terminal.session.TerminalSession;

/**
 * The extra keys under the terminal: one row of four keys for each stored group (the default
 * groups while none is stored). A key sends its name's keys to the terminal view's session;
 * Ctrl and Alt stay pressed until the next key.
 */
public class AdditionalKeyboard implements View.OnTouchListener {

    private final Context context;
    private final ViewGroup container;
    private final String styleName;
    /**
     * Mirrors the rows added to the container, so press and release updates reach every row
     * without walking the view tree.
     */
    private final List<KeysLayout> rows = new ArrayList<>();
    private TerminalView terminalView;

    public AdditionalKeyboard(Context context, ViewGroup container, String styleName) {
        this.context = context;
        this.container = container;
        this.styleName = styleName;
    }

    public void setTerminalView(TerminalView terminalView) {
        this.terminalView = terminalView;
    }

    public void reloadKeys() {
        // Clears both the container and the list, so a reload never leaves stale rows behind.
        container.removeAllViews();
        rows.clear();
        List<String[]> groups = new ArrayList<>();
        for (ShortcutsTrainDBModel model : AdapterRegistry.getInstance().getShortcutsTrainDbAdapter().getItemList(null)) {
            groups.add(model.getShortcuts());
        }
        if (groups.isEmpty()) {
            String[] keys = AdditionalKeyboardShortcuts.defaultShortcuts;
            // Only whole groups of four are taken: 16 names give four rows, and 18 names would
            // drop the last two.
            for (int i = 0; i + 4 <= keys.length; i += 4) {
                groups.add(Arrays.copyOfRange(keys, i, i + 4));
            }
        }
        for (String[] group : groups) {
            KeysLayout row = new KeysLayout(context);
            row.setOnAdditionalKeysClickListener(this);
            row.setButtonsStyle(styleName);
            // The second array holds the positions 0 to 3, one per key of the group.
            row.setKeys(group, new int[]{0, 1, 2, 3});
            container.addView(row);
            rows.add(row);
        }
    }

    /** Shows the Ctrl or Alt key released once the view has used the modifier. */
    public void releaseModifier(TerminalKey key) {
        // Any key other than Ctrl or Alt maps to null and leaves the rows untouched.
        String name = key == TerminalKey.Key_Ctrl ? "Ctrl" : key == TerminalKey.Key_Alt ? "Alt" : null;
        if (name != null) {
            // Every row is walked because the same modifier may sit in several groups.
            for (KeysLayout row : rows) {
                row.releaseKey(name);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acting only on ACTION_UP sends one key per tap; views without a KeyTag are ignored.
        if (event.getAction() == MotionEvent.ACTION_UP && v.getTag() instanceof KeyTag) {
            onKey(((KeyTag) v.getTag()).id);
        }
        // Returning true also for ACTION_DOWN is what keeps the rest of the gesture, including
        // ACTION_UP, coming to this listener.
        return true;
    }

    private void onKey(String name) {
        // Taps are dropped until a view with a session is set, and for null or empty names.
        if (terminalView == null || terminalView.getTerminalSession() == null || name == null || name.isEmpty()) {
            return;
        }
        TerminalSession session = terminalView.getTerminalSession();
        switch (name) {
            case "Ctrl":
                // Toggles the view's modifier first and then draws the key from the view's own
                // state, so the key follows what the view holds.
                terminalView.setUseCtrl(!terminalView.isCtrlPressed(), false);
                setPressed(name, terminalView.isCtrlPressed());
                // Returning here keeps the modifier held for the next key, skipping the clearing
                // at the end.
                return;
            case "Alt":
                terminalView.setUseAlt(!terminalView.isAltPressed(), false);
                setPressed(name, terminalView.isAltPressed());
                return;
            case "Paste":
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                // An empty clipboard sends nothing. Only the first clip item is pasted, coerced to
                // text. Paste returns before the clearing, so held modifiers stay set.
                if (clip != null && clip.getItemCount() > 0) {
                    terminalView.sendText(clip.getItemAt(0).coerceToText(context).toString());
                }
                return;
            default:
                break;
        }
        TerminalKey key = terminalKey(name);
        if (key != null) {
            terminalView.sendKeyCode(key);
        } else if (name.length() == 2 && name.charAt(0) == '^') {
            session.sendKey(Character.toLowerCase(name.charAt(1)), true, false);
        } else {
            String text = text(name);
            // A one-character result such as "~" or the Tab result goes through sendKey, so held
            // Ctrl and Alt apply. Longer results, such as the Ins sequence or any unmapped longer
            // name, go out as plain text.
            if (text.length() == 1) {
                session.sendKey(text.charAt(0), terminalView.isCtrlPressed(), terminalView.isAltPressed());
            } else {
                session.sendText(text);
            }
        }
        // Every key that is not a modifier clears both modifiers in the view and draws them
        // released, which makes Ctrl and Alt act once.
        terminalView.setUseCtrl(false, false);
        terminalView.setUseAlt(false, false);
        releaseModifier(TerminalKey.Key_Ctrl);
        releaseModifier(TerminalKey.Key_Alt);
    }

    private void setPressed(String name, boolean pressed) {
        for (KeysLayout row : rows) {
            // Pressed and Initial are the two states a KeyTextView can show.
            row.setButtonState(name, pressed ? KeyTextView.KeyState.Pressed : KeyTextView.KeyState.Initial);
        }
    }

    private static String text(String name) {
        // Names not listed here are sent as they are, so the symbol key "/" sends "/".
        switch (name) {
            case "Tab":
                return "\t";
            case "Enter":
                return "\r";
            case "Space":
                return " ";
            case "Ins":
                return "\u001b[2~";
            default:
                return name;
        }
    }

    private static TerminalKey terminalKey(String name) {
        // Names must match AdditionalKeyboardShortcuts exactly. An unlisted name returns null and
        // onKey falls through to the caret or text path. F5 to F12 map to the XTERM variants.
        switch (name) {
            case "←":
                return TerminalKey.Key_LeftArrow;
            case "→":
                return TerminalKey.Key_RightArrow;
            case "↑":
                return TerminalKey.Key_UpArrow;
            case "↓":
                return TerminalKey.Key_DownArrow;
            case "Home":
                return TerminalKey.Key_Home;
            case "End":
                return TerminalKey.Key_End;
            case "PgUp":
                return TerminalKey.Key_Page_Up;
            case "PgDn":
                return TerminalKey.Key_Page_Down;
            case "Del":
                return TerminalKey.Key_Delete;
            case "Esc":
                return TerminalKey.Key_Esc;
            case "Backspace":
                return TerminalKey.Key_BackSpace;
            case "F1":
                return TerminalKey.Key_F1;
            case "F2":
                return TerminalKey.Key_F2;
            case "F3":
                return TerminalKey.Key_F3;
            case "F4":
                return TerminalKey.Key_F4;
            case "F5":
                return TerminalKey.Key_F5_XTERM;
            case "F6":
                return TerminalKey.Key_F6_XTERM;
            case "F7":
                return TerminalKey.Key_F7_XTERM;
            case "F8":
                return TerminalKey.Key_F8_XTERM;
            case "F9":
                return TerminalKey.Key_F9_XTERM;
            case "F10":
                return TerminalKey.Key_F10_XTERM;
            case "F11":
                return TerminalKey.Key_F11_XTERM;
            case "F12":
                return TerminalKey.Key_F12_XTERM;
            default:
                return null;
        }
    }

    /** The soft keyboard showed or hid; the keys stay under the terminal either way. */
    public void onKeyboardVisibilityChanged(boolean visible) {
    }

    /** These rows open no popup of their own. */
    public boolean isShowingPopup() {
        return false;
    }

    /** The screen's width changed: the rows are laid out again. */
    public void onConfigurationChanged(android.content.res.Configuration configuration, int width) {
        // Rebuilding reads the stored groups again, so groups edited since the last load also
        // appear.
        reloadKeys();
    }
}
