/*
 * Adds checked, enabled and hidden flags, all false by default, to the inherited id and view
 * fields.
 */
package com.server.auditor.ssh.client.models.b;

public class ItemWithFlags extends ItemWithId {

    public boolean isChecked = false;
    public boolean isEnabled = false;
    public boolean isHidden = false;

}
