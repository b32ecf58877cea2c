/*
 * Builds a path segment from the device's preferred ABI, the first entry of Build.SUPPORTED_ABIS,
 * wrapped in slashes (for example "/arm64-v8a/"). A single eagerly created instance serves it.
 */
package com.server.auditor.ssh.client.utils.binary;

import android.os.Build;

/**
 * Which build of a bundled binary this device runs: the folder of its ABI inside the archive.
 */
final class BinaryVersionProvider {

    private static final BinaryVersionProvider INSTANCE = new BinaryVersionProvider();

    static BinaryVersionProvider getInstance() {
        return INSTANCE;
    }

    String getVersionDir() {
        return "/" + Build.SUPPORTED_ABIS[0] + "/";
    }
}
