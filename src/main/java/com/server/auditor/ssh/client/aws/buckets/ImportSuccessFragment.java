/*
 * Result screen of an AWS import; the base chooser does the work, and this class only supplies
 * message resources for one host and for many.
 */
package com.server.auditor.ssh.client.aws.buckets;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.chooser.BaseChooserFragment;

public class ImportSuccessFragment extends BaseChooserFragment {

    @Override
    protected int getSingleItemMessageRes() {
        return R.string.aws_imported_one_host;
    }

    @Override
    protected int getPluralMessageRes() {
        return R.string.aws_imported_many_hosts;
    }
}
