/*
 * Shows the currently chosen host as an icon and a label, and opens a picker fragment in the given
 * container when tapped. In SFTP mode a new tabbed ViewPagerHostPickerFragment is opened each
 * time. In any other mode one reusable HostPickerFragment is opened, in the mode passed to the
 * constructor. When that fragment reports a host, the picker is popped, the caller's listener is
 * told, and the label is redrawn. inflateInto must run before a host is reported or setIcon or
 * setLabel is called, because only it finds the icon and title views.
 */
package com.server.auditor.ssh.client.hostpicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

public final class HostPickerView {


    private final HostPickerFragment picker = new HostPickerFragment();

    private TextView titleView;

    private ImageView iconView;

    private final HostPickerFragment.HostSelectListener listener;

    private final Context context;

    private Host selectedHost;

    private HostListFragment.FragmentMode pickerType;

    private int containerId;

    private FragmentManager fragmentManager;

    /**
     * Defaults to alias, then user@host, then host; setLabelFormatter can swap in
     * AliasOrHostFormatter or HostnameFormatter.
     */
    private LabelFormatter<Host> labelFormatter = new UserHostLabelFormatter();

    public HostPickerView(
            Context ctx,
            FragmentManager fragmentManager,
            int containerId,
            HostListFragment.FragmentMode pickerType,
            HostPickerFragment.HostSelectListener listener) {
        this.context = ctx;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.pickerType = pickerType;
        this.listener = listener;

        this.picker.setMode(pickerType);
        picker.selectGroup((Long) null);
        // Dismissing first means the caller's listener runs with the picker already gone from the
        // container.
        picker.setListener(newHost -> {
            HostPickerView.this.dismissPicker();
            HostPickerView.this.listener.onHostSelected(newHost);

            // refreshLabel reads selectedHost, so the field has to be set before the call.
            selectedHost = newHost;
            refreshLabel();
        });
    }

    private void showPicker() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, picker);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    private void showTabbedPicker() {
        ViewPagerHostPickerFragment pickerFragment = new ViewPagerHostPickerFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, pickerFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    private void refreshLabel() {
        if (selectedHost != null) {
            // A non-zero id gets the OS icon and the formatted label. Id 0 gets only a generic
            // icon chosen by connection type, and the title text stays as it was.
            if (selectedHost.getId() != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(OsIconProvider.getLoader(selectedHost.getOsModelType()).load(context));
                titleView.setText(labelFormatter.format(selectedHost));
            } else {
                if (selectedHost.getType() == ConnectionType.none) {
                    iconView.setImageResource(R.drawable.ic_host_active);
                } else {
                    iconView.setImageResource(R.drawable.ic_new_circled_android_active);
                }
            }
        }
    }

    public void setHost(Host selectedHost) {
        // Goes through the picker's listener, so setting a host acts like picking one: the picker
        // is dismissed if shown, the caller's listener fires, and the label refreshes.
        picker.selectHost(selectedHost);
    }

    private boolean isPickerShown() {
        // ViewPagerHostPickerFragment does not extend HostPickerFragment, so this returns false
        // while the tabbed picker fills the container.
        return fragmentManager.findFragmentById(containerId) instanceof HostPickerFragment;
    }

    public void inflateInto(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.host_picker, parent);
        iconView = (ImageView) view.findViewById(R.id.hostImageView);
        titleView = (TextView) view.findViewById(R.id.hostTextView);
        parent.setOnClickListener((v) -> {
            // SFTP gets the tabbed picker with hosts and S3 buckets; any other mode gets the plain
            // host list.
            if (pickerType == HostListFragment.FragmentMode.SFTP) {
                showTabbedPicker();
                return;
            }
            showPicker();
        });
    }

    public void setLabelFormatter(LabelFormatter<Host> labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    public void setIcon(Drawable osIcon) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(osIcon);
    }

    public void setLabel(String label) {
        titleView.setText(label);
    }

    /**
     * Returns whether a picker was popped, so callers can tell if anything was closed.
     */
    public boolean dismissPicker() {
        if (isPickerShown()) {
            fragmentManager.popBackStack();
            return true;
        } else {
            return false;
        }
    }
}
