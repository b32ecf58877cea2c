/*
 * A package-private class with no members or behavior.
 */
package com.server.auditor.ssh.client.widget.editors;

class PlaceholderEditor {
}
