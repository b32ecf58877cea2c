/*
 * Holds the annual subscription product id as a shared static value.
 */
package com.server.auditor.ssh.client.billing;

public class SubscriptionConstants {

    public static String annualSku = "annual_v5_99.00";
}
