/*
 * Immutable value object for a team owner's subscription state: a pro-mode flag, time and hours to
 * renewal, a percent and the team name. The five final fields are set only in the constructor.
 * equals, hashCode and toString each use all five, so equal field values give equal objects and
 * equal hashes. Unlike the member variant, it has no owner field and exposes hours and percent
 * through getters.
 */
package com.server.auditor.ssh.client.models;

import java.util.Objects;

public final class TeamOwnerAccount extends Account {
    private final boolean isProModeActive;
    private final long timeToRenewal;
    private final long hoursToRenewal;
    private final int percent;
    private final String teamName;

    public TeamOwnerAccount(boolean isProModeActive,
                            long timeToRenewal,
                            long hoursToRenewal,
                            int percent,
                            String teamName) {
        // The Account constructor receives null; every value this class reports comes from its own
        // fields.
        super(null);
        this.isProModeActive = isProModeActive;
        this.timeToRenewal = timeToRenewal;
        this.hoursToRenewal = hoursToRenewal;
        this.percent = percent;

        this.teamName = teamName;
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

    public final String getTeamName() {
        return teamName;
    }

    public final long getTimeToRenewal() {
        return timeToRenewal;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // A TeamMemberAccount is never equal to this type, even with matching fields, because the
        // instanceof check fails.
        if (!(other instanceof TeamOwnerAccount)) return false;
        TeamOwnerAccount otherAccount = (TeamOwnerAccount) other;
        return isProModeActive() == otherAccount.isProModeActive() &&
                timeToRenewal == otherAccount.timeToRenewal &&
                hoursToRenewal == otherAccount.hoursToRenewal &&
                percent == otherAccount.percent &&
                Objects.equals(teamName, otherAccount.teamName);
    }

    @Override
    public int hashCode() {
        int result = isProModeActive() ? 1 : 0;
        // Each long is reduced to an int by XORing its upper 32 bits into its lower 32, the same
        // scheme as Long.hashCode.
        result = 31 * result + (int) (timeToRenewal ^ (timeToRenewal >>> 32));
        result = 31 * result + (int) (hoursToRenewal ^ (hoursToRenewal >>> 32));
        result = 31 * result + percent;
        // A null team name contributes 0, matching the Objects.equals null handling in equals.
        result = 31 * result + (teamName != null ? teamName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TeamOwnerAccount(isProModeActive=" + isProModeActive() + ", " +
                "timeToRenewal=" + timeToRenewal + ", " +
                "hoursToRenewal=" + hoursToRenewal + ", " +
                "percent=" + percent + ", " +
                "teamName=" + teamName + ")";
    }
}
