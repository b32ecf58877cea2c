/*
 * Event type that BillingHelper.onAmazonTokenUpdate receives from the event bus and reads through
 * getToken.
 */
package com.server.auditor.ssh.client.billing;

public class AmazonToken {
    public String getToken() {
        throw null;
    }
}
