// Stand-in for the native SSH library's keyboard-interactive request (libtermius
// KeyboardInteractiveRequest): the library's thread waits in await() until resolve or cancel.
package com.valmenex.torsano.libtermius;

import java.util.concurrent.CountDownLatch;

public class KeyboardInteractiveRequest {
    private final String name;
    private final String instruction;
    private final SshPrompt[] prompts;
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile String[] answers;

    public KeyboardInteractiveRequest(String name, String instruction, SshPrompt[] prompts) {
        this.name = name;
        this.instruction = instruction;
        this.prompts = prompts;
    }

    public String getName() {
        return name;
    }

    public String getInstruction() {
        return instruction;
    }

    public SshPrompt[] getPrompts() {
        return prompts;
    }

    /** Answers the prompts, one string each, in their order. */
    public void resolve(String[] answers) {
        this.answers = answers;
        answered.countDown();
    }

    public void cancel() {
        answered.countDown();
    }

    /** Waits for resolve or cancel; null when cancelled. */
    public String[] await() throws InterruptedException {
        answered.await();
        return answers;
    }
}
