package com.server.auditor.ssh.client.iaas.base;

import java.util.List;

/**
 * An instance found at a cloud provider, as the import chooser lists it: its label, the address
 * to connect to, the details shown as tags, and the provider (or zone) it is grouped under.
 */
public class CloudHost {
    private final String mLabel;
    private final String mHostname;
    private final List<String> mTags;
    private final String mProvider;

    public CloudHost(String label, String hostname, List<String> tags, String provider) {
        mLabel = label;
        mHostname = hostname;
        mTags = tags;
        mProvider = provider;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getHostname() {
        return mHostname;
    }

    public List<String> getTags() {
        return mTags;
    }

    public String getProvider() {
        return mProvider;
    }
}
