package com.server.auditor.ssh.client.proxyeditor;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * An empty port passes, since buildProxy then uses 80. Non-numeric text makes Integer.valueOf
 * throw instead of returning false.
 */
class PortRangeValidator implements Validator<String> {
    final ProxyEditFragment fragment;

    PortRangeValidator(ProxyEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String value) {
        return TextUtils.isEmpty(value) || Integer.valueOf(value) < 65536;

    }
}
