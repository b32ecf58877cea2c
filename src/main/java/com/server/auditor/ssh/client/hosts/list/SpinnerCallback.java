package com.server.auditor.ssh.client.hosts.list;

import a.o.a.a.c_2;

import android.graphics.drawable.Drawable;

/**
 * Restarts the spinner animation on the owner's loading view once the callback fires, if that view
 * still exists.
 */
class SpinnerCallback extends c_2.a_2 {

    final HostListFragment owner;


    SpinnerCallback(HostListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(Drawable errorDrawable) {
        super.a(errorDrawable);
        if (owner.loadingView != null) {
            owner.loadingView.setImageDrawable(owner.spinnerDrawable);
            owner.spinnerDrawable.start();
        }
    }
}
