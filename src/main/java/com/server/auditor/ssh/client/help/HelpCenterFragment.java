/*
 * Shows a fixed help-center layout with no logic of its own. getCount supplies the title string
 * resource rather than any count, which is how the Countable contract is used here.
 */
package com.server.auditor.ssh.client.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;

/**
 * The help center: how the main screens are used.
 */
public class HelpCenterFragment extends Fragment implements Countable {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nav_help_center_fragment, container, false);
    }

    @Override
    public int getCount() {
        return R.string.help_center_title;
    }
}
