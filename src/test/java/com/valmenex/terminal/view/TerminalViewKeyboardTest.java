/*
 * Builds a TerminalView inside the app's navigation drawer activity after AppHost.prepare. It then
 * checks the input type the view writes into EditorInfo: text with the visible-password variation
 * by default, and plain text once the secure setting for the default input method names a pinyin
 * input method.
 */
package com.valmenex.terminal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The terminal's keyboard in the running app: it asks the app's context which keyboard is chosen. */
@RunWith(RobolectricTestRunner.class)
public class TerminalViewKeyboardTest {

    @Test
    public void theTerminalAsksForAPlainKeyboardExceptUnderPinyin() {
        AppHost.prepare();
        TerminalView view = new TerminalView(Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get());
        EditorInfo info = new EditorInfo();
        assertNotNull(view.onCreateInputConnection(info));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, info.inputType);

        // The setting changes after the view already exists, so passing shows that the view reads
        // the chosen keyboard on each onCreateInputConnection call.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.google.android.inputmethod.pinyin/.PinyinIME");
        // A fresh EditorInfo, so the assertion cannot pass on the value left by the first call.
        info = new EditorInfo();
        view.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType);
    }
}
