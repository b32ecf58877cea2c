package com.server.auditor.ssh.client.icons;

/**
 * The operating systems a host can be shown with; the hosts table stores the constant's name.
 */
public class OsIconProvider {

    public enum OsModelType {
        none, android, linux, ubuntu, debian, centos, fedora, redhat, suse, raspbian, freebsd,
        openbsd, netbsd, macos, windows
    }

    /**
     * The type for a stored or reported OS name; an unknown or empty name gives none.
     */
    public static OsModelType getOsModelType(String osName) {
        if (osName != null) {
            for (OsModelType type : OsModelType.values()) {
                if (type.name().equalsIgnoreCase(osName)) {
                    return type;
                }
            }
        }
        return OsModelType.none;
    }
}
