/*
 * Holds only the reasons a purchase can be dismissed, which ActiveSessions.trackPurchaseDismissed
 * reports by their enum names.
 */
package com.server.auditor.ssh.client.utils.analytics;

/**
 * Values of analytics events that are not part of EventTracker's own set.
 */
public final class AnalyticsEvents {

    public enum PurchaseDismissReason {BILLING_ISSUE, CONNECTION_ISSUE, ERROR, ITEM_ISSUE, USER_CANCELED}

    private AnalyticsEvents() {
    }
}
