/*
 * Java handle for a native host-key check. The native side reports a check-result code and key
 * details, and the caller answers with resolve or cancel.
 */
package com.valmenex.torsano.libtermius;

public final class KnownhostsRequest {
    public final static int CHECK_RESULT_MATCH = 0;
    public final static int CHECK_RESULT_MISMATCH = 1;
    public final static int CHECK_RESULT_NOTFOUND = 2;
    public final static int CHECK_RESULT_FAILURE = 3;

    @SuppressWarnings("unused")
    private long mObj = 0;

    public native int getCheckResult();
    public native String getFingerprint();
    public native String getKeyType();
    public native String getPublicKey();

    public native void cancel();
    public native void resolve();
}
