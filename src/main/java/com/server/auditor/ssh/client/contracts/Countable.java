/*
 * Contract for anything that can report an integer count.
 */
package com.server.auditor.ssh.client.contracts;

public interface Countable {
    int getCount();
}
