package com.server.auditor.ssh.client.utils;

import android.content.Context;

import kotlinx.coroutines.U;

public final class ConnectionCheckKt {
    /**
     * Launches CheckConnectionCoroutine and passes the result to callback.
     */
    public static final void checkConnection(Context context, f.e.a.b_2<? super Boolean, f.l_2> callback) {
        kotlinx.coroutines.d_2.a(kotlinx.coroutines.F.a(U.b()), null, null,
                new CheckConnectionCoroutine(context, callback, null), 3, null);
    }
}
