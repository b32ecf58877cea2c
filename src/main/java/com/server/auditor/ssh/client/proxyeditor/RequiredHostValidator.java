/*
 * Passes any non-empty host. TextUtils.isEmpty treats both null and "" as empty, so either one
 * fails.
 */
package com.server.auditor.ssh.client.proxyeditor;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class RequiredHostValidator implements Validator<String> {
    final ProxyEditFragment fragment;

    RequiredHostValidator(ProxyEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String value) {
        return !TextUtils.isEmpty(value);
    }
}
