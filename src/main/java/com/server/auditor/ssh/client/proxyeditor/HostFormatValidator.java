/*
 * Accepts exactly the hosts that ConnectionUriUtils.isValidSshHost accepts.
 * ProxyEditFragment.validateRequiredFields uses it after the required-host check.
 */
package com.server.auditor.ssh.client.proxyeditor;

import com.server.auditor.ssh.client.utils.ConnectionUriUtils;
import com.server.auditor.ssh.client.widget.validation.Validator;

class HostFormatValidator implements Validator<String> {
    final ProxyEditFragment fragment;

    HostFormatValidator(ProxyEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String value) {
        return ConnectionUriUtils.isValidSshHost(value);
    }
}
