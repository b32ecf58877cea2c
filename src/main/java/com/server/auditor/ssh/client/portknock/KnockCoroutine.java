/*
 * Adapts a knock run to the function type that Kotlin coroutine builders accept as a suspending
 * block. PortKnocker creates it with the ports to knock, a shared AtomicInteger counter and the
 * total, and invoke forwards all of them, together with the continuation it receives, to
 * KnockSequenceCoroutine. The counter is shared by reference, so progress made inside the sequence
 * is visible to whoever holds the same AtomicInteger.
 */
package com.server.auditor.ssh.client.portknock;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The block PortKnocker launches for one knock run: it runs the knock sequence of
 * KnockSequenceCoroutine.kt with the run's counter and total.
 */
final class KnockCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final PortKnocker knocker;
    private final KnockType[] ports;
    /**
     * Shared with the creator, so increments made during the sequence can be read outside it.
     */
    private final AtomicInteger counter;
    private final int total;

    KnockCoroutine(PortKnocker knocker, KnockType[] ports, AtomicInteger counter, int total,
                   Continuation<? super Unit> completion) {
        this.knocker = knocker;
        this.ports = ports;
        this.counter = counter;
        this.total = total;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return KnockSequenceCoroutineKt.KnockSequenceCoroutine(knocker, ports, counter, total, continuation);
    }
}
