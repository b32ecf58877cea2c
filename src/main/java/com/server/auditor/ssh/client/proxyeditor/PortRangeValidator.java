package com.server.auditor.ssh.client.proxyeditor;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * An empty port passes, since buildProxy then uses 80. Text that is not a valid int is
 * invalid.
 */
class PortRangeValidator implements Validator<String> {
    final ProxyEditFragment fragment;

    PortRangeValidator(ProxyEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String value) {
        try {
            return TextUtils.isEmpty(value) || Integer.valueOf(value) < 65536;
        } catch (NumberFormatException e) {
            return false;
        }

    }
}
