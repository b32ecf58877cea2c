/*
 * Single-method factory that returns a session of type T, a BaseSession subtype.
 */
package com.server.auditor.ssh.client.sessions.factory.common.base;

import session.core.BaseSession;

public interface SessionCreator<T extends BaseSession> {
    T create();
}
