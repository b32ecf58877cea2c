/*
 * Static helper that points an AmazonS3Client at the endpoint named by a system property. With the
 * property unset, the client is returned untouched and keeps its normal Amazon endpoint. When it
 * is set, both the endpoint and path-style addressing are applied.
 */
package com.server.auditor.ssh.client.sftp.aws;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * Where the app's S3 clients send their requests: Amazon S3 (the region's endpoint) unless the
 * system property names another S3-compatible server, for example "http://127.0.0.1:9000" for
 * the local stand-in (stubs, s3server), which is then reached path-style (/bucket/key).
 */
public final class S3Endpoint {

    /** System property that names the S3 endpoint; unset, the clients talk to Amazon S3. */
    public static final String ENDPOINT_PROPERTY = "torsano.s3.endpoint";

    /**
     * Private so the class only serves the static method.
     */
    private S3Endpoint() {
    }

    /** Points the client at the endpoint the property names, if it is set; returns the client. */
    public static AmazonS3Client apply(AmazonS3Client client) {
        // The property is read on every call, so a change takes effect for clients configured
        // afterwards.
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint != null) {
            client.setEndpoint(endpoint);
            // Path-style access puts the bucket in the path instead of the host name, so the
            // request goes to the configured host itself.
            client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        // The same client is returned, so the call can wrap client creation inline.
        return client;
    }
}
