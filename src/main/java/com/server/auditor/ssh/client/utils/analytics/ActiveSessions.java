/*
 * Keeps one process-wide instance holding this install's analytics id and the current session id,
 * both read and written under the instance lock. initialize must run before getDeviceId returns
 * anything but null. onAppOpened starts a session stamped with the current time, and flush clears
 * it. Every report method packs its values into a Bundle of strings and hands the event name to
 * EventTracker.track, which drops events until EventTracker.initialize has run.
 */
package com.server.auditor.ssh.client.utils.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.UUID;

/**
 * The app's analytics front: one analytics session per return to the foreground, an id for this
 * install, and the events the screens report, handed to EventTracker.
 */
public final class ActiveSessions {

    /**
     * Key in the default shared preferences under which the generated id is kept across restarts.
     */
    private static final String KEY_DEVICE_ID = "analytics_device_id";

    private static ActiveSessions instance;

    /**
     * Null until initialize runs.
     */
    private String deviceId;
    /**
     * Wall-clock milliseconds at the last onAppOpened; null before the first call and after flush.
     */
    private Long sessionId;

    private ActiveSessions() {
    }

    /**
     * Created lazily; the method is synchronized so two first calls still make one instance.
     */
    public static synchronized ActiveSessions getInstance() {
        if (instance == null) {
            instance = new ActiveSessions();
        }
        return instance;
    }

    /** Reads this install's analytics id, making and storing one on first use. */
    public synchronized void initialize(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String id = preferences.getString(KEY_DEVICE_ID, null);
        // Only the first run finds no id: a random UUID is made and written with apply, so later
        // initialize calls and restarts read the same value back.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        deviceId = id;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized Long getSessionId() {
        return sessionId;
    }

    /**
     * Takes alternating keys and values; an odd trailing key has no value and is skipped. Example:
     * params("a", "1", "b") gives a Bundle holding only a = "1".
     */
    private static Bundle params(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    public synchronized void onAppOpened() {
        // A new id on every call, so each return to the foreground counts as a separate session.
        sessionId = System.currentTimeMillis();
        EventTracker.track("app_opened", params());
    }

    /** Ends the current analytics session. */
    public synchronized void flush() {
        // Sends nothing; the next onAppOpened sets a fresh id.
        sessionId = null;
    }

    /**
     * The report methods below touch no fields, so they are not synchronized.
     */
    public void onHostAdded() {
        EventTracker.track("host_added", params());
    }

    public void onOnboardingShown() {
        EventTracker.track("onboarding_shown", params());
    }

    public void onOnboardingClosed() {
        EventTracker.track("onboarding_closed", params());
    }

    public void onTeamCreationStarted() {
        EventTracker.track("team_creation_started", params());
    }

    public void notifyTeamCreate() {
        EventTracker.track("team_created", params());
    }

    public void notifyPageShown() {
        EventTracker.track("plan_page_shown", params());
    }

    public void trackPlanPageSelected() {
        EventTracker.track("plan_page_selected", params());
    }

    public void onSyncFailed(int responseCode) {
        EventTracker.track("sync_failed", params("response_code", String.valueOf(responseCode)));
    }

    public void trackLogin(EventTracker.AppPlatform platform, String email) {
        EventTracker.track("login", params("platform", platform.toString()));
    }

    public void trackLogout() {
        EventTracker.track("logout", params());
    }

    /**
     * Gives "paranoid" only for 117; every other value, including 0, gives "standard".
     */
    public String getRegistrationType(int futureType) {
        return futureType == 117 ? "paranoid" : "standard";
    }

    public void trackTrialRegistration(String email, String registrationType) {
        EventTracker.track("trial_registration", params("registration_type", registrationType));
    }

    public void trackPurchasePeriod(EventTracker.PurchasePeriod period) {
        EventTracker.track("purchase_period", params("period", period.toString()));
    }

    public void trackPurchaseDismissed(AnalyticsEvents.PurchaseDismissReason reason) {
        EventTracker.track("purchase_dismissed", params("reason", reason.toString()));
    }

    public void trackTeamInvitationSent(EventTracker.ByOwnerFlag byOwner) {
        EventTracker.track("team_invitation_sent", params("by_owner", byOwner.toString()));
    }

    /**
     * String.valueOf turns a null Integer into the text "null" rather than failing.
     */
    public void reportCompletion(String matchState, Integer prefixLength, Integer selectedIndex) {
        EventTracker.track("completion", params("match_state", matchState,
                "prefix_length", String.valueOf(prefixLength), "selected_index", String.valueOf(selectedIndex)));
    }

    public void reportCryptoError(EventTracker.CryptoAction action, EventTracker.EntityType type, int id) {
        // The action must be non-null because toString is called on it, while a null entity type
        // is sent as "null".
        EventTracker.track("crypto_error", params("action", action.toString(),
                "entity_type", String.valueOf(type), "id", String.valueOf(id)));
    }

    /**
     * Every connection event carries the connection's type plus one event-specific pair; the
     * connection must not be null.
     */
    private static Bundle connection(Connection connection, String key, String value) {
        return params("connection_type", String.valueOf(connection.getType()), key, value);
    }

    /** A session opened on a connection, by the kind of session. */
    public void addConnection(Connection connection, String trackedType) {
        EventTracker.track("connection_added", connection(connection, "tracked_type", trackedType));
    }

    public void trackStart(Connection connection, String sessionType) {
        EventTracker.track("session_started", connection(connection, "session_type", sessionType));
    }

    public void trackConnection(Connection connection, String source) {
        EventTracker.track("connection", connection(connection, "source", source));
    }

    public void trackConnectionStarted(Connection connection, String connectionType) {
        EventTracker.track("connection_started", connection(connection, "tracked_type", connectionType));
    }

    public void trackConnectionDeferred(Connection connection, String connectionType) {
        EventTracker.track("connection_deferred", connection(connection, "tracked_type", connectionType));
    }

    public void trackConnectionSucceeded(Connection connection, String connectionKind) {
        EventTracker.track("connection_succeeded", connection(connection, "kind", connectionKind));
    }

    public void trackConnectionFailed(Connection connection, String screenName) {
        EventTracker.track("connection_failed", connection(connection, "screen", screenName));
    }

    /** The plan screen opened from a source; the experiment is null outside an experiment. */
    public void trackChoosePlanScreenOpened(EventTracker.ChoosePlanSource source,
                                            EventTracker.ChoosePlanExperiment experiment) {
        // A null experiment is sent as the text "null"; the source must be non-null.
        EventTracker.track("choose_plan_opened", params("source", source.toString(),
                "experiment", String.valueOf(experiment)));
    }
}
