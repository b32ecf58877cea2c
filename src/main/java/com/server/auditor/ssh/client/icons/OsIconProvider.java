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

    /**
     * The icon of a cloud provider row in the import chooser.
     */
    public static final class ProviderIconLoader {
        private ProviderIconLoader() {
        }

        public static android.graphics.drawable.Drawable getIcon(android.content.Context context) {
            return androidx.core.content.ContextCompat.getDrawable(context, com.server.auditor.ssh.client.R.drawable.ic_cloud_provider);
        }
    }
}
