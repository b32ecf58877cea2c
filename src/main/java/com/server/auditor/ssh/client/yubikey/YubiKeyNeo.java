package com.server.auditor.ssh.client.yubikey;

import com.server.auditor.ssh.client.yubikey.device.YubiKeyDevice;

/**
 * A YubiKey NEO reached over NFC.
 */
public class YubiKeyNeo implements YubiKeyDevice {
}
