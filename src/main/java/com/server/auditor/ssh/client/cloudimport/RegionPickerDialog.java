/*
 * Builds a list dialog of AWS regions from the RegionArray resource and, when one is picked,
 * writes that region string into the activity's shared AwsCredentialsViewModel, where observers
 * such as the region observer of AwsImportFragment update their views. The dialog is built once in
 * the constructor and show only displays it; Cancel or tapping outside closes it without changing
 * the region.
 */
package com.server.auditor.ssh.client.cloudimport;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.aws.buckets.AwsCredentialsViewModel;

public class RegionPickerDialog {

    private AlertDialog dialog;

    public RegionPickerDialog(FragmentActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String[] regions = activity.getResources().getStringArray(R.array.RegionArray);
        AwsCredentialsViewModel awsCredentialsViewModel =
                ViewModelProviders.of(activity).get(AwsCredentialsViewModel.class);
        dialog = builder.setTitle(R.string.regions)
                .setCancelable(true)
                .setItems(R.array.RegionArray, (dialog1, which) -> awsCredentialsViewModel.getRegionLiveData().setValue(regions[which]))
                .setNegativeButton(R.string.cancel, null)
                .create();

    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
