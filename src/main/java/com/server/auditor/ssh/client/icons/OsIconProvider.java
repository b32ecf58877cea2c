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

    /**
     * Draws a host's OS icon: as is while a session is open (load), faded otherwise (loadInactive).
     */
    public static final class IconLoader {
        private final int drawableResId;

        IconLoader(int drawableResId) {
            this.drawableResId = drawableResId;
        }

        public Drawable load(Context context) {
            return ContextCompat.getDrawable(context, drawableResId);
        }

        public Drawable loadInactive(Context context) {
            Drawable drawable = load(context).mutate();
            drawable.setAlpha(0x80);
            return drawable;
        }
    }

    public static final IconLoader LOCAL = new IconLoader(R.drawable.ic_os_local);

    private static final IconLoader REMOTE = new IconLoader(R.drawable.ic_os_remote);

    public static IconLoader getLoader(OsModelType type) {
        return REMOTE;
    }
}
