package com.server.auditor.ssh.client.aws.buckets;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Watches the bucket name, updating the bucket field and toggling the region view.
 */
final class ActionButtonObserver<T> implements androidx.lifecycle.t<String> {
    final AwsImportFragment2 fragment;

    @Override
    public final void a(String value) {
        if (value != null) {
            AwsImportFragment2.invokeSetBucketNameText(this.fragment, value);
        }

        TextView textView = AwsImportFragment2.getRegionTextView(this.fragment);
        if (textView != null) {
            // The region view is enabled only while the bucket name is null or empty. Any name,
            // for example "logs", disables it.
            textView.setEnabled(TextUtils.isEmpty((CharSequence) value));
        }

    }

    ActionButtonObserver(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
