/*
 * Validates an optional port field in one expression: blank text or a number below 65536 passes,
 * and anything Integer.valueOf cannot parse fails.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class PortRangeValidator implements Validator<String> {

        final PortForwardingRuleFragment owner;

        PortRangeValidator(PortForwardingRuleFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean isValid(String text) {
            // Empty passes, so any required check must happen elsewhere; non-numeric text is invalid.
            try {
                // The || short-circuits, so the parse is never reached for null or empty text.
                return TextUtils.isEmpty(text) || Integer.valueOf(text) < 65536;
            } catch (NumberFormatException e) {
                return false;
            }
        }

    }
