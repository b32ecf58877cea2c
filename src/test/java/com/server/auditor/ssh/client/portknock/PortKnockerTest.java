package com.server.auditor.ssh.client.portknock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Knock sequences sent to loopback ports, reported on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PortKnockerTest {

    /**
     * Keeps each callback as a plain field for the assertions. A knock is recorded as its
     * protocol, its 1-based step and the sequence length, so the second of three steps reads
     * "Pause 2/3".
     */
    private static class Recorder extends PortKnocker.KnockListener {
        final List<String> knocks = new ArrayList<>();
        boolean completed;
        Throwable error;
        boolean errorOnMainThread;

        @Override
        public void onKnocked(KnockProtocol knockType, int counter, int total) {
            knocks.add(knockType + " " + counter + "/" + total);
        }

        @Override
        public void onKnockingCompleted() {
            completed = true;
        }

        @Override
        public void onError(Throwable e) {
            // Taken at call time, so a callback delivered on another thread would still set error
            // but leave this false.
            errorOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            error = e;
        }
    }

    /**
     * Polls for up to 10 seconds of wall time and idles the main looper on each pass. It returns
     * on completion, on error or on timeout and asserts nothing, so callers check the Recorder
     * afterwards.
     */
    private static void awaitCompletion(Recorder recorder) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.completed && recorder.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void tcpSequenceWithPauseKnocksInOrderAndCompletes() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            AtomicInteger accepted = new AtomicInteger();
            // Accepts exactly two connections, one for each TcpKnock, because the pause opens
            // none. If accept throws, for example once the socket has closed, the loop ends
            // quietly.
            Thread acceptor = new Thread(() -> {
                try {
                    for (int i = 0; i < 2; i++) {
                        try (Socket ignored = server.accept()) {
                            accepted.incrementAndGet();
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            acceptor.start();

            Recorder recorder = new Recorder();
            new PortKnocker("127.0.0.1").knock(1000, recorder,
                    new TcpKnock(server.getLocalPort()), new PauseKnock(20), new TcpKnock(server.getLocalPort()));
            awaitCompletion(recorder);
            // Joined before the counter is read, so both accepts are counted even if the listener
            // heard of completion first.
            acceptor.join(5000);

            assertNull(recorder.error);
            assertTrue(recorder.completed);
            assertEquals(3, recorder.knocks.size());
            assertEquals("TCP 1/3", recorder.knocks.get(0));
            assertEquals("Pause 2/3", recorder.knocks.get(1));
            assertEquals("TCP 3/3", recorder.knocks.get(2));
            assertEquals(2, accepted.get());
        }
    }

    @Test
    public void udpKnockSendsThreeBytePacket() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // Without a timeout, receive would block forever if no datagram arrived. With it, a
            // missing knock fails the test after 5 seconds.
            receiver.setSoTimeout(5000);
            Recorder recorder = new Recorder();
            new PortKnocker("127.0.0.1").knock(recorder, new UdpKnock(receiver.getLocalPort()));

            // The buffer is larger than the expected payload, so getLength gives the real datagram
            // size and a packet of the wrong length fails the array comparison.
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            receiver.receive(packet);
            awaitCompletion(recorder);

            byte[] payload = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), 0, payload, 0, packet.getLength());
            assertArrayEquals(new byte[]{(byte) 255, (byte) 255, (byte) 255}, payload);
            assertTrue(recorder.completed);
        }
    }

    @Test
    public void refusedTcpPortStillCountsAsAKnock() throws Exception {
        int closedPort;
        // Binding to port 0 and closing at once gives a port that was free a moment ago, so the
        // knock meets a refused connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = server.getLocalPort();
        }
        Recorder recorder = new Recorder();
        new PortKnocker("127.0.0.1").knock(1000, recorder, new TcpKnock(closedPort));
        awaitCompletion(recorder);

        assertNull(recorder.error);
        assertTrue(recorder.completed);
        assertEquals("TCP 1/1", recorder.knocks.get(0));
    }

    @Test
    public void unknownHostReportsItsErrorOnTheMainThread() throws Exception {
        Recorder recorder = new Recorder();
        // The .invalid top-level domain is reserved and never resolves, so the lookup fails and no
        // completion follows.
        new PortKnocker("unknown.invalid").knock(1000, recorder, new TcpKnock(22));
        awaitCompletion(recorder);

        assertFalse(recorder.completed);
        assertNotNull(recorder.error);
        assertTrue(recorder.errorOnMainThread);
    }
}
