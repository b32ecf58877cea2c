/*
 * Immutable value object for trial subscription state: a pro-mode flag, time and hours to renewal,
 * and a percent. Unlike the team variants, it carries no team name. All four final fields are set
 * in the constructor and exposed through getters. equals, hashCode and toString use exactly these
 * four fields.
 */
package com.server.auditor.ssh.client.models;

public final class TrialAccount extends Account {
    private final boolean isProModeActive;
    private final long timeToRenewal;
    private final long hoursToRenewal;
    private final int percent;

    public TrialAccount(boolean isProModeActive,
                        long timeToRenewal,
                        long hoursToRenewal,
                        int percent) {
        // Hands null to the Account constructor; the trial data lives only in this class's fields.
        super(null);
        this.isProModeActive = isProModeActive;
        this.timeToRenewal = timeToRenewal;
        this.hoursToRenewal = hoursToRenewal;
        this.percent = percent;
    }

    @Override
    public boolean isProModeActive() {
        return isProModeActive;
    }

    public final long getHoursToRenewal() {
        return hoursToRenewal;
    }

    public final int getPercent() {
        return percent;
    }

    public final long getTimeToRenewal() {
        return timeToRenewal;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // instanceof rejects null as well as other Account types, so those cases return false.
        if (!(other instanceof TrialAccount)) return false;
        TrialAccount otherAccount = (TrialAccount) other;
        return isProModeActive() == otherAccount.isProModeActive() &&
                timeToRenewal == otherAccount.timeToRenewal &&
                hoursToRenewal == otherAccount.hoursToRenewal &&
                percent == otherAccount.percent;
    }

    @Override
    public int hashCode() {
        // The flag seeds the hash as 1 or 0, and each later term is multiplied by 31; for example,
        // true with all other fields 0 hashes to 29791 (1 × 31 × 31 × 31).
        int result = isProModeActive() ? 1 : 0;
        result = 31 * result + (int) (timeToRenewal ^ (timeToRenewal >>> 32));
        result = 31 * result + (int) (hoursToRenewal ^ (hoursToRenewal >>> 32));
        result = 31 * result + percent;
        return result;
    }

    @Override
    public String toString() {
        return "TrialAccount(isProModeActive=" + isProModeActive() + ", " +
                "timeToRenewal=" + timeToRenewal + ", " +
                "hoursToRenewal=" + hoursToRenewal + ", " +
                "percent=" + percent + ")";
    }
}
