/*
 * Launches one fire-and-forget coroutine on the IO dispatcher. startWorker creates a new parent
 * Job, builds a scope from it and starts the coroutine body returned by the getter, using default
 * start. The public Companion constructor only delegates to the private one, so that the static
 * Companion field can be created.
 */
package com.server.auditor.ssh.client.app.changepassword;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class ChangePasswordWorker {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {}

        public final void startWorker() {
            final Job parentJob = JobKt.Job(null);
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(parentJob)), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, FirebaseInstanceCleanupCoroutineKt.getFirebaseInstanceCleanupCoroutine());
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
