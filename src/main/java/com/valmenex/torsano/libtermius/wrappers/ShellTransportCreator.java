/*
 * Collects the settings for an SSH terminal transport through setters, and create builds a
 * ShellSessionTransport from them. The setters must be called before create, because a transport
 * already built keeps the values it was given. Only the pty, agent and environment settings reach
 * the transport. The OS-type and history flags are only stored here and read back.
 */
package com.valmenex.torsano.libtermius.wrappers;

import com.valmenex.torsano.libtermius.PtyOptions;
import com.valmenex.torsano.libtermius.wrappers.options.AgentOptions;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.core.creation.transport.ssh.base.TransportCreator;

import java.util.Map;

import session.core.TerminalSession;

/**
 * Creates the SSH shell transport of a terminal session with the pty, agent and environment the
 * terminal asks for.
 */
public class ShellTransportCreator extends TransportCreator<TerminalSession> {
    private Map<String, String> mEnvVariables;
    /**
     * Only stored; the transport built here reports OSType.Unknown and an empty history whatever
     * these flags hold.
     */
    private boolean mCanGetOsType;
    private boolean mCanParseHistory;
    private PtyOptions mPtyOptions;
    private AgentOptions mAgentOptions;

    public ShellTransportCreator(SshOptions sshOptions) {
        super(sshOptions);
    }

    @Override
    public TerminalSession create() {
        // mSshOptions comes from TransportCreator's constructor; any setting never set is passed
        // on as null.
        return new ShellSessionTransport(mSshOptions, mPtyOptions, mAgentOptions, mEnvVariables);
    }

    public Map<String, String> getEnvVariables() {
        return mEnvVariables;
    }

    public void setEnvVariables(Map<String, String> envVariables) {
        mEnvVariables = envVariables;
    }

    public boolean getCanGetOsType() {
        return mCanGetOsType;
    }

    public void setCanGetOsType(boolean canGetOsType) {
        mCanGetOsType = canGetOsType;
    }

    public boolean getCanParseHistory() {
        return mCanParseHistory;
    }

    public void setCanParseHistory(boolean canParseHistory) {
        mCanParseHistory = canParseHistory;
    }

    public PtyOptions getPtyOptions() {
        return mPtyOptions;
    }

    public void setPtyOptions(PtyOptions ptyOptions) {
        mPtyOptions = ptyOptions;
    }

    public AgentOptions getAgentOptions() {
        return mAgentOptions;
    }

    public void setAgentOptions(AgentOptions agentOptions) {
        mAgentOptions = agentOptions;
    }
}
