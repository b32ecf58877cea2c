/*
 * Shows one known host taken from the fragment arguments: its address with brackets removed, its
 * key, and a list of saved hosts whose address equals the known host's address without the port.
 * Tapping a listed host asks the hosting SshNavigationDrawerActivity to connect to it. While the
 * view exists, a grid helper is attached to the list. FlagHolder events mark the view's lifetime:
 * false when it is created and true when it is destroyed.
 */
package com.server.auditor.ssh.client.layout.knownhosts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.layout.base.BaseScrollWithBgFragment;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.hosts.list.HostsAdapter;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import java.util.ArrayList;
import java.util.List;

public class KnownHostInfoFragment extends BaseScrollWithBgFragment implements Countable, GroupItemCallback {

    /**
     * Holds the hosts shown in the list, in the same order as the adapter items, so a click
     * position indexes straight into it.
     */
    private List<Host> matchingHosts = new ArrayList<>();
    protected ResponsiveGridHelper eventSender = new ResponsiveGridHelper();


    /**
     * Puts the known host into the arguments under the key that onCreateView reads back. Create
     * the fragment only through this method, or building the view throws.
     */
    public static KnownHostInfoFragment newInstance(KnownHost knownHost) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("known_host_key", knownHost);

        final KnownHostInfoFragment fragment = new KnownHostInfoFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the attach and the event from onCreateView, pairing this FlagHolder(true) with
        // the FlagHolder(false) posted there.
        eventSender.detach();
        EventBusProvider.getBus().post(new FlagHolder(true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.known_host_info_fragment, container, false);
        final KnownHost knownHost = getArguments().getParcelable("known_host_key");

        // A missing known host in the arguments is a setup error, so the view is not built.
        if (knownHost == null) {
            throw new IllegalArgumentException("KnownHost may not be null");
        }

        final TextView titleTextView = rootView.findViewById(R.id.editForTitleOfKnownHost);
        final TextView textViewKnownHostitem = rootView.findViewById(R.id.editForKnownHostKey);

        titleTextView.setText(knownHost.getHost().replace("[", "").replace("]", ""));
        textViewKnownHostitem.setText(knownHost.getKey());

        // For "[example.com]:2222" the parts are "[example.com]" and "2222", and stripping the
        // brackets from the first gives "example.com". A value with no colon yields a single part.
        final String[] knownHostaddr = knownHost.getHost().split(":");
        //Get known host address without port number
        String addr = knownHostaddr[0].replace("[", "").replace("]", "");
        //Get all hosts
        List<Host> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();

        // Cleared first so that a recreated view does not keep matches from an earlier pass.
        matchingHosts.clear();
        for (Host host : hosts) {
            Host copyHost = host;

            // The match is exact string equality with the saved host's address, so a different
            // case or form does not match. The hosts section is made visible only when at least
            // one host matches.
            if (addr.equals(copyHost.getHost())) {
                matchingHosts.add(copyHost);

                rootView.findViewById(R.id.hostsLayout).setVisibility(View.VISIBLE);
            }
        }

        List<HostsAdapter.ListItem> hostAdapter = new ArrayList<>();
        for (Host host : matchingHosts) {
            hostAdapter.add(new HostsAdapter.ListItem(host));
        }
        RecyclerView recycleHosts = rootView.findViewById(R.id.known_hosts_recycler_view);
        recycleHosts.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleHosts.setAdapter(new HostsAdapter(hostAdapter, this));

        eventSender.attach(getActivity(), recycleHosts);
        EventBusProvider.getBus().post(new FlagHolder(false));


        return wrapContent(rootView);
    }

    /**
     * Checking a row is not handled here, and returning false reports that.
     */
    @Override
    public boolean onItemCheck(int position, GroupSelectionListener callback) {
        return false;
    }

    /**
     * Connects to the matching host at the tapped position. The activity must be a
     * SshNavigationDrawerActivity, or the cast fails.
     */
    @Override
    public void onItemClick(int position, GroupSelectionListener callback) {
        ((SshNavigationDrawerActivity) getActivity()).connect(matchingHosts.get(position));
    }

    /**
     * Long presses are reported as not handled.
     */
    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener callback) {
        return false;
    }

    @Override
    public int getCount() {
        return R.string.known_hosts_title;
    }
}
