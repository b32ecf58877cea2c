/*
 * invoke runs the whole check synchronously: it asks AppUtils.isNetworkConnected with the stored
 * context, passes the result to the callback on whatever thread runs the coroutine, and returns
 * Unit.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The body ConnectionCheckKt launches: whether the device has a network connection, handed to
 * the callback.
 */
final class CheckConnectionCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final Context context;
    private final Function1<? super Boolean, Unit> callback;

    /**
     * The completion argument is accepted to match the coroutine signature but is not stored or
     * used.
     */
    CheckConnectionCoroutine(Context context, Function1<? super Boolean, Unit> callback, Continuation<? super Unit> completion) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        callback.invoke(AppUtils.isNetworkConnected(context));
        return Unit.INSTANCE;
    }
}
