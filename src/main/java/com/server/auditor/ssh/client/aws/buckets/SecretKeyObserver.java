/*
 * Copies each non-null value from the observed LiveData into the fragment's secret key field
 * through setSecretKeyText; a null value leaves the field unchanged.
 */
package com.server.auditor.ssh.client.aws.buckets;

final class SecretKeyObserver implements androidx.lifecycle.Observer<String> {
    final AwsImportFragment2 fragment;

    @Override
    public final void onChanged(String value) {
        if (value != null) {
            this.fragment.setSecretKeyText(value);
        }
    }

    SecretKeyObserver(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
