/*
 * Callback that reports a single adapter position; FragmentPositionListener uses it to delete that
 * group.
 */
package com.server.auditor.ssh.client.shortcuts;

interface PositionCallback {
    void onPositionChanged(int position);
}
