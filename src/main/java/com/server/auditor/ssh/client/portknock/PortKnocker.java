/*
 * Runs a sequence of knock steps on a single-thread coroutine dispatcher. knock optionally
 * replaces the instance's timeout and listener, launches a KnockCoroutine under a fresh Job on
 * that dispatcher and hands the Job to the listener's onJobStarted. The static knockUdp and
 * knockTcp methods give other classes access to the private socket helpers. Those helpers read the
 * timeout field at each call, so a later knock with a new timeout affects steps not yet sent.
 */
package com.server.auditor.ssh.client.portknock;

import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import timber.log.Timber;

public final class PortKnocker {

    public static final Companion COMPANION = new Companion();

    private KnockListener listener;
    private final ExecutorCoroutineDispatcher scope;
    private String host;
    private int timeout;
    private final int delay;
    private static final String TAG = "PortKnockerLC";
    /**
     * Default connect and UDP socket timeout in milliseconds, replaced whenever knock gets a
     * non-negative timeout.
     */
    private static int DEFAULT_TIMEOUT = 100;
    private static int DEFAULT_DELAY = 1000;

    public PortKnocker(String hostAddress) {
        this.host = hostAddress;
        this.timeout = DEFAULT_TIMEOUT;
        this.delay = DEFAULT_DELAY;
        this.listener = new KnockListener();
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        this.scope = ExecutorsKt.from(executorService);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final KnockListener getListener(PortKnocker knocker) {
        return knocker.listener;
    }

    /**
     * Any IOException from the UDP helper is rethrown unchanged through sneakyThrow, so callers
     * need no throws clause.
     */
    public static final void knockUdp(PortKnocker knocker, String host, int port) {
        try {
            knocker.sendUdpPacket(host, port);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void knockTcp(PortKnocker knocker, String host, int port) {
        try {
            knocker.connectTcp(host, port);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String getHost() {
        return this.host;
    }

    /**
     * Default listener: knock events, completion and errors are only logged through Timber, and
     * onJobStarted does nothing; subclasses override what they need.
     */
    public static class KnockListener {

        public void onKnocked(
                KnockProtocol knockType,
                int counter,
                int total
        ) {
            Timber.d(
                "Knocked on %s, count=%d, total %d", knockType.name(), counter, total
            );
        }

        public void onKnockingCompleted() {
            Timber.d("Knocking completed", new Object[0]);
        }

        public void onJobStarted(Job job) {
        }

        public void onError(Throwable e) {
            Timber.d(e);
        }
    }

    public final void knock(KnockListener listener, KnockType... ports) {
        // Timeout -1 keeps the current timeout; the varargs array is copied before being passed
        // on.
        knock(-1, listener, Arrays.copyOf(ports, ports.length));
    }

    public final void knock(int timeout, KnockListener listener, KnockType... ports) {
        // A negative value keeps the previous timeout, while 0 is stored and means no time limit
        // for Socket.connect.
        if (timeout >= 0) {
            this.timeout = timeout;
        }
        if (listener != null) {
            this.listener = listener;
        }
        final int total = ports.length;
        final AtomicInteger counter = new AtomicInteger();
        // A new parentless Job gives each run its own cancellable handle.
        final Job job = JobKt.Job(null);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(this.scope.plus(job)), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new KnockCoroutine(this, ports, counter, total, null));
        this.listener.onJobStarted(job);
    }

    private final void sendUdpPacket(String host, int port) throws IOException {
        byte[] payload = new byte[3];
        payload[0] = (byte) 255;
        payload[1] = (byte) 255;
        payload[2] = (byte) 255;
        try {
            DatagramSocket socket = new DatagramSocket();
            socket.setSoTimeout(this.timeout);
            // An out-of-range port such as 70000 makes this throw IllegalArgumentException, which
            // is caught below, so that step sends nothing.
            InetSocketAddress address = new InetSocketAddress(host, port);
            socket.send(new DatagramPacket(payload, 0, payload.length, address));
        } catch (IllegalArgumentException e) {
        }
    }

    private final void connectTcp(String host, int port) throws IOException {
        try {
            Socket socket = new Socket();
            InetSocketAddress address = new InetSocketAddress(host, port);
            // Waits up to timeout ms; refusal and timeout are swallowed below, so only other
            // IOExceptions, such as an unresolved host, reach the caller.
            socket.connect(address, this.timeout);
            if (socket.isConnected()) {
                socket.close();
            }
        } catch (ConnectException e) {
        } catch (SocketTimeoutException e) {
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the RuntimeException return type exists so callers can write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }
}
