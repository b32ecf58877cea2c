/*
 * Hosts the screen of one snippet run. It builds the processing fragment from the launching
 * intent's extras, or reuses the one the fragment manager restored. Both the toolbar's home button
 * and back are routed through that fragment's close request. A run on hosts uses the given host
 * ids, a run on sessions uses the given open session ids, and an intent lacking the snippet or
 * both id lists closes the screen at once.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.snippet.execution.SnippetProcessingFragment;

import java.util.ArrayList;

/**
 * Shows one snippet run: on the hosts given by "snippet_processing_host_ids_list" (new sessions),
 * or else on the open sessions given by "snippet_processing_session_ids_list". The extras are the
 * ones BaseSnippetFragment puts.
 */
public class SnippetProcessingActivity extends SshBaseFragmentActivity {

    /**
     * Set once in onCreate, and left null only when the activity finishes for missing extras.
     */
    private SnippetProcessingFragment processingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snippet_processing_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // After recreation the fragment manager has already restored the fragment, so it is reused
        // rather than a second one being added on top.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (current instanceof SnippetProcessingFragment) {
            processingFragment = (SnippetProcessingFragment) current;
            return;
        }

        Intent intent = getIntent();
        SnippetItem snippetItem = intent.getParcelableExtra("snippet_processing_snippet_item");
        boolean addExtension = intent.getBooleanExtra("snippet_processing_add_extension", false);
        ArrayList<Integer> hostIds = intent.getIntegerArrayListExtra("snippet_processing_host_ids_list");
        ArrayList<Integer> sessionIds = intent.getIntegerArrayListExtra("snippet_processing_session_ids_list");

        // Without a snippet, or with neither id list, there is nothing to run.
        if (snippetItem == null || (hostIds == null && sessionIds == null)) {
            finish();
            return;
        }

        // Host ids win when both lists are present, and the add-extension flag is passed only for
        // host runs.
        if (hostIds != null) {
            processingFragment = SnippetProcessingFragment.newInstance(snippetItem, addExtension, hostIds);
        } else {
            processingFragment = SnippetProcessingFragment.newInstanceForActiveConnections(snippetItem, sessionIds);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, processingFragment)
                .commit();
    }

    /**
     * The toolbar's close icon goes to the run, like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && processingFragment != null) {
            processingFragment.onCloseRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving asks the run first (it confirms while hosts are still running).
     */

    @Override
    public void onBackPressed() {
        if (processingFragment != null) {
            processingFragment.onCloseRequested();
        } else {
            super.onBackPressed();
        }
    }
}
