/*
 * Sends each edit into the shared view model's access key LiveData, after first clearing any
 * validation error shown on the fragment's access key field.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.text.Editable;

import com.rengwuxian.materialedittext.MaterialEditText;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

public final class AccessKeyTextWatcher extends SimpleTextWatcher {
    final AwsImportFragment2 fragment;

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        MaterialEditText editText = this.fragment.getAccessKeyEditText();
        if (editText != null) {
            editText.setError((CharSequence) null);
        }

        androidx.lifecycle.MutableLiveData<String> liveData = this.fragment.getAwsCredentialsViewModel().getAccessKeyLiveData();
        if (liveData != null) {
            // Storing s.toString() keeps the text as it is now, because the Editable goes on
            // changing. LiveData.setValue must run on the main thread, which is where text watcher
            // callbacks arrive.
            liveData.setValue(s.toString());
        }

    }

    AccessKeyTextWatcher(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
