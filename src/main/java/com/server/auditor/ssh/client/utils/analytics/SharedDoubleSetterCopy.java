/*
 * Writes the sample rate passed to this callback into the static EventSender.sampleRate field,
 * replacing any earlier value.
 */
package com.server.auditor.ssh.client.utils.analytics;

final class SharedDoubleSetterCopy implements EventTracker.EventSender.ResponseCallback {
    @Override
    public void onSampleRateReceived(Double sampleRate) {
        EventTracker.EventSender.sampleRate = sampleRate;
    }
}
