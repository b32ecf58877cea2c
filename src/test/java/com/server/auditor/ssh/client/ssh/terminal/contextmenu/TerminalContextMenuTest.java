/*
 * Drives the terminal context menu against a 20-column, 5-line session. setUp builds a
 * TerminalView sized to exactly that grid and inflates the context menu resource into a real Menu.
 * It then wires TerminalContextMenu to the view, its selection manager and a
 * TerminalCopyPasteHandler. One test selects text with touch events and checks what Copy puts on
 * the clipboard. The other fills the clipboard, checks that Paste mode hides Copy, and checks that
 * pasting writes the text out through the session.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.TerminalCopyPasteHandler;
import com.valmenex.terminal.view.TerminalView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import c.c.terminal.TerminalSettings;
import terminal.session.SessionHarness;

/** Copy and paste through the terminal's context menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TerminalContextMenuTest {
    private SessionHarness h;
    private Activity activity;
    private TerminalView view;
    private TerminalSettings settings;
    private TerminalContextMenu contextMenu;
    private Menu menu;
    private ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        h = new SessionHarness(20, 5);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TerminalView(activity);
        settings = new TerminalSettings();
        view.setTerminalSession(h.session);
        view.setTerminalSettings(settings);
        view.setAttachedView(true);
        // Both sizes are exact multiples of the cell size, so the view lays out exactly 20 columns
        // by 5 lines, matching the SessionHarness built just above.
        view.measure(View.MeasureSpec.makeMeasureSpec(settings.getCharWidth() * 20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(settings.getLineHeight() * 5, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The PopupMenu serves only to inflate the menu resource into a Menu whose items the tests
        // can look up by id and click.
        PopupMenu holder = new PopupMenu(activity, view);
        holder.inflate(R.menu.terminal_context_menu);
        menu = holder.getMenu();
        contextMenu = new TerminalContextMenu(activity, activity.getWindow());
        // The menu, view, selection and callback are all set before any test clicks an item, since
        // a click needs each of them.
        contextMenu.setMenu(menu);
        contextMenu.setTerminalView(view);
        contextMenu.setSelection(view.getTerminalSelectionManager());
        contextMenu.setCallback(new TerminalCopyPasteHandler(activity, view));
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        // The context menu is released before the session is closed, the reverse of the order they
        // were set up in.
        contextMenu.release();
        h.close();
    }

    @Test
    public void copyPutsTheSelectedTextOnTheClipboard() throws Exception {
        h.receive("hello world\r\nnext");
        long time = SystemClock.uptimeMillis();
        // Half a line height puts the touch in the middle of the first row; adding one line height
        // moves it to the second row.
        int y = settings.getLineHeight() / 2;
        // The drag starts on the first row and ends on the second. The expected text shows the
        // selection running from the 'w' of "world" through the 'x' of "next", both included.
        view.startTextSelection(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 6.5f, y, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 2.5f, y + settings.getLineHeight(), 0));
        // The mode is set after the selection exists, so Copy is offered for it.
        contextMenu.setMode(TerminalContextMenu.ContextMenuMode.Copy);

        contextMenu.onMenuItemClick(menu.findItem(R.id.copy));

        // The row break is copied as a single "\n", even though the session received "\r\n".
        assertEquals("world\nnex", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pasteModeOffersPasteOnlyAndSendsTheClipboard() throws Exception {
        // The clipboard is filled before the mode changes, so Paste has text to offer.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "uptime"));
        contextMenu.setMode(TerminalContextMenu.ContextMenuMode.Paste);
        assertFalse(menu.findItem(R.id.copy).isVisible());
        assertTrue(menu.findItem(R.id.paste).isVisible());

        contextMenu.onMenuItemClick(menu.findItem(R.id.paste));

        // The paste reaches the transport asynchronously, so the harness polls until the written
        // output contains the clipboard text.
        SessionHarness.await(() -> h.transport.written().contains("uptime"));
    }
}
