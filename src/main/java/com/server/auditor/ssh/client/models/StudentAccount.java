/*
 * Immutable Account with the same four values as PremiumAccount, where isActive reports the
 * pro-mode flag and only timeToRenewal has a getter. hoursToRenewal and percent are read only by
 * equals, hashCode and toString, which all go through isActive for the flag.
 */
package com.server.auditor.ssh.client.models;

public final class StudentAccount extends Account {

    private final boolean proModeActive;
    private final long timeToRenewal;
    private final long hoursToRenewal;
    private final int percent;

    public StudentAccount(boolean proModeActive, long timeToRenewal, long hoursToRenewal, int percent) {
        super(null);
        this.proModeActive = proModeActive;
        this.timeToRenewal = timeToRenewal;
        this.hoursToRenewal = hoursToRenewal;
        this.percent = percent;
    }

    @Override
    public boolean isActive() {
        return this.proModeActive;
    }

    /**
     * time to the renewal
     * @return - long
     */
    public final long getTimeToRenewal() {
        return timeToRenewal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only another StudentAccount can be equal; a PremiumAccount with identical values fails
        // the instanceof check.
        if (!(o instanceof StudentAccount)) {
            return false;
        }
        StudentAccount other = (StudentAccount) o;
        return isActive() == other.isActive() && timeToRenewal == other.timeToRenewal
                && hoursToRenewal == other.hoursToRenewal && percent == other.percent;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier scheme as PremiumAccount; inactive with timeToRenewal 1 and the rest
        // 0 gives 0, 31, 961, then 961.
        int result = (isActive() ? 1 : 0) * 31;
        result = (result + (int) (timeToRenewal ^ (timeToRenewal >>> 32))) * 31;
        result = (result + (int) (hoursToRenewal ^ (hoursToRenewal >>> 32))) * 31;
        return result + percent;
    }

    @Override
    public String toString() {
        return "StudentAccount(isProModeActive=" + isActive() + ", timeToRenewal=" + timeToRenewal
                + ", hoursToRenewal=" + hoursToRenewal + ", percent=" + percent + ")";
    }
}
