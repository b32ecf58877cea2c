/*
 * Copies each non-null value from the observed LiveData into the fragment's access key field
 * through setAccessKeyText; a null value leaves the field unchanged.
 */
package com.server.auditor.ssh.client.aws.buckets;

final class AccessKeyObserver implements androidx.lifecycle.Observer<String> {
    final AwsImportFragment2 fragment;

    @Override
    public final void onChanged(String value) {
        if (value != null) {
            this.fragment.setAccessKeyText(value);
        }
    }

    AccessKeyObserver(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
