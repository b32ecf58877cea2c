/*
 * Adds a visibility flag that starts true, on top of the inherited flags, id and row views.
 */
package com.server.auditor.ssh.client.models.b;

public class ItemWithSelection extends ItemWithFlags {

    public boolean isVisible = true;

}
