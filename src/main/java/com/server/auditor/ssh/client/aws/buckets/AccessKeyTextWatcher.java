package com.server.auditor.ssh.client.aws.buckets;

import android.text.Editable;

import com.rengwuxian.materialedittext.MaterialEditText;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

/**
 * Clears the access-key error as the user types and pushes the new text into the shared view
 * model.
 */
public final class AccessKeyTextWatcher extends SimpleTextWatcher {
    final AwsImportFragment2 fragment;

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        MaterialEditText editText = AwsImportFragment2.getAccessKeyEditText(this.fragment);
        if (editText != null) {
            // Any edit dismisses a stale validation error.
            editText.setError((CharSequence) null);
        }

        androidx.lifecycle.s<String> liveData = AwsImportFragment2.getAwsCredentialsViewModel(this.fragment).getAccessKeyLiveData();
        if (liveData != null) {
            liveData.b(s.toString());
        }

    }

    AccessKeyTextWatcher(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
