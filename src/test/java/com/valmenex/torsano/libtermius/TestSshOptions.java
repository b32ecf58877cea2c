/*
 * Test double that the SSH client tests hand to SshClient.connect: it returns fixed connection
 * settings and records every callback the client makes into events, so a test can later check what
 * happened and in what order. The password, key, passphrase and known-hosts fields start empty and
 * are set by each test before connecting. Host-key and keyboard-interactive requests are answered
 * from acceptHostKey and keyboardAnswer.
 */
package com.valmenex.torsano.libtermius;

import java.util.Map;

/** Options as the app gives them to SshClient.connect, recording each callback. */
class TestSshOptions implements SshClient.ISshOptions {
    /**
     * Log of callbacks in the order the client made them, each recorded with its name and
     * arguments.
     */
    final Events events = new Events();
    final int port;
    /**
     * Empty strings and an empty known-hosts array are the defaults, so a test only sets the
     * credentials it needs.
     */
    String password = "";
    String privateKey = "";
    String passphrase = "";
    String[] knownhosts = new String[0];
    /** How a host key that doesn't match is answered. */
    boolean acceptHostKey = true;
    /** The answer to keyboard-interactive prompts. */
    String keyboardAnswer = TestSshServer.PASSWORD;

    TestSshOptions(int port) {
        this.port = port;
    }

    /**
     * Always the loopback address, where TestSshServer listens.
     */
    @Override public String getHost() { return "127.0.0.1"; }
    @Override public int getPort() { return port; }
    @Override public String getUsername() { return TestSshServer.USER; }
    @Override public String getPassword() { return password; }
    @Override public String getPrivateKey() { return privateKey; }
    @Override public String getPassphrase() { return passphrase; }
    @Override public String[] getKnownhosts() { return knownhosts; }
    /**
     * No environment variables, keepalive off (zero interval) and no proxy.
     */
    @Override public Map<String, String> getEnvironmentVariables() { return null; }
    @Override public int getKeepaliveInterval() { return 0; }
    @Override public int getKeepaliveWantReply() { return 0; }
    @Override public ProxyOptions getProxyOptions() { return null; }

    @Override public void onConnect() { events.add("connect"); }
    @Override public void onError(int type, int code, String message) { events.add("error", type, message); }
    @Override public void onDisconnect() { events.add("disconnect"); }

    /**
     * The request is always recorded first, with its check result, fingerprint and key. Only a
     * result other than CHECK_RESULT_MATCH is answered: resolve() when acceptHostKey is true,
     * cancel() otherwise. A matching key gets neither call.
     */
    @Override
    public void onKnownhostsRequest(KnownhostsRequest req) {
        events.add("knownhosts", req.getCheckResult(), req.getFingerprint(), req.getPublicKey());
        if (req.getCheckResult() != KnownhostsRequest.CHECK_RESULT_MATCH) {
            if (acceptHostKey) {
                req.resolve();
            } else {
                req.cancel();
            }
        }
    }

    /**
     * Only the first prompt's text is recorded, so it expects at least one prompt. That prompt is
     * answered with keyboardAnswer, which defaults to the server's password.
     */
    @Override
    public void onKeyboardInteractive(KeyboardInteractiveRequest req) {
        events.add("keyboard", req.getPrompts()[0].getText());
        req.resolve(new String[]{keyboardAnswer});
    }
}
