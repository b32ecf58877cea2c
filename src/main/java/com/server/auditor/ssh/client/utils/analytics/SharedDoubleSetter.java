/*
 * Stores each sample rate delivered to this callback into the static sampleRate field of
 * EventSender, where later reads see it.
 */
package com.server.auditor.ssh.client.utils.analytics;

final class SharedDoubleSetter implements EventTracker.EventSender.ResponseCallback {
    @Override
    public void onSampleRateReceived(Double sampleRate) {
        EventTracker.EventSender.sampleRate = sampleRate;
    }
}
