/*
 * Wraps the sections of a host form inside one root view and controls which of them are shown. The
 * constructor finds six sections and hides them all. Callers then show the ones they need through
 * chained setters. Showing the identity list also attaches a FormTouchListener to it, so scrolling
 * inside the list is not taken over by its parent.
 */
package com.server.auditor.ssh.client.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.server.auditor.ssh.client.R;

public class HostFormLayout {
    private View root;
    private LinearLayout hostnameLayout;
    private LinearLayout keyLayout;
    private ScrollView keyboardInteractiveLayout;
    private ViewGroup editLayout;
    private View identityListView;
    private LinearLayout checkboxLayout;

    /**
     * Written by FormTouchListener; every press sets it, so the parent stops intercepting touch
     * events on each press.
     */
    boolean touchIntercepting = false;

    /**
     * Each id must resolve to a view of the cast type, or the constructor fails with a
     * ClassCastException or NullPointerException.
     */
    public HostFormLayout(View root) {
        this.root = root;
        hostnameLayout = (LinearLayout) root.findViewById(R.id.hostname_layout);
        keyLayout = (LinearLayout) root.findViewById(R.id.key_layout);
        keyboardInteractiveLayout = (ScrollView) root.findViewById(R.id.keyboard_interactive_layout);
        editLayout = (ViewGroup) root.findViewById(R.id.edit_layout);
        identityListView = root.findViewById(R.id.identity_list_view);
        checkboxLayout = (LinearLayout) root.findViewById(R.id.checkbox_layout);

        hostnameLayout.setVisibility(View.GONE);
        keyLayout.setVisibility(View.GONE);
        keyboardInteractiveLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        identityListView.setVisibility(View.GONE);
        checkboxLayout.setVisibility(View.GONE);
    }

    /**
     * Every setter returns this so calls can be chained, such as
     * setHostnameVisible(true).setCheckboxVisible(false).
     */
    public HostFormLayout setEditLayoutVisible(boolean visible) {
        editLayout.setVisibility(visible? View.VISIBLE : View.GONE);
        return this;
    }

    public HostFormLayout setHostnameVisible(boolean visible) {
        hostnameLayout.setVisibility(visible? View.VISIBLE : View.GONE);
        return this;
    }

    public HostFormLayout setIdentityListVisible(boolean visible) {
        identityListView.setVisibility(visible? View.VISIBLE : View.GONE);
        // A new listener is installed on every call, even when visible is false, and it replaces
        // the previous one.
        identityListView.setOnTouchListener(new FormTouchListener(this));
        return this;
    }

    public HostFormLayout setKeyLayoutVisible(boolean visible) {
        keyLayout.setVisibility(visible? View.VISIBLE : View.GONE);
        return this;
    }

    public HostFormLayout setKeyboardInteractiveVisible(boolean visible) {
        keyboardInteractiveLayout.setVisibility(visible? View.VISIBLE : View.GONE);
        return this;
    }

    public HostFormLayout setCheckboxVisible(boolean visible) {
        checkboxLayout.setVisibility(visible? View.VISIBLE : View.GONE);
        return this;
    }

    public View getRoot() {
        return root;
    }
}
