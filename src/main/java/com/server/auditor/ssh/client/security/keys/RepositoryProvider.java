package com.server.auditor.ssh.client.security.keys;

/**
 * Creates the preferences repository a component should use.
 */
public interface RepositoryProvider {

}
