/*
 * Receives fingerprint gestures for the accessibility service and republishes them on the shared
 * event bus as GestureEvent objects. A gesture is forwarded only when two settings checks pass, so
 * subscribers never see gestures while either is off.
 */
package com.server.auditor.ssh.client.utils;

import android.accessibilityservice.FingerprintGestureController;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

class FingerprintGestureListener extends FingerprintGestureController.FingerprintGestureCallback
{
    final FingerprintGesturesService service;

    FingerprintGestureListener(FingerprintGesturesService fingerprintGesturesService)
    {
        service = fingerprintGesturesService;
    }

    @Override
    public void onGestureDetected(int i) {
        super.onGestureDetected(i);

        // The fingerprint setting defaults to false, so a missing preference blocks forwarding.
        if (!AppSettings.getInstance().getPreferences().getBoolean(service.getString(R.string.settings_key_fingerprint_enable), false))
            return;

        if (!AppSettings.getInstance().isGestureHandlingAllowed())
            return;

        // The raw gesture code is passed through unchanged, leaving its interpretation to bus
        // subscribers.
        EventBusProvider.getBus().post(new GestureEvent(i));
    }

    @Override
    public void onGestureDetectionAvailabilityChanged(boolean available) {
        super.onGestureDetectionAvailabilityChanged(available);
    }
}
