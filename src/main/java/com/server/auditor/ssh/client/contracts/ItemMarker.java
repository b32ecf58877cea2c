/*
 * Empty marker interface with no methods; SshKeyChooserActivity implements it.
 */
package com.server.auditor.ssh.client.contracts;

public interface ItemMarker {
}
