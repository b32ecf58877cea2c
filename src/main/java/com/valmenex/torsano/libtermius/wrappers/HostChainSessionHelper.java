/*
 * Connects a chain of jump hosts one after another, each as a PortForwardingSession. Hop i is
 * reached through the local port forwarded by hop i-1 and opens its own forward, on a free
 * loopback port, to hop i+1, or to the target for the last hop. Every session of a chain is
 * recorded under a chain id in mChains. A failure, a cancel or a closeHostChainSession call tears
 * down all the sessions recorded so far. Answers from the request screen (a passphrase or an
 * identity) replace the hop in the list and retry that same hop. When the last hop connects, the
 * target's info receiver gets the chain id and the final local port.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.os.Bundle;
import android.util.SparseArray;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import session.core.SessionStateListener;

/**
 * Jump-host chains: the first hop is logged into directly, each next one through a local forward
 * of the hop before it on a free loopback port; the last forward leads to the target, whose
 * options are then told the chain's id and that port.
 */
public class HostChainSessionHelper extends SessionHelper<PortForwardingSession> {
    /**
     * Maps a chain id to its sessions in connect order. All access is synchronized on this object,
     * and a missing entry means the chain has been closed.
     */
    private final SparseArray<List<PortForwardingSession>> mChains = new SparseArray<>();
    /**
     * Ids start at 1 and only increase, so a closed chain's id is never given out again.
     */
    private int mNextChainId = 1;

    /**
     * The id is taken and an empty list registered under the lock before any hop starts, so the
     * hops' callbacks can always find the chain. The hosts are copied into a new list, because
     * retries replace entries with set(). viaPort 0 is passed but unused for the first hop.
     */
    public void createHostChainSession(List<Host> hosts, LibTorsanoInfoActivityController.InfoActivityRequest request,
                                       LibTorsanoInfoActivityController controller) {
        int chainId;
        synchronized (mChains) {
            chainId = mNextChainId++;
            mChains.put(chainId, new ArrayList<>());
        }
        connectHop(chainId, new ArrayList<Connection>(hosts), 0, 0, request, controller);
    }

    /** Logs into hops[index], through viaPort unless it is the first, and forwards to what follows it. */
    private void connectHop(int chainId, List<Connection> hops, int index, int viaPort,
                            LibTorsanoInfoActivityController.InfoActivityRequest request,
                            LibTorsanoInfoActivityController controller) {
        // The target's options are the ones the screen waits on; every outcome of the chain is
        // reported to them.
        SshOptions target = request.getOptions();
        Connection hop = hops.get(index);
        boolean last = index == hops.size() - 1;
        Connection next = last ? null : hops.get(index + 1);
        // The port the forward leads to: the target's port for the last hop, otherwise the next
        // hop's SSH port; a null port becomes 22 in the rule below.
        Integer nextPort = last ? Integer.valueOf(target.getPort()) : next.getSafeSshProperties().getPort();
        int listenPort;
        // Binding to port 0 lets the system pick a free loopback port, which is read and released
        // at once when the socket closes, so the forward can then listen on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            listenPort = socket.getLocalPort();
        } catch (IOException e) {
            closeHostChainSession(chainId);
            target.onFailed(e.getMessage());
            return;
        }
        RuleDBModel rule = new RuleDBModel(0, "Local Rule", "127.0.0.1", listenPort,
                last ? target.getHost() : next.getHost(), nextPort == null ? 22 : nextPort, "");
        SshOptions.LibTorsanoResultListener listener = new SshOptions.LibTorsanoResultListener() {
            @Override
            public void onSetPassphrase(String passphrase) {
                // The hop is cloned with the passphrase on its key and the same hop is tried again
                // with the same viaPort; a hop without a key is handled as a cancel.
                ActiveConnection cloned = new ActiveConnection(hop.cloneConnection());
                if (cloned.getSafeSshProperties().getSshKey() == null) {
                    onCancel();
                    return;
                }
                cloned.getSafeSshProperties().getSshKey().setPassphrase(passphrase);
                hops.set(index, cloned);
                connectHop(chainId, hops, index, viaPort, request, controller);
            }

            @Override
            public void onSetIdentity(Identity identity) {
                // As with the passphrase, the hop is replaced by a copy carrying the chosen
                // identity and retried.
                hops.set(index, getClonedConnection(identity, hop));
                connectHop(chainId, hops, index, viaPort, request, controller);
            }

            @Override
            public void onRetry(Integer failedSessionId) {
            }

            @Override
            public void onCancel() {
                // Closes every session of the chain, then tells the target that the dialog was
                // cancelled.
                closeHostChainSession(chainId);
                target.getInfoReceiver().send(SshOptions.RESULT_CODE_CLOSE_CANCELED_DIALOG, null);
            }

            @Override
            public void onConnectionTypeSelected(ConnectionType connectionType, boolean useMosh) {
            }

            @Override
            public void onChainConnected(Integer chainLastSessionId, int lastPort) {
            }
        };
        SshOptions options = new SshOptions(hop, listener, controller, chainId, request.isTerminalSession(), request.isShowLogs());
        if (index > 0) {
            Integer hopPort = hop.getSafeSshProperties().getPort();
            options.setHostChainKnownHost(String.format("[%s]:%s", hop.getHost(), hopPort == null ? 22 : hopPort));
            options.setHostAddress("127.0.0.1");
            options.setPort(viaPort);
        }
        // When validateLibTorsanoConnection returns false, this hop is neither recorded nor
        // connected.
        if (!validateLibTorsanoConnection(hop, options)) {
            return;
        }
        PortForwardingSession session = new PortForwardingSession(chainId, rule, options);
        session.setOnSessionStateChangedListener(new SessionStateListener() {
            @Override
            public void onConnect() {
                // A hop that is not the last starts the next one through its own listenPort, so
                // hops connect strictly one after another.
                if (!last) {
                    connectHop(chainId, hops, index + 1, listenPort, request, controller);
                    return;
                }
                // For the last hop, listenPort is the local port that leads to the target; it is
                // sent with the chain id so the target can connect through it.
                Bundle bundle = new Bundle();
                bundle.putInt(SshOptions.EXTRA_HOST_CHAIN_SESSION_ID, chainId);
                bundle.putInt(SshOptions.EXTRA_HOST_CHAIN_LAST_PORT, listenPort);
                target.getInfoReceiver().send(SshOptions.RESULT_CODE_HOST_CHAIN_CONNECTED, bundle);
            }

            @Override
            public void onDisconnect() {
            }

            @Override
            public void onFailed(Exception e) {
                // Any hop's failure closes the whole chain and reports this session's log text to
                // the target.
                closeHostChainSession(chainId);
                target.onFailed(session.getSessionLogger().getText());
            }

            @Override
            public void onMetadataUpdate() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }
        });
        // If the chain was closed in the meantime, for example by a cancel, the session is neither
        // recorded nor connected.
        synchronized (mChains) {
            List<PortForwardingSession> chain = mChains.get(chainId);
            if (chain == null) {
                return;
            }
            chain.add(session);
        }
        session.connect();
    }

    /**
     * Removes the chain under the lock but disconnects outside it; an unknown id does nothing. A
     * disconnect that throws is logged, and the remaining sessions are still disconnected.
     */
    public void closeHostChainSession(int sessionId) {
        List<PortForwardingSession> chain;
        synchronized (mChains) {
            chain = mChains.get(sessionId);
            mChains.remove(sessionId);
        }
        for (PortForwardingSession session : chain == null ? new ArrayList<PortForwardingSession>() : chain) {
            try {
                session.disconnect();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
