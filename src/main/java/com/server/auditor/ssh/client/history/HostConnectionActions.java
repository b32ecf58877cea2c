package com.server.auditor.ssh.client.history;

import com.server.auditor.ssh.client.models.UsedHost;

/**
 * What the history list asks its host screen to do with connection entries.
 */
public interface HostConnectionActions {
    /** Deletes the history entries with these local ids. */
    void delete(long[] ids);

    /** Connects to the entry at once. */
    void startSession(UsedHost host);

    /** Opens the entry as a host to save. */
    void connect(UsedHost host);

    /** A tap on an entry. */
    void updateHost(UsedHost host, long id);
}
