/*
 * Shows a host picker fragment in a container when the inflated view is tapped, and hides it on a
 * second tap or once a host is chosen. The constructor sets up one HostPickerFragment in
 * port-forwarding mode with no group selected. It wraps the caller's listener so the picker is
 * popped off the back stack before the host is passed on. setHosts hands its list straight to that
 * single fragment, which is reused each time it is shown.
 */
package com.server.auditor.ssh.client.hostpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public final class ChainingHostPicker {

    private FragmentManager fragmentManager;

    private HostPickerFragment picker = new HostPickerFragment();

    private int containerId;

    private Context context;

    private HostPickerFragment.HostSelectListener listener;

    public ChainingHostPicker(
        Context context,
        FragmentManager fragmentManager,
        int containerId,
        HostPickerFragment.HostSelectListener listener
    ) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.listener = listener;

        picker.setMode(HostListFragment.FragmentMode.PortForwarding);
        picker.selectGroup((Long)null);
        // The picker is popped before the outer listener runs, so the listener sees the container
        // already restored to its previous fragment.
        picker.setListener((host) -> {
            hidePicker();
            ChainingHostPicker.this.listener.onHostSelected(host);
        });
    }

    private void showPicker() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing the container and adding the change to the back stack lets hidePicker, or the
        // system back button, bring back the previous fragment with one popBackStack.
        transaction.replace(containerId, picker);
        transaction.addToBackStack((String)null);
        transaction.commit();
    }

    private boolean hidePicker() {
        if (isPickerShown()) {
            fragmentManager.popBackStack();
            return true;
        } else {
            return false;
        }
    }

    public void inflateInto(ViewGroup parent) {
        LayoutInflater.from(context).inflate(R.layout.chaining_host_picker, parent);
        // Each tap flips between showing and hiding, judged by what the container currently holds
        // rather than by a stored flag.
        parent.setOnClickListener((v) -> {
            if (isPickerShown()) {
                hidePicker();
            } else {
                showPicker();
            }
        });
    }

    private boolean isPickerShown() {
        // Checks the type rather than the instance, so any HostPickerFragment in the container
        // counts as shown.
        return fragmentManager.findFragmentById(containerId) instanceof HostPickerFragment;
    }

    public void setHosts(List<Host> hosts) {
        picker.setHosts(hosts);
    }
}
