/*
 * Subclasses read the options fixed at construction and the proxy, which stays null until setProxy
 * is called and may be replaced between creations.
 */
package com.server.auditor.ssh.client.core.creation.transport.ssh.base;

import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.sessions.factory.common.base.SessionCreator;

import session.core.BaseSession;

/**
 * Base of the creators of SSH transports: each created transport is built from the same options.
 */
public abstract class TransportCreator<T extends BaseSession> implements SessionCreator<T> {
    protected final SshOptions mSshOptions;
    protected Proxy mProxy;

    protected TransportCreator(SshOptions sshOptions) {
        mSshOptions = sshOptions;
    }

    public Proxy getProxy() {
        return mProxy;
    }

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }
}
