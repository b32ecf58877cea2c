/*
 * Connects a transport's output to a terminal emulator and sends user input back to the transport.
 * The transport writes bytes into a pipe, and the parser thread decodes them with the session
 * encoding and feeds AnsiParser, which drives the emulator. After each chunk, the parser thread
 * notifies the screen, the input interceptor and the title listener. Keystrokes pass through
 * sendChars, which lets the interceptor see or swallow them, and then posts the encoded write to a
 * looper thread that also carries resizes. TransportListener starts both threads on connect, and
 * onDisconnectProcessingSuccessful stops them.
 */
package terminal.session;

import android.os.Handler;
import android.os.Looper;

import app.terminal.core.KeyEncoder;
import app.terminal.core.KeyEvent;
import term.engine.core.TerminalKey;
import app.terminal.core.OutputSink;
import app.terminal.buffer.AnsiParser;
import app.terminal.core.input.CursorProvider;
import app.terminal.core.input.InputInterceptor;
import app.terminal.render.ResponseFactory;
import app.terminal.render.TerminalCallbacks;
import app.terminal.render.TerminalEmulator;
import terminal.session.events.SessionBase;
import app.terminal.core.session.base.type.SessionType;
import app.torsano.session.listener.SessionListener;
import app.torsano.model.ConnectionType;
import app.torsano.model.OSType;
import app.torsano.model.TerminalType;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.utils.common.TerminalUtils;
import com.server.auditor.ssh.client.ssh.terminal.TerminalPage;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import logging.core.Logger;

public final class TerminalSession extends SessionBase<session.core.TerminalSession> {
    /**
     * Cursor view handed to any input interceptor; it is created in configure.
     */
    private CursorProvider dimensions;
    /**
     * These sizes are given at construction and sent to the transport on connect; resize() does
     * not update them.
     */
    private int rows;
    private int columns;
    private AnsiParser textParser;
    private ParserRunnable parserRunnable;
    /**
     * Package-visible so TransportListener can start it when the transport connects.
     */
    Thread parserThread;
    LooperThread looperThread;
    private InputInterceptor inputInterceptor;
    /**
     * One charset name serves two uses: the reader decodes output with it and sendChars encodes
     * input with it. It is "UTF-16" unless the constructor gets a non-null name.
     */
    private String encoding;
    private int fontSize;
    private boolean paused;
    private OutputListener outputListener;
    private InputStreamReader outputReader;
    /**
     * Atomic because the parser thread updates it with System.nanoTime() after every chunk.
     */
    private AtomicLong lastActivityTime;
    TerminalCallbacks screenListener;
    private SessionListener transportListener;
    private OutputSink transportOutput;
    TerminalEmulator emulator;

    /**
     * The emulator is sized emulatorColumns by emulatorRows, while columns and rows are kept for
     * the transport resize on connect.
     */
    public TerminalSession(int emulatorColumns, int emulatorRows, int columns, int rows, session.core.TerminalSession transport, String encoding) throws IOException {
        super(SessionType.Terminal, transport);
        this.parserRunnable = new ParserRunnable();
        this.parserThread = new Thread(parserRunnable);
        this.looperThread = new LooperThread();
        this.encoding = "UTF-16";
        this.paused = false;
        this.lastActivityTime = new AtomicLong();
        this.outputReader = null;
        this.transportListener = new TransportListener(this);
        this.transportOutput = new TransportOutput(this);
        if (encoding != null) {
            this.encoding = encoding;
        }
        // The transport writes into this 65536-byte pipe, and the parser thread reads the other
        // end through outputReader.
        PipedInputStream inputStream = new PipedInputStream(65536);
        PipedOutputStream outputStream = new PipedOutputStream(inputStream);
        try {
            this.outputReader = new InputStreamReader(inputStream, this.encoding);
        } catch(UnsupportedEncodingException e) {
            // An unsupported charset name makes only the reader fall back to UTF-8.
            this.outputReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        }
        transport.setOutputStream(outputStream);
        configure(emulatorColumns, emulatorRows, columns, rows, transport);
        this.lastActivityTime.set(System.nanoTime());
    }

    public OSType getOSType() {
        return mTransport.getOSType();
    }

    @Override
    protected void onConnectProcessingFailed(Exception e) {
        getSessionLogger().appendInfo(e.getMessage());
        notifyFailed(e);
    }

    @Override
    protected void onConnectProcessingSuccessful() {
        // Sends the emulator's height and width and the sizes kept from construction once the
        // transport reports it is connected.
        mTransport.resize(emulator.getHeight(), emulator.getWidth(), columns, rows);
    }

    @Override
    protected void onDisconnectProcessingSuccessful() {
        // Shutdown runs in this order: clear the loop flag, ask the looper to quit, interrupt the
        // parser, wait for the looper thread to end, then close the reader and its pipe.
        parserRunnable.running = false;
        // quitLooper stops the looper of the thread that calls it, so it is posted to run on the
        // looper thread; if that thread never created its handler, the post is dropped.
        looperThread.post(() -> looperThread.quitLooper());
        try {
            this.parserThread.interrupt();
            this.looperThread.join();
            this.outputReader.close();
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }

    private CursorProvider createDimensions() {
        return new TerminalDimensions(this);
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public AtomicLong getLastActivityTime() {
        return this.lastActivityTime;
    }

    public TerminalEmulator getEmulator() {
        return this.emulator;
    }

    public final TerminalType getTerminalSessionType() {
        return mTransport.getTerminalSessionType();
    }

    public ConnectionType getTransportType() {
        return mTransport.getTransportType();
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private void configure(int emulatorColumns, int emulatorRows, int columns, int rows, session.core.TerminalSession session) {
        this.columns = columns;
        this.rows = rows;
        // The transport's terminal type value selects which emulator is built.
        this.emulator = ResponseFactory.create(session.getTerminalSessionType().getValue(), emulatorColumns, emulatorRows);
        // Replies the emulator produces go straight back to the transport through TransportOutput.
        this.emulator.setOutputSink(this.transportOutput);
        this.mTransport = session;
        this.mTransport.setOnTransportStateChangedListener(this.transportListener);
        // The parser writes decoded text into this emulator.
        this.textParser = new AnsiParser(this.emulator);
        this.dimensions = createDimensions();
    }

    /**
     * Returns false when width or height is -1, when there is no transport, or when the emulator
     * height and width already equal columns and rows and the transport width and height already
     * equal width and height. Otherwise it resizes the emulator at once and returns true.
     */
    public boolean resize(int columns, int rows, int width, int height) {
        if (width == -1 || height == -1 || mTransport == null) {
            return false;
        }
        int eh = this.emulator.getHeight();
        int ew = this.emulator.getWidth();
        int cw = this.mTransport.getWidth();
        int ch = this.mTransport.getHeight();
        if (eh == columns && ew == rows && width == cw && height == ch) {
            return false;
        }
        this.emulator.resize(columns, rows);
        // The transport resize runs later on the looper thread, and is lost if that thread has not
        // yet created its handler.
        this.looperThread.post(() -> {
            this.mTransport.resize(columns, rows, width, height);
        });
        return true;
    }

    public InputInterceptor getInputInterceptor() {
        return this.inputInterceptor;
    }

    public List<String> getHistoryCommands() {
        return this.mTransport.getHistoryCommands();
    }

    /**
     * Sends nothing while the transport is disconnected.
     */
    public void sendText(String text) {
        if(mTransport.isConnected())
            sendChars(text.toCharArray());
    }

    /**
     * Acts only while connected. A single char goes to the interceptor's onChar with index
     * row*width+column (row 1, column 3, width 80 gives 83), and a true result swallows it. Longer
     * input is shown to onChars and always sent.
     */
    public void sendChars(char... characters) {
        if(mTransport.isConnected()) {
            // The String copies the chars, so the later write does not see changes the caller
            // makes to the array.
            String text = new String(characters);
            if (this.inputInterceptor != null) {
                if (characters.length == 1) {
                    int columns = this.emulator.getWidth();
                    if (this.inputInterceptor.onChar(characters[0], (this.emulator.getCursorRow() * columns) + this.emulator.getCursorColumn())) {
                        return;
                    }
                } else {
                    int columns = this.emulator.getActiveBuffer().getColumns();
                    this.inputInterceptor.onChars(characters, (this.emulator.getCursorRow() * columns) + this.emulator.getCursorColumn());
                }
            }
            // Encoding and writing happen on the looper thread in posting order, and an encoding
            // failure is reported rather than thrown.
            looperThread.post(() -> {
                try {
                    mTransport.write(text.getBytes(TerminalSession.this.encoding));
                } catch (UnsupportedEncodingException e ) {
                    TerminalUtils.getInstance().getErrorReporter().report(e);
                }
            });
        }
    }

    /**
     * With control set, the char is mapped through KeyEncoder.toControlChar. With alt set, an ESC
     * is sent in its own call before the char, so each goes through the interceptor's single-char
     * path.
     */
    public void sendKey(char c, boolean control, boolean alt) {
        if (control) {
            c = KeyEncoder.toControlChar(c);
        }
        if (alt) {
            sendChars(new char[]{'\u001b'});
        }
        sendChars(new char[]{c});
    }

    public void sendKeyEvent(TerminalKey keyEvent) {
        if(mTransport.isConnected()) {
            char[] chars = KeyEncoder.encode(keyEvent);
            // Keys that KeyEncoder returns null for are ignored.
            if (chars != null) {
                sendChars(chars);
            }
        }
    }

    public void handleKey(KeyEvent keyEvent) {
        // Terminal_Key events send their text. Other_Key events map each named key to one literal
        // char, or for the Ctrl keys to a control char via sendKey. Any other key or kind sends
        // nothing.
        if (keyEvent.getKind() == KeyEvent.Kind.Terminal_Key) {
            sendText(keyEvent.getText());
        } else if (keyEvent.getKind() == KeyEvent.Kind.Other_Key) {
            KeyEvent.Key key = keyEvent.getKey();
            if (key == KeyEvent.Key.Tab) {
                sendChars(new char[]{'\t'});
            } else if (key == KeyEvent.Key.Colon) {
                sendChars(new char[]{':'});
            } else if (key == KeyEvent.Key.Dot) {
                sendChars(new char[]{'.'});
            } else if (key == KeyEvent.Key.Slash) {
                sendChars(new char[]{'/'});
            } else if (key == KeyEvent.Key.Space) {
                sendChars(new char[]{' '});
            } else if (key == KeyEvent.Key.Dollar) {
                sendChars(new char[]{'$'});
            } else if (key == KeyEvent.Key.Minus) {
                sendChars(new char[]{'-'});
            } else if (key == KeyEvent.Key.Question) {
                sendChars(new char[]{'?'});
            } else if (key == KeyEvent.Key.CtrlC) {
                sendKey('c', true, false);
            } else if (key == KeyEvent.Key.CtrlL) {
                sendKey('l', true, false);
            } else if (key == KeyEvent.Key.CtrlX) {
                sendKey('x', true, false);
            } else if (key == KeyEvent.Key.CtrlZ) {
                sendKey('z', true, false);
            }
        }
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setOutputListener(OutputListener listener) {
        this.outputListener = listener;
    }

    public void setScreenListener(TerminalCallbacks listener) {
        // The same listener is handed to the emulator, and TransportOutput reads this field to
        // forward cursor moves.
        this.screenListener = listener;
        this.emulator.setListener(this.screenListener);
    }

    public void setInputInterceptor(InputInterceptor interceptor) {
        // A new interceptor gets this session's TerminalDimensions so it can read the cursor;
        // passing null simply removes the current one.
        this.inputInterceptor = interceptor;
        if (this.inputInterceptor != null) {
            this.inputInterceptor.setCursorProvider(this.dimensions);
        }
    }

    // Runs a looper so that transport writes and resizes happen off the caller's thread.
    class LooperThread extends Thread {
        /**
         * Created in run() on this thread and null until then, so runnables posted earlier are
         * discarded.
         */
        private Handler handler;

        private LooperThread() {
        }

        public void post(Runnable runnable) {
            if (this.handler != null) {
                this.handler.post(runnable);
            }
        }

        public void run() {
            // prepare must come before the Handler is built so the handler binds to this thread's
            // looper; loop() then blocks until quitLooper runs.
            Looper.prepare();
            this.handler = new Handler();
            Looper.loop();
        }

        public void quitLooper() {
            // myLooper returns the calling thread's looper, so this only stops this thread when it
            // runs on it.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    // Reads the transport output and feeds it into the terminal parser.
    class ParserRunnable implements Runnable {
        /**
         * Volatile so the false written by the disconnecting thread is seen by the parser thread.
         */
        volatile boolean running;
        /**
         * Starts at 0, so the first chunk always publishes a line event.
         */
        long lastReportTime = 0;

        public void run() {
            Thread.currentThread().setName("Parser Thread");
            char[] buffer = new char[65536];
            this.running = true;
            try {
                // The loop also stops when the thread is interrupted during shutdown.
                while (this.running && !Thread.currentThread().isInterrupted()) {
                    int size = TerminalSession.this.outputReader.read(buffer);
                    // -1 means the pipe's writing end closed, which ends the thread.
                    if (-1 == size) {
                        return;
                    }
                    textParser.write(new String(buffer, 0, size));
                    // Publish the current line at most once per second.
                    if (System.currentTimeMillis() - lastReportTime >= 1000) {
                        lastReportTime = System.currentTimeMillis();
                        EventBusProvider.getBus().post(new TerminalPage.TextEvent(emulator.getCurrentLineText()));
                    }
                    // Screen and activity updates follow parsing, so listeners see the chunk that
                    // was just written.
                    TerminalSession.this.emulator.notifyScreenChanged();
                    TerminalSession.this.lastActivityTime.set(System.nanoTime());
                    if (TerminalSession.this.inputInterceptor != null) {
                        TerminalSession.this.inputInterceptor.onOutputProcessed();
                    }
                    if (TerminalSession.this.emulator.isTitleUpdated()) {
                        // The flag is cleared before the listener runs, so each title change is
                        // reported once.
                        TerminalSession.this.emulator.setTitleUpdated(false);
                        if (TerminalSession.this.outputListener != null) {
                            TerminalSession.this.outputListener.onOutput(TerminalSession.this.emulator.getWindowTitle());
                        }
                    }
                }
            } catch(IOException e) {
                // Any read failure is logged and reported, and it ends the thread.
                Logger.error(e);
                Crashlytics.logException(e);
            }
        }
    }
}
