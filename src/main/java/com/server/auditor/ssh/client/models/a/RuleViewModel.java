/*
 * ViewModel that holds the fields of a port-forwarding rule, each in its own MutableLiveData so
 * the UI can observe changes. setRule copies a RuleDBModel into these holders, and toRuleDBModel
 * builds a new model from the current values. The type starts as "Local Rule"; every other field
 * starts null until set. The port text getters give the UI empty strings in place of null.
 */
package com.server.auditor.ssh.client.models.a;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class RuleViewModel extends ViewModel {
    private MutableLiveData<String> type;
    private MutableLiveData<Integer> localPort;
    private MutableLiveData<Integer> remotePort;
    private MutableLiveData<Long> hostId;
    private MutableLiveData<String> host;
    private MutableLiveData<String> boundAddress;
    private MutableLiveData<String> label;

    public RuleViewModel() {
        type = new MutableLiveData<>();
        localPort = new MutableLiveData<>();
        remotePort = new MutableLiveData<>();
        hostId = new MutableLiveData<>();
        host = new MutableLiveData<>();
        boundAddress = new MutableLiveData<>();
        label = new MutableLiveData<>();
        // A new rule defaults to the local type until setRule or setType replaces it.
        setType("Local Rule");
    }

    public void setRule(RuleDBModel ruleDBModel) {
        // A null model leaves every current value unchanged.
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
        // Every setter uses LiveData.setValue, which must run on the main thread and notifies
        // active observers right away.
        this.host.setValue(host);
    }

    public void setHostId(Long hostId) {
        this.hostId.setValue(hostId);
    }

    public void setLabel(String label) {
        this.label.setValue(label);
    }

    public void setLocalPort(Integer localPort) {
        this.localPort.setValue(localPort);
    }

    public void setRemotePort(Integer remotePort) {
        this.remotePort.setValue(remotePort);
    }

    public void setType(String type) {
        this.type.setValue(type);
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress.setValue(boundAddress);
    }

    public String getHost() {
        return host.getValue();
    }

    public String getType() {
        return type.getValue();
    }

    public String getBoundAddress() {
        return boundAddress.getValue();
    }

    public Long getHostId() {
        return hostId.getValue();
    }

    public Integer getLocalPort() {
        return localPort.getValue();
    }

    public Integer getRemotePort() {
        return remotePort.getValue();
    }

    public String getLocalPortText() {
        // An unset port renders as an empty string, not "null".
        if (localPort.getValue() == null) {
            return "";
        } else {
            return localPort.getValue().toString();
        }
    }

    public String getRemotePortText() {
        if (remotePort.getValue() == null) {
            return "";
        } else {
            return remotePort.getValue().toString();
        }
    }

    public String getLabel() {
        return label.getValue();
    }

    public RuleDBModel toRuleDBModel() {
        // A host id must have been set first, because its value is unboxed. An unset local or
        // remote port is stored as 0; for example, local 8080 with no remote port gives ports 8080
        // and 0.
        return new RuleDBModel(hostId.getValue().longValue(), type.getValue(), boundAddress.getValue(),
                localPort.getValue() != null ? localPort.getValue() : 0,
                host.getValue(),
                remotePort.getValue() != null ? remotePort.getValue() : 0,
                label.getValue());
    }

    /**
     * Returns the live data that holds the rule type.
     */
    public MutableLiveData<String> typeLiveData() {
        // Exposed so callers can observe type changes, not just read the current value.
        return type;
    }
}
