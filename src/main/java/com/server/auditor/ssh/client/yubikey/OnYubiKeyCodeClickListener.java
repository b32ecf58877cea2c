/*
 * Callback that receives the YubiKeyCode of the row tapped in YubiKeyCodesAdapter.
 */
package com.server.auditor.ssh.client.yubikey;

public interface OnYubiKeyCodeClickListener {
    public void onItemClick(YubiKeyCode code);
}
