/*
 * Holds the sync server's base address and the two formats for the last sync time. Static members
 * only.
 */
package com.server.auditor.ssh.client.synchronization;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants of the sync API: the server's base address and the formats of the last sync time.
 */
public final class SyncConstants {

    /**
     * System property that names the sync server's base address, for example
     * "http://127.0.0.1:8000/" for the local stand-in (stubs, syncserver).
     */
    public static final String BASE_URL_PROPERTY = "torsano.sync.url";

    /**
     * The address used when the property is not set: the stand-in's default port on loopback.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8000/";

    private SyncConstants() {
    }

    public static String getBaseUrl() {
        // The system property is read on every call, so a value set later still takes effect. When
        // the property is unset, DEFAULT_BASE_URL is returned.
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    public static final class LastSyncTime {
        /**
         * Both patterns use the device's default locale, taken once when the class loads.
         */
        public static final SimpleDateFormat sLastSyncFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        public static final SimpleDateFormat sLastSyncFomratToday =
                new SimpleDateFormat("HH:mm", Locale.getDefault());

        private LastSyncTime() {
        }
    }
}
