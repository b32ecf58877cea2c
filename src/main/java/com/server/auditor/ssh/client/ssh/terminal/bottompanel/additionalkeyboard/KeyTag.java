/*
 * Set by KeyStyler.setKey; AdditionalKeyboard.onTouch reads id as the name of the key to send.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

/**
 * What a key view of the extra keys carries as its tag: its place in its row or grid and the
 * key's name.
 */
public class KeyTag {
    public final int position;
    public final String id;

    public KeyTag(int position, String id) {
        this.position = position;
        this.id = id;
    }
}
