/*
 * Checks that a string has the shape user@host, with exactly one '@' and non-empty text on both
 * sides.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

public class EmailValidator {

    /**
     * @param userAtHost identity@host
     */
    public static boolean isUserAtHost(String userAtHost) {
        if (TextUtils.isEmpty(userAtHost) || !userAtHost.contains("@")) return false;
        String[] split = userAtHost.split("@");
        // split drops trailing empty parts, so "user@" gives one part, and "a@b@c" gives three;
        // both are rejected.
        if (split.length != 2) return false;
        String userName = split[0];
        String hostName = split[1];
        // A leading '@', as in "@host", leaves an empty user part and is rejected here.
        return !userName.isEmpty() && !hostName.isEmpty();
    }
}
