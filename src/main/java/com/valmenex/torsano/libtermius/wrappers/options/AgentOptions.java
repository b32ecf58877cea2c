/*
 * Holds the enabled flag and key storage that SshClient.IAgentOptions exposes, both fixed at
 * construction, and leaves the prompt and completion callbacks to subclasses.
 * ShellSessionTransport hands this object to the client through its shell request's
 * getAgentOptions.
 */
package com.valmenex.torsano.libtermius.wrappers.options;

import com.valmenex.torsano.libtermius.SshAgentPromptRequest;
import com.valmenex.torsano.libtermius.SshAgentStorage;
import com.valmenex.torsano.libtermius.SshClient;

/**
 * Agent forwarding for one shell: whether it is on and the key storage the agent signs with;
 * subclasses answer the agent's prompts and hear when it is set up.
 */
public abstract class AgentOptions implements SshClient.IAgentOptions {
    private final boolean mEnabled;
    private final SshAgentStorage mStorage;

    public AgentOptions(boolean enabled, SshAgentStorage storage) {
        mEnabled = enabled;
        mStorage = storage;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public SshAgentStorage getStorage() {
        return mStorage;
    }

    @Override
    public abstract void onPrompt(SshAgentPromptRequest request);

    @Override
    public abstract void onComplete(boolean success);
}
