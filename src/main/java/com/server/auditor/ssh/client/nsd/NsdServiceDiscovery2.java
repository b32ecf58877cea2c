/*
 * Builds the list of service types to browse, three built-in ones plus any listed in the
 * dns_sd_services preference, and passes it with the caller's listener to NsdServiceDiscovery,
 * which runs and stops the actual discovery. The preference is read and parsed once, in the
 * constructor, so later edits apply only to a new instance.
 */
package com.server.auditor.ssh.client.nsd;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;

import com.server.auditor.ssh.client.app.AppSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@TargetApi(16)
public class NsdServiceDiscovery2 {

    /**
     * These built-in types are always passed to discovery, together with any custom types.
     */
    private final static List<String> SERVICE_TYPES = new ArrayList<>();


    static {
        SERVICE_TYPES.add("_ssh._tcp");
        SERVICE_TYPES.add("_workstation._tcp");
        SERVICE_TYPES.add("_telnet._tcp");
    }

    private final Collection<String> customServiceTypes = new ArrayList<>();
    private final NsdServiceDiscovery discoveryHelper;

    public NsdServiceDiscovery2(Context context) {
        discoveryHelper = new NsdServiceDiscovery(context);
        customServiceTypes.addAll(parseServiceTypes(AppSettings.getInstance().getPreferences().getString("dns_sd_services", null)));
    }

    private Collection<String> parseServiceTypes(String services) {
        Collection<String> res = new ArrayList<>();
        if (services != null) {
            // Whitespace is stripped, then each comma-separated entry gets a leading underscore
            // and a ._tcp suffix unless it already ends in ._tcp or ._udp; for example "ssh,
            // foo._udp" yields "_ssh._tcp" and "_foo._udp".
            services = services.replaceAll("\\s", "");
            for (String service : services.split(",")) {
                if (!service.startsWith("_")) {
                    service = "_" + service;
                }
                if (!service.endsWith("._tcp") && !service.endsWith("._udp")) {
                    service += "._tcp";
                }
                res.add(service);
            }
        }
        return res;
    }

    private void startDiscovery(NsdManager.DiscoveryListener callback) {
        // SERVICE_TYPES and customServiceTypes are searched together.
        List<String> types = new ArrayList<>(SERVICE_TYPES);
        // Built-ins come first in fixed order and custom types follow in preference order,
        // skipping any already present, so a type listed twice is sent once.
        for (String type : customServiceTypes) {
            if (!types.contains(type)) {
                types.add(type);
            }
        }
        discoveryHelper.start(callback, types);
    }

    public void discover(NsdManager.DiscoveryListener callback) {
        startDiscovery(callback);
    }

    public void stopDiscovery() {
        discoveryHelper.stop();
    }
}
