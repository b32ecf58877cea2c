package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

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

    /** The icon of groups and of hosts without a known OS. */
    public static final IconLoader DEFAULT_ICON = new IconLoader(R.drawable.ic_os_default, R.drawable.ic_os_default_inactive);

    /** The icon of local-shell connections. */
    public static final IconLoader LOCAL = new IconLoader(R.drawable.ic_local_terminal, R.drawable.ic_local_terminal_inactive);

    /** The icon of a host of this OS: shown bright while it has a session, dimmed otherwise. */
    public static IconLoader getLoader(OsModelType type) {
        return type == OsModelType.none || type == null ? DEFAULT_ICON
                : new IconLoader(R.drawable.ic_host_active, R.drawable.ic_os_default_inactive);
    }

    public static class IconLoader {
        private final int activeResId;
        private final int inactiveResId;

        IconLoader(int activeResId, int inactiveResId) {
            this.activeResId = activeResId;
            this.inactiveResId = inactiveResId;
        }

        public Drawable load(Context context) {
            return ContextCompat.getDrawable(context, activeResId);
        }

        public Drawable loadInactive(Context context) {
            return ContextCompat.getDrawable(context, inactiveResId);
        }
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
