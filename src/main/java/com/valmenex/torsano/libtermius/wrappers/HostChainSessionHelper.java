package com.valmenex.torsano.libtermius.wrappers;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

/**
 * Jump-host chains. Connecting through a chain is not available in this build: the request is
 * answered with a failure, so the connection reports it instead of waiting.
 */
public class HostChainSessionHelper extends SessionHelper<PortForwardingSession> {

    public void createHostChainSession(List<Host> hosts, LibTorsanoInfoActivityController.InfoActivityRequest request) {
        if (request != null && request.getOptions() != null) {
            request.getOptions().onFailed(TorsanoApplication.getAppContext().getString(R.string.host_chain_unavailable));
        }
    }

    public void closeHostChainSession(int sessionId) {
    }
}
