/*
 * Types text one character at a time into the host's terminal view, reposting itself on the host
 * handler with a random 1–100 ms delay until the shared index reaches the end. For example, "ab"
 * from index 0 sends "a", reposts, then sends "b" and stops. The index must be below the text
 * length when a run starts.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

class TypewriterTask implements Runnable {
    final AtomicInteger charIndex;
    final String text;
    final Random random;
    final TerminalCopyPasteHandler host;

    TypewriterTask(TerminalCopyPasteHandler host, String text, AtomicInteger charIndex, Random random) {
        this.host = host;
        this.text = text;
        this.charIndex = charIndex;
        this.random = random;
    }

    @Override
    public void run() {
        host.terminalView.sendText(text.substring(charIndex.get(), charIndex.incrementAndGet()));
        if (charIndex.get() < text.length())
            host.handler.postDelayed(this, random.nextInt(100) + 1);
    }
}
