/*
 * Must run before the activity is built. It creates the provider and registers the service binding
 * in Robolectric's shadow application, so later bindService calls for that intent receive this
 * service's binder.
 */
package com.server.auditor.ssh.client;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.provider.FirebaseInitProvider;
import com.valmenex.torsano.libtermius.wrappers.SessionStorageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * What the platform does for the app before its first screen and Robolectric leaves to the test:
 * creates the manifest's content providers and runs the services that the screens bind to.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void prepare() {
        // Creates the provider under its manifest authority, which calls its onCreate.
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.server.auditor.ssh.client.firebaseinitprovider");
        Application app = RuntimeEnvironment.getApplication();
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        Intent intent = new Intent(app, SessionStorageService.class);
        // Any bindService for this intent then connects straight to the binder of the service
        // already created above.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SessionStorageService.class), service.onBind(intent));
    }
}
