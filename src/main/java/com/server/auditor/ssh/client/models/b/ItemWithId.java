/*
 * Adds a numeric id that stays -1 until a caller assigns one, alongside the inherited row views.
 */
package com.server.auditor.ssh.client.models.b;

public class ItemWithId extends ItemViews {

    public long id = -1;

}
