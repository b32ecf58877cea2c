/*
 * Runs one port-forwarding rule as a session. The Transport owns a LibTorsanoSshClient, asks it
 * for a forwarding of the rule's type and then starts the login, so the forwarding opens as soon
 * as the login succeeds. The Transport's callbacks report connect, disconnect and failure through
 * the owning session's notify methods, which is why the constructor links mSession right after
 * super. Being connected means holding a live PortForwarding; disconnect closes it and then the
 * client.
 */
package com.valmenex.torsano.libtermius.wrappers;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.terminal.transport.ssh.state.ClientStateListener;
import com.valmenex.torsano.libtermius.PortForwarding;
import com.valmenex.torsano.libtermius.SshClient;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;

import app.terminal.core.session.base.type.SessionType;
import session.core.BaseSession;
import session.core.SessionLogger;
import terminal.session.events.SessionBase;

/**
 * One running port-forwarding rule: logs in and opens the forwarding the rule describes.
 */
public class PortForwardingSession extends SessionBase<PortForwardingSession.Transport> {
    private final long mRuleId;

    public PortForwardingSession(long ruleId, IPFRule rule, SshOptions options) {
        super(SessionType.Exec, new Transport(rule, options));
        mRuleId = ruleId;
        // The Transport's callbacks call mSession and only fire after connect(), so the link is in
        // place before anyone can connect.
        mTransport.mSession = this;
    }

    public long getRuleId() {
        return mRuleId;
    }

    @Override
    protected void onConnectProcessingFailed(Exception exc) {
        // A failed connect is passed on through notifyFailed; the two success hooks below do
        // nothing.
        notifyFailed(exc);
    }

    @Override
    protected void onConnectProcessingSuccessful() {
    }

    @Override
    protected void onDisconnectProcessingSuccessful() {
    }

    /**
     * Maps the rule's type text to an SshClient constant, and any other text, null included,
     * selects local forwarding. equals is called on the literal, so a null type does not throw.
     */
    static int forwardingType(String ruleType) {
        if ("Remote Rule".equals(ruleType)) {
            return SshClient.PORT_FORWARDING_REMOTE;
        }
        if ("Dynamic Rule".equals(ruleType)) {
            return SshClient.PORT_FORWARDING_DYNAMIC;
        }
        return SshClient.PORT_FORWARDING_LOCAL;
    }

    static final class Transport extends BaseSession {
        private final IPFRule mRule;
        private final LibTorsanoSshClient mClient;
        /**
         * Non-null exactly while a forwarding is open; every disconnect and failure path clears
         * it.
         */
        private volatile PortForwarding mForwarding;
        PortForwardingSession mSession;

        Transport(IPFRule rule, SshOptions options) {
            super(SessionType.Exec);
            mRule = rule;
            mClient = new LibTorsanoSshClient(options);
            mClient.setOnClientStateChangedListener(new ClientStateListener() {
                // Login success is ignored here; the session counts as connected only when onReady
                // delivers the forwarding.
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected() {
                    mForwarding = null;
                    mSession.notifyOnDisconnect();
                }

                @Override
                public void onFailed(Exception e) {
                    mForwarding = null;
                    mSession.notifyFailed(e);
                }
            });
        }

        @Override
        public void connect() {
            // The forwarding request is queued before connect(), so the client runs it right after
            // the login.
            mClient.portForwarding(forwardingType(mRule.getType()), new SshClient.IPortForwardingOptions() {
                @Override
                public String getHost() {
                    return mRule.getHost();
                }

                @Override
                public int getPort() {
                    return mRule.getRemotePort();
                }

                @Override
                public String getBindAddress() {
                    return mRule.getBoundAddress();
                }

                @Override
                public int getHostPort() {
                    // getHostPort supplies the rule's local port, while getPort supplies its
                    // remote port.
                    return mRule.getLocalPort();
                }

                @Override
                public void onReady(PortForwarding stream) {
                    mForwarding = stream;
                    mSession.notifyOnConnect();
                }

                @Override
                public void onDisconnect() {
                    mForwarding = null;
                    mSession.notifyOnDisconnect();
                }
            });
            mClient.connect();
        }

        @Override
        public void disconnect() {
            // Clears the field before closing, so isConnected turns false at once and a second
            // disconnect does not close the same forwarding again.
            PortForwarding forwarding = mForwarding;
            mForwarding = null;
            if (forwarding != null) {
                forwarding.close();
            }
            mClient.close();
        }

        @Override
        public SessionLogger getLogger() {
            return mClient.getLogger();
        }

        @Override
        public boolean isConnected() {
            return mForwarding != null;
        }
    }
}
