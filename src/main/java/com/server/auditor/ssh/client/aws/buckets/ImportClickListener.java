/*
 * Click handler for the import button of AwsImportFragment2 that only forwards to startConnection
 * on the fragment it was built with.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.view.View;

final class ImportClickListener implements View.OnClickListener  {


    ImportClickListener(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }

    final AwsImportFragment2 fragment;

    @Override
    public final void onClick(View v) {
        fragment.startConnection();

    }
}
