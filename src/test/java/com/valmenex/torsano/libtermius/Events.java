/*
 * Collects callback events from other threads in a blocking queue and lets the test thread wait
 * for the next event with one of the chosen names. Each event is an array with the name first and
 * the callback's arguments after it.
 */
package com.valmenex.torsano.libtermius;

import static org.junit.Assert.assertNotNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The callbacks a test's options received, in order, each as its name and arguments. */
class Events {
    private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

    void add(String name, Object... args) {
        Object[] event = new Object[args.length + 1];
        event[0] = name;
        System.arraycopy(args, 0, event, 1, args.length);
        queue.add(event);
    }

    /** The next event of one of these names (others are skipped), waiting up to 20 s. */
    Object[] next(String... names) throws InterruptedException {
        // There is one deadline for the whole call, so skipped events do not extend the 20 s wait;
        // skipped events are discarded and a later next cannot see them.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // The timeout is clamped to at least 1 ms. Once the deadline has passed, an empty poll
            // returns null and the assertion fails, naming the awaited events.
            Object[] event = queue.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull("no " + String.join("/", names), event);
            for (String name : names) {
                if (name.equals(event[0])) {
                    return event;
                }
            }
        }
    }
}
