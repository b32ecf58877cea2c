package terminal.session;

import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.terminal.buffer.TerminalCellUtils;
import app.terminal.render.TerminalEmulator;

/** A TerminalSession over a TestTransport, connected, with waits for its threads. */
public class SessionHarness {
    public final TestTransport transport = new TestTransport();
    public final TerminalSession session;
    private int marks;

    public SessionHarness(int columns, int rows) throws Exception {
        session = new TerminalSession(columns, rows, columns * 10, rows * 20, transport, "UTF-8");
        session.connect();
        AtomicBoolean ran = new AtomicBoolean();
        await(() -> {
            session.looperThread.post(() -> ran.set(true));
            return ran.get();
        });
    }

    public TerminalEmulator emulator() {
        return session.getEmulator();
    }

    /** Sends output through the transport and waits until the parser has handled all of it. */
    public void receive(String text) throws Exception {
        String mark = "mark " + (++marks);
        transport.receive(text + "\u001b]2;" + mark + "\u0007");
        await(() -> mark.equals(emulator().getWindowTitle()));
    }

    /** The drawn row's text without trailing blanks. */
    public String line(int row) {
        StringBuilder text = new StringBuilder();
        for (long cell : emulator().getCells()[row]) {
            text.append(TerminalCellUtils.getChar(cell));
        }
        return text.toString().replaceAll("\\s+$", "");
    }

    public long cell(int row, int column) {
        return emulator().getCells()[row][column];
    }

    public void close() throws Exception {
        session.disconnect();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }
}
