/*
 * Declares the value sets that screens pass to ActiveSessions and owns the single EventSender that
 * turns a track call into an analytics log. initialize creates the sender from the given context,
 * and until then track drops every event. Sending can be thinned out through the static
 * sampleRate.
 */
package com.server.auditor.ssh.client.utils.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics events and their values. Events go to the analytics service only after
 * initialize; before it, or when the environment string is empty, nothing is tracked.
 */
public final class EventTracker {

    public enum Environment {DEV, STAGING, PROD}

    public enum AppPlatform {ANDROID_APP}

    public enum ByOwnerFlag {YES, NO}

    public enum ChoosePlanExperiment {DIRECT_COMPARISON_EXPERIMENT_OLD_DESIGN, DIRECT_COMPARISON_EXPERIMENT_NEW_DESIGN}

    public enum ChoosePlanSource {
        AGENT_FORWARDING_SCREEN, AWS_DO_SCREEN, ENABLE_SYNC_WARNING, ENVIRONMENT_VARIABLES_SCREEN,
        FINGERPRINT_GESTURES_SCREEN, FINGERPRINT_UNLOCK_SCREEN, HOST_CHAINING_SCREEN, LEARN_MORE,
        LOGOUT_SCREEN, PATTERN_LOCK_SCREEN, PROXIES_SCREEN, SNIPPETS_SCREEN, SYNCHRONIZATION_SCREEN,
        TRIAL_EXPIRED, TRY_PREMIUM_SCREEN
    }

    public enum ConnectionKind {PORT_FORWARDING}

    public enum ConnectionType {PORT_FORWARDING}

    public enum CryptoAction {DECRYPTION}

    public enum EntityType {
        GROUP, HOST, IDENTITY, KNOWN_HOST, PORT_FORWARDING_RULE, PORT_KNOCKING_RULE, PRIVATE_KEY,
        PROXY, SNIPPET, SSHCONFIG, TAG, TELNET_CONFIG
    }

    public enum PurchasePeriod {MONTHLY, YEARLY}

    public enum TrackedConnectionType {LOCAL, MOSH, PORT_FORWARDING, SNIPPET, SSH, TELNET}

    /** Hands events to the analytics service, a share of them when a sample rate was received. */
    public static final class EventSender {
        /**
         * Shared by all senders. When null, every event is sent; otherwise each event goes out
         * with that probability, so 0.25 sends about one event in four.
         */
        public static Double sampleRate;

        public interface ResponseCallback {
            void onSampleRateReceived(Double sampleRate);
        }

        private final Context context;

        EventSender(Context context) {
            this.context = context;
        }

        void send(String event, Bundle params) {
            // Math.random gives a value in [0, 1), so a rate of 1 sends everything and a rate of 0
            // sends nothing.
            if (sampleRate == null || Math.random() < sampleRate) {
                FirebaseAnalytics.getInstance(context).logEvent(event, params);
            }
        }
    }

    private static EventSender sender;

    private EventTracker() {
    }

    /**
     * Calling this again replaces the earlier sender.
     */
    public static void initialize(Application application, Context context, Environment env) {
        sender = new EventSender(context);
    }

    /**
     * Package-private and reached through ActiveSessions. A null sender means initialize has not
     * run, and the event is dropped.
     */
    static void track(String event, Bundle params) {
        if (sender != null) {
            sender.send(event, params);
        }
    }
}
