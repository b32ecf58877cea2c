/*
 * Switch listener for AwsImportFragment2 that copies each checked change into the view model's
 * remember flag, leaving the saving decision to the code that reads it.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.widget.CompoundButton;

final class RememberCredentialsListener implements CompoundButton.OnCheckedChangeListener  {


    RememberCredentialsListener(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }

    final AwsImportFragment2 fragment;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.getAwsCredentialsViewModel().setRememberCredentials(isChecked);

    }
}
