// Stand-in for the native SSH library's keyboard-interactive prompt (libtermius SshPrompt).
package com.valmenex.torsano.libtermius;

public class SshPrompt {
    private final String text;
    private final boolean echo;

    public SshPrompt(String text, boolean echo) {
        this.text = text;
        this.echo = echo;
    }

    public String getText() {
        return text;
    }

    public boolean isEcho() {
        return echo;
    }
}
