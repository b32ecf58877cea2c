/*
 * Starts a coroutine on the main dispatcher that runs CheckConnectionCoroutine with the given
 * context and callback.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ConnectionCheckKt {
    public static final void checkConnection(Context context, kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> callback) {
        // Each call creates a fresh scope that is not kept anywhere, so the launched job cannot be
        // cancelled through this class. The trailing null is the coroutine's continuation
        // argument.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new CheckConnectionCoroutine(context, callback, null));
    }
}
