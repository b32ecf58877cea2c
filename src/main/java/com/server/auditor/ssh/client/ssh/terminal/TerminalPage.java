package com.server.auditor.ssh.client.ssh.terminal;

import androidx.fragment.app.Fragment;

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
}
