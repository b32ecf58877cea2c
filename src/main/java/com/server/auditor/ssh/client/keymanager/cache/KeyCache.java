package com.server.auditor.ssh.client.keymanager.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys already read in this run, by id; emptied when the main screen starts and ends.
 */
public class KeyCache {
    private static final ConcurrentHashMap<Long, Object> keys = new ConcurrentHashMap<>();

    public static void reset() {
        keys.clear();
    }
}
