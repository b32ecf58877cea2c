// Stand-in for the native side of the app's KnownhostsRequest (libtermius): a Robolectric shadow
// holding the server key that ShadowSshClient checks; the connecting thread waits for the answer.
package com.valmenex.torsano.libtermius;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.CountDownLatch;

@Implements(className = "com.valmenex.torsano.libtermius.KnownhostsRequest", isInAndroidSdk = false)
public class ShadowKnownhostsRequest {
    int checkResult;
    String fingerprint;
    String keyType;
    String publicKey;
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile boolean resolved;

    @Implementation
    protected int getCheckResult() {
        return checkResult;
    }

    @Implementation
    protected String getFingerprint() {
        return fingerprint;
    }

    @Implementation
    protected String getKeyType() {
        return keyType;
    }

    @Implementation
    protected String getPublicKey() {
        return publicKey;
    }

    @Implementation
    protected void cancel() {
        answered.countDown();
    }

    @Implementation
    protected void resolve() {
        resolved = true;
        answered.countDown();
    }

    boolean await() throws InterruptedException {
        answered.await();
        return resolved;
    }
}
