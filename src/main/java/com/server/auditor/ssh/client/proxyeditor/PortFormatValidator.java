package com.server.auditor.ssh.client.proxyeditor;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * Same rule as PortRangeValidator: an empty port passes, anything 65536 or above fails, and
 * text that is not a valid int fails.
 */
class PortFormatValidator implements Validator<String> {
    final ProxyEditFragment fragment;

    PortFormatValidator(ProxyEditFragment fragment) {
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
