/*
 * Immutable Account holding a pro-mode flag, two renewal counters and a percent, all set once in
 * the constructor. equals, hashCode and toString read the flag through isActive alongside the
 * other three fields, so instances with the same four values compare equal and hash alike.
 */
package com.server.auditor.ssh.client.models;

public final class PremiumAccount extends Account {

    private final boolean proModeActive;
    private final long timeToRenewal;
    private final long hoursToRenewal;
    private final int percent;

    /**
     * Stores the values as given with no range check.
     */
    public PremiumAccount(boolean proModeActive, long timeToRenewal, long hoursToRenewal, int percent) {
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
     * Hours to renewal
     * @return - long
     */
    public final long getHoursToRenewal() {
        return hoursToRenewal;
    }

    /**
     * Percent value
     * @return int
     */
    public final int getPercent() {
        return percent;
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
        // A StudentAccount with the same values is never equal, since it is not a PremiumAccount.
        if (!(o instanceof PremiumAccount)) {
            return false;
        }
        PremiumAccount other = (PremiumAccount) o;
        return isActive() == other.isActive() && timeToRenewal == other.timeToRenewal
                && hoursToRenewal == other.hoursToRenewal && percent == other.percent;
    }

    @Override
    public int hashCode() {
        // Adds each field and then multiplies by 31, folding each long into an int by XORing its
        // high and low halves; for example active, 0, 0 and 5 gives 31, 961, 29791, then 29796.
        int result = (isActive() ? 1 : 0) * 31;
        result = (result + (int) (timeToRenewal ^ (timeToRenewal >>> 32))) * 31;
        result = (result + (int) (hoursToRenewal ^ (hoursToRenewal >>> 32))) * 31;
        return result + percent;
    }

    @Override
    public String toString() {
        return "PremiumAccount(isProModeActive=" + isActive() + ", timeToRenewal=" + timeToRenewal
                + ", hoursToRenewal=" + hoursToRenewal + ", percent=" + percent + ")";
    }
}
