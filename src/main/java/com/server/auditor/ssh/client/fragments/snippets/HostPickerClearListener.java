/*
 * Clears the port knocking editor's chosen host from the fragment, its picker and the edited
 * model, then rebuilds the picker view and hides this clear control.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;

class HostPickerClearListener implements View.OnClickListener {
    final PortKnockingEditFragment fragment;
    final View view;

    HostPickerClearListener(PortKnockingEditFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        fragment.selectedHost = null;
        fragment.hostPicker.setHost(null);
        if (fragment.editedModel != null) {
            fragment.editedModel.setHostId(0L);
        }
        // Old picker views are removed first so the root holds just one freshly inflated picker.
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.host_picker_root);
        vg.removeAllViews();
        fragment.hostPicker.inflateInto(vg);
        fragment.hostPickerLayout.setVisibility(View.GONE);
    }
}
