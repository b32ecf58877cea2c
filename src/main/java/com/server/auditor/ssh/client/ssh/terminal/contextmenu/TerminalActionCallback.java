/*
 * Receives the actions chosen from the terminal context menu, along with the selected text and its
 * character count.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

public interface TerminalActionCallback
{
    void copy(int chars, CharSequence text);

    void searchGoogle(int chars, String text);

    void searchServerFault(int chars, String text);

    void paste();
}
