/*
 * Marker interface with no methods, held by AbstractFileManager as a listener.
 */
package com.server.auditor.ssh.client.sftpbrowser;

public interface SessionActionListener {

}
