/*
 * Takes the keys, order and local id out of one ShortcutsTrainDBModel when built; setOrder and
 * setLocalId change only this object, never the model.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;

/**
 * One stored group of four extra keys, with its sort order and local id.
 */
public class KeyGroup {
    private final String[] keys;
    private double order;
    private long localId;

    public KeyGroup(ShortcutsTrainDBModel model) {
        this.keys = model.getShortcuts();
        this.order = model.getOrder();
        this.localId = model.getLocalId();
    }

    /**
     * Returns the same array reference the model gave, so changes made through it reach every
     * holder of that array.
     */
    public String[] getKeys() {
        return keys;
    }

    public double getOrder() {
        return order;
    }

    public void setOrder(double order) {
        this.order = order;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }
}
