/*
 * Validates an optional port field. Empty or null text passes, and numeric text passes when below
 * 65536. For example, "8080" passes, "65536" fails and "80a" fails.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class PortRangeFilter implements Validator<String> {

        final PortForwardingRuleFragment owner;

        PortRangeFilter(PortForwardingRuleFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean isValid(String text) {
            // Text that is not a valid int is rejected by returning false.
            if (TextUtils.isEmpty(text)) {
                // Empty input is accepted, so the field may be left blank.
                return true;
            }
            try {
                return Integer.valueOf(text) < 65536;
            } catch (NumberFormatException e) {
                return false;
            }
        }

    }
