/*
 * Gson target for the team-membership answer; because the field is a primitive, a missing
 * "is_team_member" key reads as false.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the account that is logging in belongs to a team.
 */
public class IsTeamMemberResponse {

    @Expose
    @SerializedName("is_team_member")
    private boolean mIsTeamMember;

    public boolean isTeamMember() {
        return mIsTeamMember;
    }
}
