/*
 * Screen for editing the ordered list of intermediate hosts used to reach a target address.
 * newInstance packs the target address, the existing chain and the host being edited into
 * arguments. onCreate reads them, copies the chain's hosts into hostList and hands that list to
 * the adapter. A host chosen in the embedded picker is held in pickedHost and inserted at the
 * front of the list the next time the view is built. saveHost writes hostList back into the chain,
 * reports it to the listener if one is set and pops the back stack.
 */
package com.server.auditor.ssh.client.layout.chaining;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.chaining.ChainingHostsAdapter;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.hosteditor.BaseFragment;
import com.server.auditor.ssh.client.hostpicker.ChainingHostPicker;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Chaining hosts editing
 */
public class ChainingHostsEditFragment extends BaseFragment implements Countable {
    /**
     * Chain passed in through arguments. It is null when there is none, and saveHost then creates
     * one only if a listener is set.
     */
    private ChainingHost chainingHosts;
    private String hostAddress;
    /**
     * Set by the picker callback, then consumed and cleared in setupViews so the host is added
     * only once.
     */
    private Host pickedHost;
    private Host editedHost;
    private ChainingHostsAdapter adapter;
    /**
     * Working copy of the chain, in order; the host at index 0 is the one named in the connection
     * text.
     */
    private List<Host> hostList;
    private Button clearAllButton;
    private TextView connectionToView;
    /**
     * Optional; without it saveHost does not report the edited chain to anyone.
     */
    private OnChainChangedListener chainChangedListener = null;

    public ChainingHostsEditFragment () {
        hostList = new ArrayList<>();
    }

    public static ChainingHostsEditFragment newInstance(String hostAddress, ChainingHost existingHosts, Host editedHost) {
        ChainingHostsEditFragment fragment = new ChainingHostsEditFragment();
        Bundle args = new Bundle();
        args.putString("bundle_host_key", hostAddress);
        args.putParcelable("bundle_chaining_hosts_key", existingHosts);
        args.putParcelable("bundle_edited_host", editedHost);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupViews(View rootView) {
        ChainingHostPicker chainingHostPicker =
                new ChainingHostPicker(getActivity(), getFragmentManager(), R.id.content_frame, host -> pickedHost = host);

        //inflate host picker into root
        chainingHostPicker.inflateInto((ViewGroup) rootView.findViewById(R.id.host_picker_root));
        ExpandableLinearLayout expandableLayout = rootView.findViewById(R.id.expandable_layout);
        expandableLayout.setDuration(500);
        expandableLayout.collapse();
        expandableLayout.setClosePosition(expandableLayout.getCurrentPosition());

        // Each time the view is built, a host picked since the last build goes to the front of
        // both the list and the adapter and is then cleared.
        if (pickedHost != null) {
            hostList.add(0, pickedHost);
            adapter.addHost(pickedHost);
            pickedHost = null;
        }

        connectionToView = rootView.findViewById(R.id.connectionToTextView);
        connectionToView.setText(String.format(getString(R.string.chaining_connection_to), hostAddress));

        // Replaces the text set just above with the first chained host's header when the list is
        // not empty.
        refreshHostList(chainingHostPicker);

        RecyclerView recyclerView = rootView.findViewById(R.id.hostsRecyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.getItemAnimator().setRemoveDuration(500);
        recyclerView.getItemAnimator().setMoveDuration(500);
        recyclerView.getItemAnimator().setChangeDuration(500);
        recyclerView.setLayoutManager(new ChainingLayoutManager(this, getContext()));

        recyclerView.setAdapter(adapter);

        TextView finalHostTextView = rootView.findViewById(R.id.finalHostTextView);
        finalHostTextView.setText(hostAddress);

        clearAllButton = rootView.findViewById(R.id.clearAllButton);

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (hostList.size() > 0) {
            clearAllButton.setVisibility(View.VISIBLE);
        } else {
            clearAllButton.setVisibility(View.INVISIBLE);
        }

        // Clearing empties the list and the adapter together, refreshes what the picker offers and
        // reopens the expandable area.
        clearAllButton.setOnClickListener(view1 -> {
            hostList.clear();
            adapter.clearHosts();
            refreshHostList(chainingHostPicker);
            expandableLayout.expand();
            clearAllButton.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * With a listener, a missing chain is first created from hostList with a null first argument
     * and then reported; in every case the screen then pops itself off the back stack.
     */
    @Override
    protected void saveHost() {
        if (chainChangedListener != null) {
            if (chainingHosts != null) {
                chainingHosts.setHostList(hostList);
            } else {
                chainingHosts = new ChainingHost(null, hostList);
            }
            chainChangedListener.onChainChanged(chainingHosts);

        }
        if (chainingHosts != null) {
            chainingHosts.setHostList(hostList);
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("bundle_host_key")) {
                hostAddress = getArguments().getString("bundle_host_key");
            }
            if (getArguments().containsKey("bundle_chaining_hosts_key")) {
                chainingHosts = getArguments().getParcelable("bundle_chaining_hosts_key");
            }
            if (getArguments().containsKey("bundle_edited_host")) {
                editedHost = getArguments().getParcelable("bundle_edited_host");
            }
        }
        if (chainingHosts != null) {
            // The working list starts as a copy of the incoming chain's hosts; edits stay local
            // until saveHost.
            hostList.addAll(chainingHosts.getHostList());
        }

        // Built in onCreate, before any view exists, so setupViews can add a picked host to it.
        adapter = new ChainingHostsAdapter(getContext());
        adapter.setHosts(hostList);
    }

    public void setOnChainChangedListener(OnChainChangedListener chainChangedListener) {
        this.chainChangedListener = chainChangedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.chaining_hosts_edit_fragment, container, false);

        setupViews(rootView);

        return wrapContent(rootView);
    }

    @Override
    public boolean isHostnameEmpty() {
        return false;
    }

    /**
     * Example: with editedHost E and chain [A, B], the picker gets [E, A, B] and the text names
     * A's header. E is skipped if it is already in the chain, and an empty chain makes the text
     * name hostAddress.
     */
    private void refreshHostList(ChainingHostPicker chainingHostPicker) {
        List<Host> hostsToPick = new ArrayList<>();
        // The picker leaves out the edited host and the hosts already in the chain.
        if (editedHost != null && (!hostList.contains(editedHost))) {
            hostsToPick.add(editedHost);
        }
        hostsToPick.addAll(hostList);
        chainingHostPicker.setHosts(hostsToPick);
        if (connectionToView != null) {
            connectionToView.setText(String.format(getString(R.string.chaining_connection_to), hostList.isEmpty()
                    ? hostAddress : hostList.get(0).getHeaderText()));
        }
    }

    @Override
    public int getCount() {
        return R.string.edit_chain;
    }

    public interface OnChainChangedListener{
        void onChainChanged(ChainingHost chainingHost);
    }

}
