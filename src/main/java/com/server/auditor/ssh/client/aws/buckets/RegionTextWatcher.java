/*
 * On each edit, clears the validation error on the fragment's bucket name field and stores the new
 * text in the view model's bucket name LiveData.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.text.Editable;

import com.rengwuxian.materialedittext.MaterialEditText;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

public final class RegionTextWatcher extends SimpleTextWatcher {
    final AwsImportFragment2 fragment;

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        MaterialEditText editText = this.fragment.getBucketNameEditText();
        if (editText != null) {
            editText.setError((CharSequence) null);
        }

        androidx.lifecycle.MutableLiveData<String> liveData = this.fragment.getAwsCredentialsViewModel().getBucketNameLiveData();
        if (liveData != null) {
            // s.toString() takes a copy of the text now, because the Editable keeps changing.
            // setValue runs on the main thread, where text watcher callbacks are delivered.
            liveData.setValue(s.toString());
        }

    }

    RegionTextWatcher(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
