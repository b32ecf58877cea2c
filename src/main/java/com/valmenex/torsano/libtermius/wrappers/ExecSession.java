/*
 * Runs a session over an ExecSessionTransport and relays the transport's state changes to the
 * session base's notifications. The constructor registers one listener with the transport. That
 * listener turns connect, disconnect, failure and metadata callbacks into the matching notify
 * calls. A failure during connect processing is routed through that same listener, so it reaches
 * observers the same way a transport failure does.
 */
package com.valmenex.torsano.libtermius.wrappers;

import app.terminal.core.session.base.type.SessionType;
import app.torsano.model.OSType;
import app.torsano.session.listener.MetaDataListener;
import terminal.session.events.SessionBase;

import java.util.List;

public class ExecSession extends SessionBase<ExecSessionTransport> {

    /**
     * Each callback forwards to the base notify method of the same meaning, so observers of the
     * session see transport events.
     */
    private MetaDataListener mOnExecSessionTransportStateChanged = new MetaDataListener() {
        @Override
        public void onConnected() {
            notifyOnConnect();
        }

        @Override
        public void onDisconnected() {
            notifyOnDisconnect();
        }

        @Override
        public void onFail(Exception e) {
            notifyFailed(e);
        }

        @Override
        public void onMetaData() {
            notifyOnMetadataUpdate();
        }
    };

    public ExecSession(ExecSessionTransport transport) {
        super(SessionType.Exec, transport);
        // mTransport is assigned here so the getters below can use it. The listener is registered
        // before the constructor returns.
        mTransport = transport;
        mTransport.setOnExecSessionTransportStateChangedListerner(mOnExecSessionTransportStateChanged);
    }

    public List<String> getHistoryCommands() {
        return mTransport.getHistoryCommands();
    }

    public OSType getOSType() {
        return mTransport.getOSType();
    }

    @Override
    protected void onConnectProcessingFailed(Exception exception) {
        mOnExecSessionTransportStateChanged.onFail(exception);
    }

    /**
     * Successful connect and disconnect processing need no extra work in this class.
     */
    @Override
    protected void onDisconnectProcessingSuccessful() {

    }

    @Override
    protected void onConnectProcessingSuccessful() {

    }
}
