package com.valmenex.terminal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import c.c.terminal.TerminalSettings;
import terminal.session.SessionHarness;

/** Keys typed into the view reach the transport encoded; the view sizes, draws, scrolls back and selects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TerminalViewTest {
    private SessionHarness h;
    private TerminalView view;
    private TerminalSettings settings;

    @Before
    public void setUp() throws Exception {
        h = new SessionHarness(20, 5);
        view = new TerminalView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        settings = new TerminalSettings();
        view.setTerminalSession(h.session);
        view.setTerminalSettings(settings);
        view.setAttachedView(true);
    }

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    private void type(int keyCode, int meta) {
        view.onKey(view, keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
    }

    private void expectSent(String expected) throws Exception {
        SessionHarness.await(() -> h.transport.written().equals(expected));
    }

    @Test
    public void lettersEnterAndBackspaceAreSent() throws Exception {
        type(KeyEvent.KEYCODE_L, 0);
        type(KeyEvent.KEYCODE_S, 0);
        type(KeyEvent.KEYCODE_ENTER, 0);
        type(KeyEvent.KEYCODE_DEL, 0);
        expectSent("ls\r\u007f");
        // The backspace setting (the connection's backspace type) sends Ctrl+H instead.
        settings.setAntiAliased(true);
        type(KeyEvent.KEYCODE_DEL, 0);
        expectSent("ls\r\u007f\b");
    }

    @Test
    public void arrowsAndFunctionKeysFollowTheModes() throws Exception {
        type(KeyEvent.KEYCODE_DPAD_UP, 0);
        type(KeyEvent.KEYCODE_F5, 0);
        type(KeyEvent.KEYCODE_F12, 0);
        expectSent("\u001b[A\u001bOt\u001b[24~");
        h.receive("\u001b[?1h");
        type(KeyEvent.KEYCODE_DPAD_LEFT, 0);
        expectSent("\u001b[A\u001bOt\u001b[24~\u001bOD");
    }

    @Test
    public void ctrlSendsControlCharactersAndAltAnEscapePrefix() throws Exception {
        type(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        type(KeyEvent.KEYCODE_X, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
        type(KeyEvent.KEYCODE_X, 0);
        expectSent("\u0003\u001bxx");
        // A held Ctrl goes with the arrow only: the next letter is plain.
        type(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        type(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        type(KeyEvent.KEYCODE_A, 0);
        expectSent("\u0003\u001bxx\u001b[Aa");
    }

    @Test
    public void measuringTheViewResizesTheEmulatorAndTheTransport() throws Exception {
        int width = settings.getCharWidth() * 30;
        int height = settings.getLineHeight() * 8;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        assertEquals(30, h.emulator().getWidth());
        assertEquals(8, h.emulator().getHeight());
        SessionHarness.await(() -> {
            synchronized (h.transport) {
                int[] last = h.transport.resizes.get(h.transport.resizes.size() - 1);
                return last[0] == 8 && last[1] == 30 && last[2] == width && last[3] == height;
            }
        });
    }

    @Test
    public void fontSizeStepsNeedASession() throws Exception {
        TerminalView detached = new TerminalView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        detached.setDensityScreen(1f);
        int size = detached.getTerminalSettings().getTextSize();
        detached.increaseFontSize();
        assertEquals(size, detached.getTerminalSettings().getTextSize());
        view.setDensityScreen(1f);
        view.increaseFontSize();
        assertEquals(size + 1, settings.getTextSize());
    }

    private void layout(int columns, int rows) {
        view.measure(View.MeasureSpec.makeMeasureSpec(settings.getCharWidth() * columns, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(settings.getLineHeight() * rows, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private String drawnText() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = Shadows.shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            text.append(shadow.getDrawnTextEvent(i).text);
        }
        return text.toString();
    }

    @Test
    public void drawsTheScreenAndScrollsBack() throws Exception {
        layout(20, 5);
        h.receive("old\r\n1\r\n2\r\n3\r\n4\r\nnew");
        assertEquals("1234new", drawnText());
        view.scrollBy(-1, false);
        assertEquals("old1234", drawnText());
        view.scrollBy(5, false);
        assertEquals("1234new", drawnText());
    }

    @Test
    public void copyModeSelectsTheDraggedText() throws Exception {
        layout(20, 5);
        h.receive("hello world\r\nnext");
        long time = SystemClock.uptimeMillis();
        int y = settings.getLineHeight() / 2;
        view.startTextSelection(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 6.5f, y, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 2.5f, y + settings.getLineHeight(), 0));
        StringBuilder copied = new StringBuilder();
        assertEquals(9, view.getTerminalSelectionManager().copyText(copied));
        assertEquals("world\nnex", copied.toString());
    }
}
