/*
 * Reacts to each terminal spinner choice by updating the fragment's shell type and the path
 * field's hint. For built-in shells it also empties the path field, so the default path applies on
 * save.
 */
package com.server.auditor.ssh.client.local.ui.config;

import android.view.View;
import android.widget.AdapterView;

class LocalSpinnerListener implements AdapterView.OnItemSelectedListener {

    final LocalConfigBaseFragment localFragment;

    LocalSpinnerListener(LocalConfigBaseFragment localFragment) {
        this.localFragment = localFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position maps directly to a ShellType, so the spinner entries must stay in the enum's
        // order.
        localFragment.shellType = ShellType.fromPosition(position);

        localFragment.pathEditText.setHint(localFragment.shellType.getHint());

        // A custom choice keeps the typed path; clearing the field with setText("") reports zero
        // inserted characters, so the path watcher does not switch back to custom.
        if (localFragment.shellType != ShellType.CUSTOM) {
            localFragment.pathEditText.setText("");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
