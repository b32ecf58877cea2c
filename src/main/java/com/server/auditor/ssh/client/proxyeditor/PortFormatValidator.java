package com.server.auditor.ssh.client.proxyeditor;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

/**
 * Same rule as PortRangeValidator: an empty port passes, anything 65536 or above fails, and
 * non-numeric text throws.
 */
class PortFormatValidator implements Validator<String> {
    final ProxyEditFragment fragment;

    PortFormatValidator(ProxyEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String value) {
        return TextUtils.isEmpty(value) || Integer.valueOf(value) < 65536;
    }
}
