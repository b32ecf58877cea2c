// Stand-in for the native SSH library's agent confirmation (libtermius SshAgentPromptRequest): the
// forwarded agent asks before it signs with a key; its thread waits until accept or reject.
package com.valmenex.torsano.libtermius;

import java.util.concurrent.CountDownLatch;

public class SshAgentPromptRequest {
    private final String keyComment;
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile boolean accepted;

    public SshAgentPromptRequest(String keyComment) {
        this.keyComment = keyComment;
    }

    public String getKeyComment() {
        return keyComment;
    }

    public void accept() {
        accepted = true;
        answered.countDown();
    }

    public void reject() {
        answered.countDown();
    }

    public boolean await() throws InterruptedException {
        answered.await();
        return accepted;
    }
}
