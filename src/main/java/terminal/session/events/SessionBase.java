package terminal.session.events;

import android.os.Handler;

import com.valmenex.terminal.utils.common.TerminalUtils;

import java.util.Calendar;
import java.util.Date;

import app.terminal.core.session.base.state.listener.StateListener;
import app.terminal.core.session.base.type.SessionType;
import session.core.BaseSession;
import session.core.SessionLogger;

public abstract class SessionBase<T extends BaseSession> {
    private boolean mDisconnectStarted;
    private Date mEndTime;
    private Handler mConnectHandler;
    private Date mStartTime;
    private SessionType mType;
    public T mTransport;
    StateListener mOnSessionStateChanged = null;

    protected SessionBase(SessionType type, T transport) {
        mDisconnectStarted = false;
        if(transport == null) {
            throw new IllegalArgumentException("Transport may not be null!");
        }
        if(transport.getSessionType() != type) {
            throw new IllegalArgumentException("Type of transport is incompatible!");
        }
        this.mType = type;
        this.mTransport = transport;
    }

    private Date getCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    public final boolean connect() {
        mConnectHandler = new Handler();
        if(this.mTransport.isConnected()) {
            return false;
        } else {
            try {
                mStartTime = this.getCurrentDateTime();
                this.mTransport.connect();
            }
            catch (Exception e) {
                TerminalUtils.getInstance().getErrorReporter().report(e);
                e.printStackTrace();
                this.onConnectProcessingFailed(e);
            }

            return true;
        }
    }

    public final void disconnect() throws Exception {
        if(this.mTransport != null && !mDisconnectStarted) {
            mDisconnectStarted = true;
            this.mTransport.disconnect();
            this.onDisconnectProcessingSuccessful();
            this.mEndTime = this.getCurrentDateTime();
        }
    }

    protected abstract void onConnectProcessingFailed(Exception exc);

    protected abstract void onConnectProcessingSuccessful();

    protected abstract void onDisconnectProcessingSuccessful();

    public final Date getSessionEndTime() {
        return this.mEndTime;
    }

    public SessionLogger getSessionLogger() {
        return this.mTransport.getLogger();
    }

    public final Date getSessionStartTime() {
        return this.mStartTime;
    }

    public SessionType getType() {
        return this.mType;
    }

    public final boolean isConnected() {
        return this.mTransport.isConnected();
    }

    public void notifyFailed(Exception error) {
        mConnectHandler.post(new FailedNotifier(this, error));
    }

    public void notifyOnConnect() {
        mConnectHandler.post(new ConnectNotifier(this));
    }

    public void notifyOnDisconnect() {
        mConnectHandler.post(new DisconnectNotifier(this));
    }

    public void notifyOnMetadataUpdate() {
        mConnectHandler.post(new MetadataNotifier(this));
    }

    public void notifyOnPause() {
        mConnectHandler.post(new PauseNotifier(this));
    }

    public void notifyOnResume() {
        mConnectHandler.post(new ResumeNotifier(this));
    }

    public final void setDisconnectStarted() {
        mDisconnectStarted = true;
    }

    public final void setOnSessionStateChangedListener(StateListener listener) {
        this.mOnSessionStateChanged = listener;
    }
}
