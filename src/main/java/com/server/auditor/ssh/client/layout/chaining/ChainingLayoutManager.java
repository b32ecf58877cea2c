package com.server.auditor.ssh.client.layout.chaining;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager for the chain list that never scrolls vertically.
 */
class ChainingLayoutManager extends LinearLayoutManager {
    final ChainingHostsEditFragment chainingFragment;

    ChainingLayoutManager(ChainingHostsEditFragment chainingFragment, Context context) {
        super(context);
        this.chainingFragment = chainingFragment;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
