/*
 * Immutable value object for a team member's subscription state: a pro-mode flag, time and hours
 * to renewal, a percent, and the team's name and owner. All six fields are final and set once in
 * the constructor. equals, hashCode and toString each use all six, so two instances with equal
 * fields compare equal and hash alike. Only the team name, owner and time to renewal have getters;
 * hours and percent show up only through equals, hashCode and toString.
 */
package com.server.auditor.ssh.client.models;

import java.util.Objects;

public final class TeamMemberAccount extends Account {
    private final boolean isProModeActive;
    private final long timeToRenewal;
    private final long hoursToRenewal;
    private final int percent;
    private final String teamName;
    private final String teamOwner;

    public TeamMemberAccount(boolean isProModeActive,
                             long timeToRenewal,
                             long hoursToRenewal,
                             int percent,
                             String teamName,
                             String teamOwner) {
        // Passes null to the Account constructor; the team data is held in this class's own
        // fields.
        super(null);
        this.isProModeActive = isProModeActive;
        this.timeToRenewal = timeToRenewal;
        this.hoursToRenewal = hoursToRenewal;
        this.percent = percent;

        this.teamName = teamName;
        this.teamOwner = teamOwner;
    }

    @Override
    public boolean isProModeActive() {
        return isProModeActive;
    }

    public final String getTeamName() {
        return teamName;
    }

    public final String getTeamOwner() {
        return teamOwner;
    }

    public final long getTimeToRenewal() {
        return timeToRenewal;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(other instanceof TeamMemberAccount)) return false;
        TeamMemberAccount otherAccount = (TeamMemberAccount) other;
        return isProModeActive() == otherAccount.isProModeActive() &&
                timeToRenewal == otherAccount.timeToRenewal &&
                hoursToRenewal == otherAccount.hoursToRenewal &&
                percent == otherAccount.percent &&
                Objects.equals(teamName, otherAccount.teamName) &&
                Objects.equals(teamOwner, otherAccount.teamOwner);
    }

    @Override
    public int hashCode() {
        // Seeds the hash with 1 or 0 for the flag; each later field is added after multiplying by
        // 31, so field order changes the result.
        int result = isProModeActive() ? 1 : 0;
        // Folds the 64-bit value into 32 bits by XORing its high half into its low half; for 2^32
        // + 5, the shift gives 1, the XOR gives 2^32 + 4, and the int cast keeps 4.
        result = 31 * result + (int) (timeToRenewal ^ (timeToRenewal >>> 32));
        result = 31 * result + (int) (hoursToRenewal ^ (hoursToRenewal >>> 32));
        result = 31 * result + percent;
        result = 31 * result + (teamName != null ? teamName.hashCode() : 0);
        result = 31 * result + (teamOwner != null ? teamOwner.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TeamMemberAccount(isProModeActive=" + isProModeActive() + ", " +
                "timeToRenewal=" + timeToRenewal + ", " +
                "hoursToRenewal=" + hoursToRenewal + ", " +
                "percent=" + percent + ", " +
                "teamName=" + teamName + ", " +
                "teamOwner=" + teamOwner + ")";
    }
}
