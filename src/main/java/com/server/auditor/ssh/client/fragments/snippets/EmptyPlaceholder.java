/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.server.auditor.ssh.client.fragments.snippets;

class EmptyPlaceholder {}
