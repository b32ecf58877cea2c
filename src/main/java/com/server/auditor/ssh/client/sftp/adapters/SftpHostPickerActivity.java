/*
 * Hosts the tabbed host picker and returns its choice to the caller as RESULT_OK, with the chosen
 * Parcelable under "host" for a host or "bucket" for a bucket, then closes.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hostpicker.ViewPagerHostPickerFragment;

/**
 * Picks what an SFTP pane opens: a host or an S3 bucket, from the tabbed picker; the choice
 * returns as the "host" or "bucket" extra.
 */
public class SftpHostPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sftp2_host_picker_activity);
        // When the activity is recreated, the fragment manager restores the existing fragment, so
        // a new one is added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ViewPagerHostPickerFragment.newInstance(
                            host -> finishWith("host", host), bucket -> finishWith("bucket", bucket)))
                    .commit();
        }
    }

    private void finishWith(String name, Parcelable choice) {
        // The result carries exactly one extra, whose name tells the caller which kind was picked.
        setResult(RESULT_OK, new Intent().putExtra(name, choice));
        finish();
    }
}
