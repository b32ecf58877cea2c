/*
 * Holds a pending activity count and a flush flag, which TorsanoApplication updates while locked
 * on this object.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

public final class SessionCounter {
    private int activityCount;
    private boolean flushPending;

    public final int getActivityCount() {
        return activityCount;
    }

    public final boolean isFlushPending() {
        return flushPending;
    }

    public final void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    public final void setFlushPending(boolean flushPending) {
        this.flushPending = flushPending;
    }

    /**
     * Calls flush once per counted activity and leaves the count at zero: a count of 3 gives three
     * calls, and zero or less gives none.
     */
    public final void flushActivities(ActiveSessions activeSessions) {
        while (activityCount > 0) {
            activeSessions.flush();
            activityCount--;
        }
    }
}
