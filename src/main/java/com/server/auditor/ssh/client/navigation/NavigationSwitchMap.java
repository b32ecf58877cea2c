/*
 * Builds two static tables once at class load, indexed by enum ordinal: one for the local and
 * remote host types and one for seven drawer sections.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.models.connections.HostType;

// Maps enum ordinals to the case indices used by switch statements.
class NavigationSwitchMap {
    /**
     * The array is sized from values(), so every ordinal has a slot, and constants without a
     * mapping keep 0.
     */
    static final int[] connectionKindMap = new int[HostType.values().length];
    static final int[] map;

    static {
        // Each entry sits in its own try, so a constant missing from the runtime enum leaves its
        // slot at 0 while the rest still fill in.
        try {
            connectionKindMap[HostType.local.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            connectionKindMap[HostType.remote.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        map = new int[SshNavigationDrawerActivity.DrawerSection.values().length];
        try {
            // Example: Terminals maps to case 1 and KnownHosts to case 7, whatever their ordinals
            // are.
            map[SshNavigationDrawerActivity.DrawerSection.Terminals.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[SshNavigationDrawerActivity.DrawerSection.Hosts.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[SshNavigationDrawerActivity.DrawerSection.PFRules.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[SshNavigationDrawerActivity.DrawerSection.History.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[SshNavigationDrawerActivity.DrawerSection.Sftp.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[SshNavigationDrawerActivity.DrawerSection.Identities.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[SshNavigationDrawerActivity.DrawerSection.KnownHosts.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
