package com.server.auditor.ssh.client.yubikey.device;

/**
 * A YubiKey the app is talking to.
 */
public interface YubiKeyDevice {
}
