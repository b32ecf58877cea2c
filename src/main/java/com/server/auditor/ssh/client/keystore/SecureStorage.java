/*
 * Key-value store of byte arrays. Each subclass decides how values are kept in the repository that
 * getRepository returns.
 */
package com.server.auditor.ssh.client.keystore;

import com.server.auditor.ssh.client.app.AppPreferences;

public abstract class SecureStorage {
    public abstract byte[] get(String key, byte[] defaultValue);

    public abstract AppPreferences getRepository();

    public abstract void put(String key, byte[] value);

    public abstract void remove(String key);
}
