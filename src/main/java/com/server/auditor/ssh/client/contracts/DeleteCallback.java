/*
 * Deletion callback taking either one long key or an array of keys.
 */
package com.server.auditor.ssh.client.contracts;

public interface DeleteCallback {
    void delete(long key);
    void delete(long[] key);
}
