/*
 * Runs a local binary in a pseudo-terminal and exposes it as a TerminalSession. The constructor
 * builds a reader thread, a wait thread and a DisconnectHandler. connect launches the subprocess,
 * wraps the pty descriptor in input and output streams, then starts a 200 ms watchdog, the reader
 * that copies process output into the stream given to setOutputStream, and the waiter. When the
 * process exits or output ends, these threads message the handler, which runs disconnect; that
 * hangs up the process group, closes the streams and descriptor, stops the timer and threads, and
 * resets processId and ptyFd.
 */
package transport.process;

import android.os.Handler;

import app.torsano.model.ConnectionType;
import app.torsano.model.OSType;
import app.torsano.model.TerminalType;
import session.core.SessionLogger;
import session.core.TerminalSession;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.transport.local.shell.PtyProcessHelper;
import com.valmenex.terminal.utils.common.TerminalUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LocalShellTransport extends TerminalSession {

    private String binaryPath;
    private String[] arguments;
    private List<String> environment;
    private SessionLogger sessionLogger;

    /**
     * ptyFd and processId are package-visible so ProcessWatchTask can poll them; disconnect resets
     * them to null and 0.
     */
    FileDescriptor ptyFd;
    int processId;
    private Thread waitThread;
    /**
     * Volatile because the reader thread reads this flag while another thread clears it.
     */
    private volatile boolean readerRunning;
    private StreamReadyListener streamListener;
    Handler disconnectHandler;
    private Thread readerThread;
    private InputStream inputStream;
    private OutputStream outputStream;
    private volatile boolean connected;

    /**
     * Created once per instance; disconnect and ProcessWatchTask cancel it and set the field to
     * null.
     */
    Timer watchTimer = new Timer();

    private OutputStream terminalOutput = null;

    public LocalShellTransport(ConnectionType transportType,
                               String binaryPath,
                               String[] shellArguments,
                               List<String> environment,
                               StreamReadyListener streamListener) {
        super(transportType);
        // Only binaryPath and arguments are checked here; environment is used unchecked in
        // connect.
        if (binaryPath == null || shellArguments == null) {
            throw new NullPointerException("Interpreter name or arguments can not be null!");
        }
        this.binaryPath = binaryPath;
        this.arguments = shellArguments;
        this.environment = environment;
        this.streamListener = streamListener;
        sessionLogger = new SessionLogger();
        // Both threads are only built here and started in connect, so the reader lambda reads the
        // inputStream field when it runs, not the null it holds now.
        makeAnswerThread();
        createWaitThread();
    }

    private void makeAnswerThread() {
        disconnectHandler = new DisconnectHandler(this);
        readerThread = new Thread(() -> {
            try {
                pumpOutput(inputStream);
            } catch (IOException e) {
                TerminalUtils.getInstance().getErrorReporter().report(e);
                e.printStackTrace();
            }
        });
    }

    @Override
    public void connect() throws Exception {

        // A one-element array serves as an out parameter that createSubprocess fills with the
        // child's process id.
        int[] processId = new int[1];

        // Entries are appended to the list passed in, so that list must accept add.
        environment.add("TERM=" + getTerminalSessionType().getValue());
        // This adds PATH, with its name prefix, as an environment entry when it is set.
        String path = System.getenv("PATH");
        if (path != null) environment.add("PATH=" + path);

        String[] environmentTmp = new String[environment.size()];
        environment.toArray(environmentTmp);

        // A missing binary is reported through notifyOnFail and the method returns without
        // throwing; connected stays false.
        if (!binaryExists(binaryPath)) {
            notifyOnFail(new FileNotFoundException("Binary file is not exist"));
            return;
        }

        ptyFd = PtyProcessHelper.createSubprocess(binaryPath, arguments, environmentTmp, processId);
        // Arguments follow the same rows, columns, pixel width, pixel height order that resizeImpl
        // passes.
        PtyProcessHelper.setPtyWindowSize(ptyFd, 40, 60, 1000, 1400);
        this.processId = processId[0];

        // A non-positive id or a null descriptor means the launch did not succeed; this too is
        // reported without an exception.
        if (this.processId <= 0 || ptyFd == null) {
            notifyOnFail(new IllegalStateException("Process can not be launched, it seems something going bad"));
            return;
        }

        inputStream = new FileInputStream(ptyFd);
        outputStream = new FileOutputStream(ptyFd);

        // The cast holds because outputStream was just created as a FileOutputStream.
        if (streamListener != null) {
            streamListener.onStreamReady((FileOutputStream) outputStream);
        }

        startWatchdog();
        // readerRunning must be true before the reader starts or its loop exits at once; the
        // waiter starts after connected is set, so a disconnect queued by a quick exit passes the
        // isConnected check.
        readerRunning = true;
        readerThread.start();
        connected = true;

        waitThread.start();

        notifyOnConnected();
        // The listener gets onConnected and then onClosed.
        notifyOnMetadata();
    }

    @Override
    public void disconnect() throws Exception {
        // This early return makes later calls from the handler, the reader or a caller return at
        // once.
        if (!isConnected()) return;
        PtyProcessHelper.hangupProcessGroup(processId);

        if (terminalOutput != null) {
            try {
                terminalOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        // Clearing the flag and interrupting stop the reader loop at its next check.
        readerRunning = false;
        readerThread.interrupt();
        com.valmenex.terminal.utils.IoUtils.closeQuietly(inputStream);
        com.valmenex.terminal.utils.IoUtils.closeQuietly(outputStream);
        PtyProcessHelper.close(ptyFd);
        waitThread.interrupt();
        connected = false;
        if (watchTimer != null) {
            watchTimer.cancel();
            watchTimer.purge();
            watchTimer = null;
        }
        // Removes every pending message and callback, including a delayed onDisconnected posted by
        // ProcessWatchTask.
        if (disconnectHandler != null) {
            disconnectHandler.removeCallbacksAndMessages(null);
        }
        // pumpOutput and ProcessWatchTask test these reset values to detect the ended session.
        processId = 0;
        ptyFd = null;
        notifyOnDisconnected();
    }

    @Override
    public List<String> getHistoryCommands() {
        return new ArrayList<>();
    }

    @Override
    public SessionLogger getLogger() {
        return sessionLogger;
    }

    @Override
    public OSType getOSType() {
        return OSType.Android;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    protected void onTerminalSessionTypeUpdate(TerminalType terminalType) {
        // stub method
    }

    @Override
    protected boolean resizeImpl(int rowsNum, int colsNum, int width, int height) {
        // Always returns true, so TerminalSession stores the pixel size even while disconnected;
        // the pty itself is resized only while connected.
        if (connected) {
            PtyProcessHelper.setPtyWindowSize(ptyFd, rowsNum, colsNum, width, height);
        }
        return true;
    }

    @Override
    public void setOutputStream(OutputStream stdout) {
        terminalOutput = stdout;
    }

    @Override
    public void write(byte[] bytes) {
        // Writes before connect or after disconnect are dropped; an IOException is reported and
        // passed to notifyOnFail but does not disconnect.
        if (!connected) return;
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            TerminalUtils.getInstance().getErrorReporter().report(e);
            notifyOnFail(e);
        }
    }

    private void createWaitThread() {
        waitThread = new Thread(() -> {
            // processId is read when the thread runs, after connect has set it; once waitFor
            // returns, message 0 makes the handler run disconnect.
            PtyProcessHelper.waitFor(processId);
            disconnectHandler.sendEmptyMessage(0);
        });
    }

    private void startWatchdog() {
        // First check runs immediately, then every 200 ms.
        watchTimer.scheduleAtFixedRate(new ProcessWatchTask(this), 0, 200);
    }

    private boolean binaryExists(String binaryPath) {
        File binary = new File(binaryPath);
        return binary.exists();
    }

    private void pumpOutput(InputStream stdout) throws IOException {
        int read;
        // Up to 32 KiB per read; only the bytes actually read are forwarded and flushed.
        byte[] buffer = new byte[32 * 1024];

        while (readerRunning) {

            // Both conditions must hold, which is the state disconnect leaves behind.
            if (processId <= 0 && ptyFd == null) {
                disconnectHandler.sendEmptyMessage(0);
                return;
            }

            read = stdout.read(buffer, 0, 32 * 1024);
            // A negative count means end of stream, so the handler is asked to disconnect.
            if (read < 0) {
                disconnectHandler.sendEmptyMessage(0);
                return;
            }
            if (read > 0) {
                // terminalOutput must be set through setOutputStream before the process produces
                // output.
                terminalOutput.write(buffer, 0, read);
                terminalOutput.flush();
            }
        }
    }

    /**
     * Receives the pty output stream during connect, before the reader thread starts.
     */
    public interface StreamReadyListener {
        void onStreamReady(FileOutputStream out);
    }
}
