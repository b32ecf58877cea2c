/*
 * Wraps one terminal session's TerminalView in a fragment. newInstance stores the session id in
 * the fragment arguments, and onCreateView builds the view in code. It then hands the page to the
 * hosting activity, which can attach a session and a Connection. Until onCreateView has run,
 * getTerminalView returns null, so the host should reach the view from onPageViewCreated or later.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.terminal.view.TerminalView;

/**
 * The page of one terminal session in the terminal screen. The events below go out on the
 * app's event bus.
 */
public class TerminalPage extends Fragment {

    /** The text of the cursor line, published while output arrives. */
    public static class TextEvent {
        public final String text;

        public TextEvent(String text) {
            this.text = text;
        }
    }

    /** The line shown after the view scrolled. */
    public static class TitleEvent {
        public final String title;

        public TitleEvent(String title) {
            this.title = title;
        }
    }

    /**
     * Bundle key used by both newInstance and getSessionId; the id is read back only if both use
     * the same key.
     */
    private static final String ARG_SESSION_ID = "session_id";

    /** The screen that shows the pages; it gives each new page view its session. */
    interface Host {
        void onPageViewCreated(TerminalPage page);
    }

    private TerminalView terminalView;
    private Connection connection;

    public static TerminalPage newInstance(int sessionId) {
        TerminalPage page = new TerminalPage();
        Bundle args = new Bundle();
        // Keeping the id in the arguments rather than in a field lets it survive the framework
        // recreating the fragment.
        args.putInt(ARG_SESSION_ID, sessionId);
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        terminalView = new TerminalView(inflater.getContext());
        // Lets the view take focus when touched, so that it can receive key events.
        terminalView.setFocusableInTouchMode(true);
        // An activity that does not implement Host gets no callback, and the page is not announced
        // to it.
        if (getActivity() instanceof Host) {
            ((Host) getActivity()).onPageViewCreated(this);
        }
        return terminalView;
    }

    /** The id of the shown session, -1 for an empty page. */
    public int getSessionId() {
        return getArguments() != null ? getArguments().getInt(ARG_SESSION_ID, -1) : -1;
    }

    public TerminalView getTerminalView() {
        return terminalView;
    }

    void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
