package com.server.auditor.ssh.client.aws.buckets;

/**
 * Copies non-null access-key values from the view model into the edit text. Null values are
 * ignored.
 */
final class AccessKeyObserver<T> implements androidx.lifecycle.t<String> {
    final AwsImportFragment2 fragment;

    @Override
    public final void a(String value) {
        if (value != null) {
            AwsImportFragment2.invokeSetAccessKeyText(this.fragment, value);
        }
    }

    AccessKeyObserver(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
