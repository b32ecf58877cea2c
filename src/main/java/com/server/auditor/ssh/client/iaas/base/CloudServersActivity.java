package com.server.auditor.ssh.client.iaas.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.aws.buckets.AwsImportFragment;

/**
 * The cloud host import screen that the profile opens for a result: the intent's action
 * "action_aws" shows the AWS EC2 import. The code holds no DigitalOcean import screen, so any other
 * action closes the screen without a result.
 */
public class CloudServersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_view_layout);
        if (!"action_aws".equals(getIntent().getAction())) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, AwsImportFragment.newInstance(true))
                    .commit();
        }
    }
}
