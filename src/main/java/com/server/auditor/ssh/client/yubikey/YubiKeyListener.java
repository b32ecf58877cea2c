/*
 * Callbacks for a detected YubiKey, with one overload taking a YubiKeyDevice and one taking a
 * YubiKeyNeo, plus a notice of a missing password that passes the PasswordStore, a path uid and a
 * savePassword flag.
 */
package com.server.auditor.ssh.client.yubikey;

import com.server.auditor.ssh.client.yubikey.device.YubiKeyDevice;

import java.io.IOException;

public interface YubiKeyListener {
    void onYubiKeyNeo(YubiKeyDevice device) throws IOException;
    void onYubiKeyNeo(YubiKeyNeo device) throws IOException;
    void onPasswordMissing(PasswordStore store, byte[] pathUid, boolean savePassword);
}
