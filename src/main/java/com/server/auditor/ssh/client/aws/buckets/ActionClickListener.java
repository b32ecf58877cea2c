/*
 * Click listener that opens the fragment's info dialog on every click, whichever view was tapped.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final AwsImportFragment2 fragment;

    @Override
    public final void onClick(View it) {
        this.fragment.showInfoDialog();
    }

    ActionClickListener(AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }
}
