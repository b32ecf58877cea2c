/*
 * Terminal-specific session base, fixed to SessionType.Terminal, that holds the terminal type, the
 * transport type and the last accepted pixel size. It sends the base notify helpers to a
 * SessionListener set through setOnTransportStateChangedListener, and adds closed, pause and
 * resume events. Subclasses supply I/O and the resizeImpl and onTerminalSessionTypeUpdate hooks.
 * The final resize and setTerminalSessionType methods call the hook first and then update the
 * stored state.
 */
package session.core;

import app.terminal.core.session.base.type.SessionType;

import app.torsano.session.listener.SessionListener;
import app.torsano.model.ConnectionType;
import app.torsano.model.OSType;
import app.torsano.model.TerminalType;

import java.io.OutputStream;
import java.util.List;

public abstract class TerminalSession extends BaseSession {

    /**
     * Stays VT100 until setTerminalSessionType is called.
     */
    private TerminalType mTerminalSessionType = TerminalType.VT100;
    private SessionListener mOnTransportStateChangedListener;

    /**
     * Width and height are pixel sizes from the last resize that resizeImpl accepted; both are 0
     * before that.
     */
    private int mWidth;
    private int mHeight;

    private final ConnectionType mTransportType;

    protected TerminalSession(ConnectionType transportType) {
        super(SessionType.Terminal);
        mTransportType = transportType;
    }

    public final int getHeight() {
        return mHeight;
    }

    public final TerminalType getTerminalSessionType() {
        return mTerminalSessionType;
    }

    public final ConnectionType getTransportType() {
        return mTransportType;
    }

    public final int getWidth() {
        return mWidth;
    }

    /**
     * Overriding moves the event path: events raised through the base helpers reach only the
     * SessionListener, never the BaseSession listener field.
     */
    @Override
    public void notifyOnConnected() {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onConnected();
        }
    }

    @Override
    public void notifyOnDisconnected() {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onDisconnected();
        }
    }

    @Override
    public void notifyOnFail(Exception exception) {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onFail(exception);
        }
    }

    /**
     * Reports through the listener's onClosed callback.
     */
    public void notifyOnMetadata() {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onClosed();
        }
    }

    protected void notifyOnPause() {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onPause();
        }
    }

    protected void notifyOnResume() {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onResume();
        }
    }

    protected abstract void onTerminalSessionTypeUpdate(TerminalType transportTerminalSessionType);

    public abstract List<String> getHistoryCommands();

    public abstract OSType getOSType();

    /**
     * This function invoked when terminal invokes resize. <b>Do not call it manually</b>
     *
     * @return should we accept this dimension and store this values in internal fields of our class.
     */
    protected abstract boolean resizeImpl(int rowsNum, int colsNum, int pixelsWidth, int pixelsHeight);

    public abstract void setOutputStream(OutputStream stdout);

    /**
     * For example, resize(24, 80, 960, 640) stores width 960 and height 640 only if resizeImpl
     * returns true; the row and column counts are never stored here.
     */
    public final void resize(int rowsNum, int colsNum, int pixelsWidth, int pixelsHeight) {
        if (resizeImpl(rowsNum, colsNum, pixelsWidth, pixelsHeight)) {
            mWidth = pixelsWidth;
            mHeight = pixelsHeight;
        }
    }

    public final void setOnTransportStateChangedListener(SessionListener onTransportStateChangedListener) {
        mOnTransportStateChangedListener = onTransportStateChangedListener;
    }

    /**
     * The hook runs while getTerminalSessionType still returns the old type, because the field is
     * assigned only afterwards.
     */
    public final void setTerminalSessionType(TerminalType mTerminalSessionType) {
        onTerminalSessionTypeUpdate(mTerminalSessionType);
        this.mTerminalSessionType = mTerminalSessionType;
    }

    public abstract void write(byte[] bytes);
}
