package com.server.auditor.ssh.client.aws.buckets;

/**
 * Pushes non-null values into the region text. Null values are ignored.
 */
final class RegionObserver<T> implements androidx.lifecycle.t<String> {
    final AwsImportFragment2 fragment;

    @Override
    public final void a(String value) {
        if (value != null) {
            AwsImportFragment2.invokeSetRegionText(this.fragment, value);
        }
    }

    RegionObserver(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
