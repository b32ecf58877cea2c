/*
 * Hosts the host picker as a child fragment and owns the bottom panel holding the run button,
 * which the picker's action mode shows and hides. onViewCreated inflates the panel, then reuses a
 * picker already in the child container or creates a new one. It hands the picker this panel, the
 * knocking item and the run button. setKnockingItem therefore has to be called before the view is
 * created, or the picker gets a null item.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.models.PortKnockingItem;

public class PortKnockingFragment extends Fragment implements ActionModeListener, Countable {
    private ViewGroup actionContainer;
    private ViewGroup bottomPanel;

    private PortKnockingItem knockingItem;

    @Override
    public int getCount() {
        // Returns a string resource id, not a count; it names the title shown for this screen.
        return R.string.choose_destination;
    }

    public void setKnockingItem(PortKnockingItem knockingItem) {
        this.knockingItem = knockingItem;
    }

    @Override
    public void onPrepare() {
        // The panel is added and shown only while no view with the bottom_snippet_container id is
        // found inside actionContainer.
        if (actionContainer.findViewById(R.id.bottom_snippet_container) == null) {
            actionContainer.setVisibility(View.VISIBLE);
            actionContainer.addView(bottomPanel);
        }
    }

    @Override
    public void onDismiss() {
        actionContainer.removeAllViews();
        if (actionContainer.getChildCount() > 0) {
            actionContainer.removeView(bottomPanel);
        }
        // The container is hidden once it has no children left.
        if (actionContainer.getChildCount() == 0) {
            actionContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.port_knocking_picker, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionContainer = (ViewGroup) view.findViewById(R.id.port_knocking_action_container);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        bottomPanel = (ViewGroup) inflater.inflate(R.layout.button_port_knocking_executor_layout, actionContainer, false);

        PortKnockingHostPickerFragment fragment = (PortKnockingHostPickerFragment) getChildFragmentManager()
                .findFragmentById(R.id.port_knocking_host_picker_container);
        // A picker restored by the child manager is reused instead of adding a second one; the
        // setters below still run for both cases, so a restored picker gets this view's panel,
        // item and button.
        boolean restored = fragment != null;
        if (!restored) {
            fragment = new PortKnockingHostPickerFragment();
        }
        fragment.setPanel(this);
        fragment.setKnockingItem(knockingItem);
        fragment.setRunButton((Button) bottomPanel.findViewById(R.id.run_port_knocking));

        // Only a newly created picker is added through a transaction.
        if (!restored) {
            FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            tran.add(R.id.port_knocking_host_picker_container, fragment);
            tran.commit();
        }
    }
}
