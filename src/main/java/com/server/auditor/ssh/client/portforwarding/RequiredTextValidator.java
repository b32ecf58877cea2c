/*
 * Accepts any non-empty text and rejects null or empty text. Whitespace-only text such as a single
 * space passes.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class RequiredTextValidator implements Validator<String> {

        final PortForwardingRuleFragment owner;

        RequiredTextValidator(PortForwardingRuleFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean isValid(String text) {
            return !TextUtils.isEmpty(text);
        }

    }
