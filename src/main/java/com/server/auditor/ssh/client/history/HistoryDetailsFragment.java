/*
 * Builds a details screen for one history entry from arguments packed by newInstance. It binds the
 * entry, its SSH or Telnet properties and a small view model into the data-bound layout. The
 * options menu reports "add to hosts" to the caller through the parceled ResultReceiver and hands
 * "delete" to UsedHostHelper's confirmation dialog. The fragment must be created through
 * newInstance, since onCreate reads both values from the arguments without a null check.
 */
package com.server.auditor.ssh.client.history;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.databinding.ConnectionDetailsBinding;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;

/**
 * Shows one connection-history entry: its alias, time, relative date and the connection's
 * properties. "Add to hosts" reports back through the receiver given to newInstance (the caller
 * then opens the entry as a host to save); "Delete" asks before removing the entry.
 */
public class HistoryDetailsFragment extends Fragment {

    private static final String ARG_HOST = "used_host";
    private static final String ARG_RECEIVER = "result_receiver";

    /**
     * Both are read from the arguments in onCreate, so they are set before onCreateView or any
     * menu callback runs.
     */
    private UsedHost mHost;
    private ResultReceiver mResultReceiver;

    public static HistoryDetailsFragment newInstance(UsedHost host, ResultReceiver receiver) {
        HistoryDetailsFragment fragment = new HistoryDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_HOST, host);
        args.putParcelable(ARG_RECEIVER, receiver);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mHost = getArguments().getParcelable(ARG_HOST);
        mResultReceiver = getArguments().getParcelable(ARG_RECEIVER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConnectionDetailsBinding binding = DataBindingUtil.inflate(inflater, R.layout.history_details_fragment, container, false);
        // Telnet entries show their Telnet properties, and every other connection type falls back
        // to the SSH properties.
        ConnectionRemoteProperties remoteProperties = mHost.getType() == ConnectionType.telnet
                ? mHost.getTelnetProperties() : mHost.getSshProperties();
        // UsedHostHelper computes the time and relative-date strings into a Bundle under the keys
        // read below.
        Bundle history = UsedHostHelper.createHistoryArguments(getContext(), mHost);
        String alias = mHost.getAlias();
        binding.setConnection(mHost);
        binding.setProperties(remoteProperties);
        binding.setRemoteProperties(remoteProperties);
        // A null or empty alias is replaced by the host address, so the title row still has text.
        // Status and error are passed as null, which hides those rows on this screen.
        binding.setState(new HistoryDetailsViewModel(alias == null || alias.isEmpty() ? mHost.getHost() : alias,
                history.getString("history_time"), history.getString("relative_date"), null, null));
        return binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_to_host) {
            // Result code 0 with no data is the whole signal, and the receiver's owner decides
            // what to open.
            mResultReceiver.send(0, null);
            return true;
        } else if (item.getItemId() == R.id.delete) {
            // Nothing is deleted here: the helper asks for confirmation first.
            UsedHostHelper.showRecentConnectionDeleteDialog(this, mHost);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * What the details screen shows of the history entry; empty values hide their rows.
     */
    public static class HistoryDetailsViewModel extends BaseObservable {
        private final String mAlias;
        private final String mHistoryTime;
        private final String mRelativeDate;
        private final String mStatus;
        private final String mErrorMessage;

        public HistoryDetailsViewModel(String alias, String historyTime, String relativeDate,
                                       String status, String errorMessage) {
            mAlias = alias;
            mHistoryTime = historyTime;
            mRelativeDate = relativeDate;
            mStatus = status;
            mErrorMessage = errorMessage;
        }

        @Bindable
        public String getAlias() {
            return mAlias;
        }

        @Bindable
        public String getHistoryTime() {
            return mHistoryTime;
        }

        @Bindable
        public String getRelativeDate() {
            return mRelativeDate;
        }

        @Bindable
        public String getStatus() {
            return mStatus;
        }

        @Bindable
        public String getErrorMessage() {
            return mErrorMessage;
        }
    }
}
