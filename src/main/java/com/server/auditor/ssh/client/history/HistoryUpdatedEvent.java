/*
 * Carries whether more history pages exist. The no-argument constructor leaves hasMore false.
 */
package com.server.auditor.ssh.client.history;

public class HistoryUpdatedEvent {
    private boolean hasMore = false;

    public HistoryUpdatedEvent(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public HistoryUpdatedEvent() {
    }
}
