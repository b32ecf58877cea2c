/*
 * Contract that ReorderGroupUtil reads to put parents before their children.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

/**
 * A group in a sync list: its own id and its parent group's id, null at the top.
 */
public interface IParentGroup {
    Long currentId();

    Long parentGroupId();
}
