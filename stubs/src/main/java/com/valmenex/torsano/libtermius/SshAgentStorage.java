// Stand-in for the native SSH library's agent key store (libtermius SshAgentStorage): the keys a
// forwarded agent offers, held by Apache MINA sshd's local agent, which asks before each signature.
package com.valmenex.torsano.libtermius;

import org.apache.sshd.agent.local.AgentImpl;
import org.apache.sshd.common.session.SessionContext;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Map;
import java.util.function.Predicate;

public class SshAgentStorage {
    /** Asked with the key's text before the agent signs with it; null signs without asking. */
    volatile Predicate<String> confirm;

    final AgentImpl agent = new AgentImpl() {
        @Override
        public Map.Entry<String, byte[]> sign(SessionContext session, PublicKey key, String algo,
                                              byte[] data) throws IOException {
            Predicate<String> ask = confirm;
            if (ask != null && !ask.test(Keys.publicText(key))) {
                throw new IOException("The agent's use was refused");
            }
            return super.sign(session, key, algo, data);
        }
    };

    /** Adds a key by its texts; the public key text doubles as its comment. */
    public boolean addKey(String publicKey, String privateKey, String passphrase) {
        try {
            agent.addIdentity(Keys.load(privateKey, passphrase), publicKey == null ? "" : publicKey);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
