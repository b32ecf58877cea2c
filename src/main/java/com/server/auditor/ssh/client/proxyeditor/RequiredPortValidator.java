/*
 * Passes any non-empty string, and null or "" fails. ProxyEditFragment.validateFormat runs it
 * first in its chain.
 */
package com.server.auditor.ssh.client.proxyeditor;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class RequiredPortValidator implements Validator<String> {
    final ProxyEditFragment fragment;

    RequiredPortValidator(ProxyEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String value) {
        return !TextUtils.isEmpty(value);
    }
}
