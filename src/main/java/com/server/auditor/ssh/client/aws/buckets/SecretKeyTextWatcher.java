/*
 * Sends each edit into the shared view model's secret key LiveData, after first clearing any
 * validation error shown on the fragment's secret key field.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.text.Editable;

import com.rengwuxian.materialedittext.MaterialEditText;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

public final class SecretKeyTextWatcher extends SimpleTextWatcher {
    final AwsImportFragment2 fragment;

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        MaterialEditText editText = this.fragment.getSecretKeyEditText();
        if (editText != null) {
            editText.setError((CharSequence) null);
        }

        androidx.lifecycle.MutableLiveData<String> liveData = this.fragment.getAwsCredentialsViewModel().getSecretKeyLiveData();
        if (liveData != null) {
            // Storing s.toString() keeps the text as it is now, not the live Editable.
            // LiveData.setValue must be called on the main thread, where text watcher callbacks
            // run.
            liveData.setValue(s.toString());
        }

    }

    SecretKeyTextWatcher(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
