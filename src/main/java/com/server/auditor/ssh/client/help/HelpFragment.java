/*
 * Inflates the help section and wires its help-center row to the hosting drawer activity's
 * showHelp. getCount gives the title string resource for Countable.
 */
package com.server.auditor.ssh.client.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

/**
 * The drawer's help and feedback section: opens the help center or writes to support.
 */
public class HelpFragment extends Fragment implements Countable {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_help_fragment, container, false);
        view.findViewById(R.id.nav_help_center).setOnClickListener(v -> {
            // Outside the drawer activity the tap does nothing. The same holds once the fragment
            // is detached, since getActivity is then null and fails the instanceof.
            if (getActivity() instanceof SshNavigationDrawerActivity) {
                ((SshNavigationDrawerActivity) getActivity()).showHelp();
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return R.string.help_title;
    }
}
