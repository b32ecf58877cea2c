/*
 * Immutable carrier for a fingerprint gesture code posted on the shared event bus.
 */
package com.server.auditor.ssh.client.utils;

public class GestureEvent {
    private int gesture;

    public GestureEvent(int gesture){
        this.gesture = gesture;
    }

    public int getGesture() {
        return gesture;
    }
}
