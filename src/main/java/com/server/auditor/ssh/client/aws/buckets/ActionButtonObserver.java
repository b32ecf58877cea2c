/*
 * Writes a non-null value into the fragment's bucket name field and turns the region view on or
 * off, so that it is enabled only while the value is empty.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.text.TextUtils;
import android.widget.TextView;

final class ActionButtonObserver implements androidx.lifecycle.Observer<String> {
    final AwsImportFragment2 fragment;

    @Override
    public final void onChanged(String value) {
        if (value != null) {
            this.fragment.setBucketNameText(value);
        }

        TextView textView = this.fragment.getRegionTextView();
        if (textView != null) {
            // TextUtils.isEmpty is true for both null and "". A null or "" value therefore enables
            // the region view, while a value such as "logs" disables it.
            textView.setEnabled(TextUtils.isEmpty((CharSequence) value));
        }

    }

    ActionButtonObserver(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
