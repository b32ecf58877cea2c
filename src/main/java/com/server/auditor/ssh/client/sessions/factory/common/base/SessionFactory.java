/*
 * Base factory holding a connection id, a session repository and a low-level session creator;
 * create checks the id, then passes all three to the subclass's createImpl, which builds the
 * session and may throw IOException.
 */
package com.server.auditor.ssh.client.sessions.factory.common.base;

import session.core.BaseSession;
import terminal.session.events.SessionBase;

import com.server.auditor.ssh.client.data.storage.SessionRepository;

import java.io.IOException;

public abstract class SessionFactory<T extends SessionBase, C extends BaseSession> {
    private long mId;
    private SessionRepository mSessionStorage;
    private SessionCreator<C> mCreator;

    protected SessionFactory(long id, SessionRepository storage, SessionCreator<C> creator) {
        mId = id;
        mSessionStorage = storage;
        mCreator = creator;
    }

    public final T create() throws IOException {
        // Only negative ids are rejected here, and because create is final no subclass can skip
        // this check.
        if (mId < 0)
            throw new IllegalArgumentException("ID of connection can not be less or equals than 0");

        return createImpl(mId, mSessionStorage, mCreator);
    }

    protected abstract T createImpl(long id, SessionRepository storage, SessionCreator<C> creator) throws IOException;
}
