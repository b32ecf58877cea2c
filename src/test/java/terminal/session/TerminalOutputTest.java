package terminal.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.terminal.buffer.TerminalCellUtils;

/** Output the transport receives reaches the emulator's screen through the session's parser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TerminalOutputTest {
    private SessionHarness h;

    @Before
    public void setUp() throws Exception {
        h = new SessionHarness(20, 5);
    }

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    @Test
    public void textUtf8AndLineEndsReachTheScreen() throws Exception {
        h.receive("héllo wörld ✓\r\nnext");
        assertEquals("héllo wörld ✓", h.line(0));
        assertEquals("next", h.line(1));
        assertEquals(4, h.emulator().getCursorColumn());
        assertEquals(1, h.emulator().getCursorRow());
    }

    @Test
    public void cursorMovesAndErases() throws Exception {
        h.receive("abcdef\r\nghijkl\r\nmnopqr");
        h.receive("\u001b[1;3H\u001b[K");
        assertEquals("ab", h.line(0));
        h.receive("\u001b[2;4H\u001b[1K");
        assertEquals("    kl", h.line(1));
        h.receive("\u001b[B\u001b[2D\u001b[0J");
        assertEquals("m", h.line(2));
        h.receive("\u001b[2J");
        assertEquals("", h.line(0));
        assertEquals("", h.line(1));
        // Erasing below inside a scroll region stops at its bottom row: the status line stays.
        h.receive("\u001b[Ha\r\nb\r\nc\r\nstatus\u001b[1;3r\u001b[J");
        assertEquals("", h.line(1));
        assertEquals("status", h.line(3));
    }

    @Test
    public void scrollRegionKeepsOtherRowsAndScrollBackKeepsOldLines() throws Exception {
        h.receive("top\r\n\u001b[2;4r\u001b[4;1H1\n\r2\n\r3\n\r4");
        assertEquals("top", h.line(0));
        assertEquals("2", h.line(1));
        assertEquals("4", h.line(3));
        h.receive("\u001b[r\u001b[5;1H\n\rA\n\rB");
        assertEquals("B", h.line(4));
        // Two lines went to scroll-back: scrolling back two lines shows the old top again.
        h.emulator().shiftCursorNonNegative(-2);
        assertEquals("top", h.line(0));
        h.emulator().scrollBufferBy(10);
        assertEquals("B", h.line(4));
    }

    @Test
    public void graphicRenditionSetsColoursAndAttributes() throws Exception {
        h.receive("\u001b[1;4;31;42mX\u001b[0mY\u001b[38;5;196;7mZ");
        long x = h.cell(0, 0);
        assertTrue(TerminalCellUtils.isBold(x) && TerminalCellUtils.isUnderline(x));
        assertEquals(1, TerminalCellUtils.getForeColor(x));
        assertEquals(2, TerminalCellUtils.getBackColor(x));
        long y = h.cell(0, 1);
        assertFalse(TerminalCellUtils.isBold(y));
        assertEquals(-1, TerminalCellUtils.getForeColor(y));
        long z = h.cell(0, 2);
        assertEquals(196, TerminalCellUtils.getForeColor(z));
        assertTrue(TerminalCellUtils.isInverse(z));
    }

    @Test
    public void alternateScreenComesAndGoesWithTheMainScreenKept() throws Exception {
        h.receive("main\u001b[?1049h");
        assertTrue(h.emulator().isAlternateScreen());
        assertEquals("", h.line(0));
        h.receive("\u001b[Halt");
        assertEquals("alt", h.line(0));
        h.receive("\u001b[?1049l");
        assertEquals("main", h.line(0));
        assertEquals(4, h.emulator().getCursorColumn());
    }

    @Test
    public void windowTitleGoesToTheOutputListener() throws Exception {
        StringBuilder titles = new StringBuilder();
        h.session.setOutputListener(titles::append);
        h.transport.receive("\u001b]0;build: done\u0007");
        SessionHarness.await(() -> titles.toString().startsWith("build: done"));
    }

    @Test
    public void statusAndCursorPositionReportsAreSentBack() throws Exception {
        h.receive("\u001b[5n\u001b[3;4H\u001b[6n");
        SessionHarness.await(() -> h.transport.written().equals("\u001b[0n\u001b[3;4R"));
    }

    @Test
    public void unknownOrCutOffSequencesLeaveTheScreenSane() throws Exception {
        h.receive("a\u001b[99zb\u001b[?77;3Xc\u001b#9d");
        assertEquals("abcd", h.line(0));
        h.transport.receive("\u001b[3");
        h.transport.receive("1mR\u001b");
        h.receive("[0mS");
        assertEquals(1, TerminalCellUtils.getForeColor(h.cell(0, 4)));
        assertEquals(-1, TerminalCellUtils.getForeColor(h.cell(0, 5)));
        h.receive("\u001b[999;999H\u001b[99999999C");
        assertEquals(19, h.emulator().getCursorColumn());
        assertEquals(4, h.emulator().getCursorRow());
        h.receive("\u001b[1\u00e9T");
        assertEquals("                   T", h.line(4));
        // A tab stop set while a wrap is pending, after the last column, is ignored.
        h.receive("\u001b[2;1H12345678901234567890\u001bH\u001b[3;1Hok");
        assertEquals("ok", h.line(2));
    }
}
