package com.server.auditor.ssh.client.hosts.list;

import a.o.a.a.c_2;

import android.graphics.drawable.Drawable;

/**
 * Same as the spinner callback but swaps in and starts the progress drawable instead.
 */
class ProgressCallback extends c_2.a_2 {

    final HostListFragment owner;

    ProgressCallback(HostListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(Drawable errorDrawable) {
        super.a(errorDrawable);
        if (owner.loadingView != null) {
            owner.loadingView.setImageDrawable(owner.progressDrawable);
            owner.progressDrawable.start();
        }
    }
}
