/*
 * Accepts a host string only when ConnectionUriUtils.isValidSshHost accepts it.
 * ProxyEditFragment.validateFormat uses it on the host field.
 */
package com.server.auditor.ssh.client.proxyeditor;

import com.server.auditor.ssh.client.utils.ConnectionUriUtils;
import com.server.auditor.ssh.client.widget.validation.Validator;

class HostFormatStrictValidator implements Validator<String> {
    final ProxyEditFragment fragment;

    HostFormatStrictValidator(ProxyEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String value) {
        if (!ConnectionUriUtils.isValidSshHost(value)) {
            return false;
        }

        return true;
    }
}
