/*
 * Handles a type change on a rule row's spinner. It reports the chosen protocol to the row's
 * listener and relabels the port field for the chosen type.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.portknock.KnockProtocol;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final PortKnockingAdapter.EditableRuleViewHolder holder;

    SpinnerSelectionListener(PortKnockingAdapter.EditableRuleViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // NO_POSITION means the holder has no current adapter row, so nothing is reported then;
        // the relabeling below still runs.
        int adapterPosition = holder.getAdapterPosition();
        if (holder.listener != null && adapterPosition != RecyclerView.NO_POSITION) {
            // The spinner index is used as the KnockProtocol ordinal, matching how binding sets
            // the selection.
            holder.listener.onTypeChanged(adapterPosition, KnockProtocol.values()[position]);
        }

        // Index 2 is the Pause label, so the field switches to duration wording; TCP and UDP show
        // the port wording.
        if (holder.typeSpinner.getSelectedItemPosition() != 2) {
            holder.portField.setFloatingLabelText(holder.portField.getContext().getString(R.string.port_knocking_port_title));
            holder.portField.setHint(holder.portField.getContext().getString(R.string.port_knocking_port_title));
        } else {
            holder.portField.setFloatingLabelText(holder.portField.getContext().getString(R.string.port_knocking_time_title));
            holder.portField.setHint(holder.portField.getContext().getString(R.string.port_knocking_duration_text));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
