/*
 * Integer constants naming error categories, with zero meaning no error.
 */
package com.valmenex.torsano.libtermius;

public final class Error {
    public final static int NONE = 0;
    public final static int NETWORK = 1;
    public final static int PROTOCOL = 2;
    public final static int FORCED_TO_CLOSE = 3;
}
