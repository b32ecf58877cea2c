/*
 * Checks YubiKeyCodesAdapter's row binding and click handling on a single holder that is created
 * and bound by hand, with no RecyclerView around it.
 */
package com.server.auditor.ssh.client.yubikey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YubiKeyCodesAdapterTest {

    /** A row shows the code's title as HTML, and a tap hands that code to the listener. */
    @Test
    public void tappedRowGivesItsCode() {
        Context context = RuntimeEnvironment.getApplication();
        // The title carries HTML bold tags, so the bound row must show the text with the tags
        // removed.
        YubiKeyCode github = new YubiKeyCode("<b>GitHub</b>:alice", "123456");
        YubiKeyCodesAdapter adapter = new YubiKeyCodesAdapter(context,
                new ArrayList<>(Arrays.asList(new YubiKeyCode("Mail", "654321"), github)));
        // A one-element array lets the lambda record the tapped code.
        YubiKeyCode[] tapped = new YubiKeyCode[1];
        adapter.setOnYubiKeyCodeClickListener(code -> tapped[0] = code);

        YubiKeyCodesAdapter.YubiKeyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 1);
        // A click on the holder's container must deliver the same instance that was bound at
        // position 1.
        holder.container.performClick();

        assertEquals("GitHub:alice", holder.titleView.getText().toString());
        assertSame(github, tapped[0]);
        assertEquals(2, adapter.getItemCount());
    }
}
