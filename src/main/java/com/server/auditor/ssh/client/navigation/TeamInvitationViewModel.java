/*
 * Holds one string, the email that TeamInvitationSentFragment shows; it starts empty and setValue
 * throws on null.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class TeamInvitationViewModel extends ViewModel {
    private String value = "";

    public final void setValue(String p0) {
        Intrinsics.checkParameterIsNotNull(p0, "<set-?>");
        this.value = p0;
    }

    public final String getValue() {
        return this.value;
    }
}
