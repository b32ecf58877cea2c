/*
 * Gives a login a way to hand over its SSH key, which may be absent.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * What a login uses beyond the user name: the SSH key, if any.
 */
public interface Authentication {
    SshKeyDBModel getSshKey();
}
