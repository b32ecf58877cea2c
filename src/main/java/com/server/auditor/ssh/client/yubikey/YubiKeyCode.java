/*
 * Immutable pair of a display title and a code, both set in the constructor; getCodes fills the
 * title with markup and keeps the bare code apart.
 */
package com.server.auditor.ssh.client.yubikey;

/**
 * One code read from a YubiKey: the credential's title and the code it gives.
 */
public class YubiKeyCode {

    private final String title;
    private final String code;

    public YubiKeyCode(String title, String code) {
        this.title = title;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }
}
