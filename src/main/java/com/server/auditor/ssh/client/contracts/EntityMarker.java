/*
 * Empty marker interface that declares no methods, serving only as a type.
 */
package com.server.auditor.ssh.client.contracts;

public interface EntityMarker {
}
