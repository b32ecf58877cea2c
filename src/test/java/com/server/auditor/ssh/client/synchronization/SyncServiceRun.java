/*
 * A test helper with one static method. Callers invoke drain after any app action that may start
 * SyncIntentService, and call it again when a run's delivered results may start more.
 */
package com.server.auditor.ssh.client.synchronization;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the platform does with the SyncIntentService starts that Robolectric only records: runs
 * each started intent through the service, then lets the main thread deliver the results.
 */
public final class SyncServiceRun {

    private SyncServiceRun() {
    }

    /** Runs every SyncIntentService intent started so far; returns how many ran. */
    public static int drain() {
        int ran = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Starts of other services are taken off the queue and dropped.
            if (!SyncIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // Each intent gets a new service instance built and created through Robolectric, so
            // onCreate has run before onHandleIntent.
            SyncIntentService service = Robolectric.buildService(SyncIntentService.class, intent).create().get();
            service.onHandleIntent(intent);
            ran++;
            // Idling after each intent delivers its main-thread results before the next intent is
            // read, and catches any start those results trigger.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final idle also runs when no intents were queued.
        shadowOf(Looper.getMainLooper()).idle();
        return ran;
    }
}
