package com.server.auditor.ssh.client.app.changepassword;

import kotlinx.coroutines.F;
import kotlinx.coroutines.Ha;
import kotlinx.coroutines.U;
import kotlinx.coroutines.la;

public final class ChangePasswordWorker {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {}

        public final void startWorker() {
            // A fresh parent job is combined with a background dispatcher for the launched
            // coroutine.
            final la parentJob = Ha.a(null, 1, null);
            kotlinx.coroutines.d_2.a(F.a(U.b().plus(parentJob)), null, null, new FirebaseInstanceCleanupCoroutine(null), 3, null);
        }

        /**
         * Synthetic constructor overload; the marker argument is ignored.
         */
        public Companion(f.e.b.g_2 marker) {
            this();
        }
    }
}
