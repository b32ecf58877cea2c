package com.server.auditor.ssh.client.aws.buckets;

import android.text.Editable;

import com.rengwuxian.materialedittext.MaterialEditText;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

/**
 * Despite its name, this watcher drives the bucket-name field and bucketName in the view model,
 * not a region field.
 */
public final class RegionTextWatcher extends SimpleTextWatcher {
    final AwsImportFragment2 fragment;

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        MaterialEditText editText = AwsImportFragment2.getBucketNameEditText(this.fragment);
        if (editText != null) {
            editText.setError((CharSequence) null);
        }

        // Writes to bucketName, which ActionButtonObserver watches to enable or disable the region
        // view.
        androidx.lifecycle.s<String> liveData = AwsImportFragment2.getAwsCredentialsViewModel(this.fragment).getBucketNameLiveData();
        if (liveData != null) {
            liveData.b(s.toString());
        }

    }

    RegionTextWatcher(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
