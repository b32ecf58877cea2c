package com.server.auditor.ssh.client.models.a;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * Holds the editable fields of a port-forwarding rule as observable values for the rule editor.
 */
public class RuleViewModel extends ViewModel {
    private s<String> type;
    private s<Integer> localPort;
    private s<Integer> remotePort;
    private s<Long> hostId;
    private s<String> host;
    private s<String> boundAddress;
    private s<String> label;

    public RuleViewModel() {
        type = new s<>();
        localPort = new s<>();
        remotePort = new s<>();
        hostId = new s<>();
        host = new s<>();
        boundAddress = new s<>();
        label = new s<>();
        // A new rule starts as a local rule until setRule or setType changes it.
        setType("Local Rule");
    }

    public void setRule(RuleDBModel ruleDBModel) {
        // A null rule keeps the current values, including the default type.
        if (ruleDBModel == null)
            return;

        setType(ruleDBModel.getType());
        setHostId(ruleDBModel.getHostId());
        setLocalPort(ruleDBModel.getLocalPort());
        setRemotePort(ruleDBModel.getRemotePort());
        setHost(ruleDBModel.getHost());
        setBoundAddress(ruleDBModel.getBoundAddress());
        setLabel(ruleDBModel.getLabel());
    }

    public void setHost(String host) {
        this.host.b(host);
    }

    public void setHostId(Long hostId) {
        this.hostId.b(hostId);
    }

    public void setLabel(String label) {
        this.label.b(label);
    }

    public void setLocalPort(Integer localPort) {
        this.localPort.b(localPort);
    }

    public void setRemotePort(Integer remotePort) {
        this.remotePort.b(remotePort);
    }

    public void setType(String type) {
        this.type.b(type);
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress.b(boundAddress);
    }

    public String getHost() {
        return host.a();
    }

    public String getType() {
        return type.a();
    }

    public String getBoundAddress() {
        return boundAddress.a();
    }

    public Long getHostId() {
        return hostId.a();
    }

    public Integer getLocalPort() {
        return localPort.a();
    }

    public Integer getRemotePort() {
        return remotePort.a();
    }

    /**
     * A missing port shows as empty text rather than "null".
     */
    public String getLocalPortText() {
        if (localPort.a() == null) {
            return "";
        } else {
            return localPort.a().toString();
        }
    }

    public String getRemotePortText() {
        if (remotePort.a() == null) {
            return "";
        } else {
            return remotePort.a().toString();
        }
    }

    public String getLabel() {
        return label.a();
    }

    /**
     * Unset ports are written as 0. hostId must be set first, since unboxing a null hostId throws.
     */
    public RuleDBModel toRuleDBModel() {
        return new RuleDBModel(hostId.a().longValue(), type.a(), boundAddress.a(),
                localPort.a() != null ? localPort.a() : 0,
                host.a(),
                remotePort.a() != null ? remotePort.a() : 0,
                label.a());
    }

    /**
     * Returns the live data that holds the rule type.
     */
    public s<String> typeLiveData() {
        return type;
    }
}
