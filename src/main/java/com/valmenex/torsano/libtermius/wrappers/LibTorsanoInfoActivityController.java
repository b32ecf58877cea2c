/*
 * Keeps the one request the connections want shown and starts the request screen for it. A new
 * request replaces the stored one and starts or re-targets the screen through an intent whose
 * action is the request's action. The screen reads the request back with getCurrentRequest, and
 * attaches and detaches itself so that close() can finish it. The request and the screen reference
 * are volatile, because requests can be set from another thread than the one the screen runs on.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.content.Context;
import android.content.Intent;

import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.models.ChainingHost;

/**
 * Opens the request screen (KeyboardInteractiveRequestActivity) for what a connection asks of
 * the user: credentials, host-key answers, failures, logs. The screen reads the request being
 * shown from here.
 */
public class LibTorsanoInfoActivityController {
    /**
     * Carries the same action string that is also set as the intent's action.
     */
    public static final String EXTRA_ACTION = "extra_info_action";

    private final Context mContext;
    private volatile InfoActivityRequest mCurrentRequest;
    private volatile KeyboardInteractiveRequestActivity mActivity;

    public LibTorsanoInfoActivityController(Context context) {
        // The application context is held, so the controller keeps no activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Shows the request; returns whether the screen was asked to show it.
     */
    public boolean runOpener(InfoActivityRequest request) {
        // The request is stored before the screen starts, so showRequest finds it, and any earlier
        // request is dropped. The method returns true whether or not the screen shows.
        mCurrentRequest = request;
        Intent intent = new Intent(mContext, KeyboardInteractiveRequestActivity.class);
        intent.setAction(request.getAction());
        intent.putExtra(EXTRA_ACTION, request.getAction());
        // NEW_TASK is required to start an activity from a non-activity context, and SINGLE_TOP
        // sends the intent to an open screen's onNewIntent instead of a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
        return true;
    }

    public InfoActivityRequest getCurrentRequest() {
        return mCurrentRequest;
    }

    void attach(KeyboardInteractiveRequestActivity activity) {
        mActivity = activity;
    }

    void detach(KeyboardInteractiveRequestActivity activity) {
        // A screen destroyed after a newer one attached leaves the newer one's reference in place.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    /**
     * Closes the request screen, if it is open, and forgets the request.
     */
    public void close() {
        // The request is cleared first, so a showRequest that runs afterwards finds none and
        // finishes.
        mCurrentRequest = null;
        KeyboardInteractiveRequestActivity activity = mActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * What the screen is to show: the action, its text, and the options that wait for the answer.
     */
    public static class InfoActivityRequest {
        private final String mAction;
        private final String mData;
        private final boolean mIsTerminalSession;
        private final boolean mIsShowLogs;
        private final SshOptions mOptions;
        /**
         * Null when the five-argument constructor is used.
         */
        private final ChainingHost mChainingHost;

        public InfoActivityRequest(String action, String data, boolean isTerminalSession, boolean isShowLogs,
                                   SshOptions options) {
            this(action, data, isTerminalSession, isShowLogs, options, null);
        }

        public InfoActivityRequest(String action, String data, boolean isTerminalSession, boolean isShowLogs,
                                   SshOptions options, ChainingHost chainingHost) {
            mAction = action;
            mData = data;
            mIsTerminalSession = isTerminalSession;
            mIsShowLogs = isShowLogs;
            mOptions = options;
            mChainingHost = chainingHost;
        }

        public String getAction() {
            return mAction;
        }

        public String getData() {
            return mData;
        }

        public boolean isTerminalSession() {
            return mIsTerminalSession;
        }

        public boolean isShowLogs() {
            return mIsShowLogs;
        }

        public SshOptions getOptions() {
            return mOptions;
        }

        public ChainingHost getChainingHost() {
            return mChainingHost;
        }
    }
}
