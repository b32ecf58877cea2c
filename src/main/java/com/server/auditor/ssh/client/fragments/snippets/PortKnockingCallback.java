/*
 * Links one knock run to one row. Each PortKnocker event updates that row's HostItem and makes the
 * fragment's adapter redraw. Job start and each knock keep the row in progress and record the Job
 * or the counts. Completion and error end the row as success or failure, and also ask the fragment
 * to recount its summary.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.portknock.KnockProtocol;
import com.server.auditor.ssh.client.portknock.PortKnocker;

class PortKnockingCallback extends PortKnocker.KnockListener {
    final HostsAdapter.HostItem entry;
    final PortKnockingProgressFragment fragment;

    PortKnockingCallback(PortKnockingProgressFragment fragment, HostsAdapter.HostItem entry) {
        super();
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public void onKnockingCompleted() {
        super.onKnockingCompleted();
        // inProgress is cleared before refreshStatus, because refreshStatus counts only rows that
        // are no longer in progress.
        entry.setInProgress(false);
        entry.setSucceeded(true);
        fragment.adapter.notifyDataSetChanged();
        fragment.refreshStatus();
    }

    @Override
    public void onJobStarted(kotlinx.coroutines.Job job) {
        super.onJobStarted(job);
        entry.setInProgress(true);
        entry.setJob(job);
        // The Job is stored so that the Cancel all button, a row tap or the view's destruction can
        // cancel this run later.
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onKnocked(KnockProtocol protocol, int knocked, int total) {
        super.onKnocked(protocol, knocked, total);
        entry.setInProgress(true);
        entry.setKnockedCount(knocked);
        entry.setTotalCount(total);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        entry.setInProgress(false);
        entry.setSucceeded(false);
        fragment.adapter.notifyDataSetChanged();
        fragment.refreshStatus();
    }
};
