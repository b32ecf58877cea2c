package com.valmenex.torsano.libtermius.wrappers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.torsano.libtermius.KeyboardInteractiveRequest;
import com.valmenex.torsano.libtermius.SshPrompt;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KeyboardInteractiveRequestActivityTest {

    /** The server's prompt is shown on the request screen, and the typed answer resolves it. */
    @Test
    public void keyboardInteractivePromptIsAnsweredWithTheTypedText() throws Exception {
        SessionStorageService service = Robolectric.setupService(SessionStorageService.class);
        SessionManager.getInstance().mSessionStorageService = service;
        SshProperties ssh = new SshProperties(22, null, null, null,
                new Identity("alice", null, null, false), false, null);
        SshOptions options = new SshOptions(new Host("example.org", "web", ssh), null,
                service.mInfoActivityController, 1, true, false);
        KeyboardInteractiveRequest request = new KeyboardInteractiveRequest("", "",
                new SshPrompt[]{new SshPrompt("One-time token: ", false)});

        options.onKeyboardInteractive(request);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, started).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        View page = dialog.findViewById(R.id.password_layout);
        assertEquals("One-time token: ", ((TextView) page.findViewById(R.id.keyboard_interactive_message)).getText().toString());
        assertEquals("alice@example.org", ((TextView) page.findViewById(R.id.hostname_text_view)).getText().toString());
        ((EditText) page.findViewById(R.id.authPromptEditText)).setText("424242");
        dialog.findViewById("custom_positive_button".hashCode()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new String[]{"424242"}, request.await());
    }
}
