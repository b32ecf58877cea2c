/*
 * Hosts two SftpFragment2 panes as the two pages of a tabbed ViewPager, each paired with a
 * ConnectionTarget that receives its host or bucket choice. onCreate must run before onCreateView:
 * it drops panes the child FragmentManager restored, then builds the panes, their targets and one
 * shared SftpTransferManager. onCreateView fills ConnectionLoader's two connection fields and
 * opens each one as soon as its pane has a view. Every open, whether from start-up, a host pick, a
 * bucket pick or the close-all option, goes through ConnectionLoader, which reports back through
 * an SftpConnectionCallback bound to the pane.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.Bucket;
import com.google.android.material.tabs.TabLayout;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.hostpicker.HostPickerFragment;
import com.server.auditor.ssh.client.hosts.list.HostDeleteCallback;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sftpbrowser.SftpConnector;
import com.server.auditor.ssh.client.sftpbrowser.SftpTransferManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SFTP screen of the main drawer: the container of the two file panes (SftpFragment2), shown
 * as the two tabs of a pager; each pane opens its own connection (the local storage at first).
 */
public class SftpFragment extends Fragment implements Countable {

    /**
     * Page 0 of the pager; its connection is read from ConnectionLoader.connection.
     */
    SftpFragment2 firstFragment;
    /**
     * Page 1 of the pager; its connection is read from ConnectionLoader.nextConnection.
     */
    SftpFragment2 secondFragment;
    ViewPager viewPager;
    TabLayout tabLayout;
    /** Set while a command started from a pane runs in a terminal. */
    protected boolean isEnabled2;
    ConnectionTarget firstConnectionTarget;
    ConnectionTarget secondConnectionTarget;
    /**
     * Starts as the first pane's target; runSnippet repoints it to the pane a command came from.
     */
    ConnectionTarget activeConnectionTarget;
    /**
     * Holds both panes' current connections; onCreateView only fills its fields while they are
     * null, so values already set survive a recreated view.
     */
    final ConnectionLoader connectionLoader = new ConnectionLoader(this);
    /**
     * Read only in onCreateView, and only while the loader's first connection is still null.
     */
    private Connection startConnection;
    private List connections = new ArrayList();
    private HostDeleteCallback hostsCallback;

    public void setConnections(List connections) {
        this.connections = connections;
    }

    public void setHostsCallback(HostDeleteCallback hostsCallback) {
        this.hostsCallback = hostsCallback;
    }

    /** The connection the first pane opens with; the local storage when none is set. */
    public void setConnection(Connection connection) {
        startConnection = connection;
    }

    /** Whether a back press is taken by the panes. */
    public boolean canGoBack() {
        // With no pager yet this returns true; otherwise the pane on the current page decides.
        SftpFragment2 pane = currentPane();
        return pane == null || pane.canHandleBack();
    }

    /** The delete key deletes the current pane's selection. */
    public void onDeleteKey() {
        SftpFragment2 pane = currentPane();
        // Acts only while the pane has an action mode open; the delete is sent through the action
        // mode's own delete menu item, so the pane handles it exactly as a tap on that item.
        if (pane != null && pane.actionMode != null) {
            pane.onActionItemClicked(pane.actionMode, pane.actionMode.getMenu().findItem(R.id.delete));
        }
    }

    private SftpFragment2 currentPane() {
        if (viewPager == null) {
            return null;
        }
        // Any page other than 0 maps to the second pane, matching the adapter's two pages.
        return viewPager.getCurrentItem() == 0 ? firstFragment : secondFragment;
    }

    public boolean isEnabled() {
        return isEnabled2;
    }

    protected boolean isTabSwitchable() {
        // Handed to each pane's setInTerminal in onCreate; it always returns false here.
        return false;
    }

    public boolean onOptionSelected(int id) {
        return false;
    }

    /** Runs a command in a terminal of the host that pane fragmentId (0 or 1) shows. */
    public void runSnippet(String command, int fragmentId) {
        // Any fragmentId other than 1, not just 0, selects the first pane.
        activeConnectionTarget = fragmentId == 1 ? secondConnectionTarget : firstConnectionTarget;
        // The startup snippet is set on the result of cloneConnection rather than on the pane's
        // connection object itself.
        Connection connection = activeConnectionTarget.getConnection().cloneConnection();
        connection.getOrCreateSshPropertiesIfNotExist().setStartupSnippet(new SnippetItem(command, -1L));
        // Read back through isEnabled.
        isEnabled2 = true;
        TerminalConnectionManager.startTerminalSession(getActivity(), connection);
    }

    @Override
    public int getCount() {
        // Answers with a string resource id rather than a number of items.
        return R.string.nav_sftp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // After a restore the child manager brings back earlier SftpFragment2 instances, while the
        // adapter only ever returns the panes built below; removing them with commitNow makes the
        // removal finish before those new panes exist.
        if (savedInstanceState != null) {
            FragmentManager childManager = getChildFragmentManager();
            FragmentTransaction removal = childManager.beginTransaction();
            for (Fragment restored : childManager.getFragments()) {
                if (restored instanceof SftpFragment2) {
                    removal.remove(restored);
                }
            }
            removal.commitNow();
        }
        // New panes are made on every onCreate, restored or not, so the pane fields always point
        // at the instances the adapter serves.
        firstFragment = new SftpFragment2();
        secondFragment = new SftpFragment2();
        firstConnectionTarget = new ConnectionTarget(firstFragment);
        secondConnectionTarget = new ConnectionTarget(secondFragment);
        activeConnectionTarget = firstConnectionTarget;
        // One SftpTransferManager is shared by both panes, and it is given both of them.
        SftpTransferManager transferManager = new SftpTransferManager(this);
        transferManager.setFragments(Arrays.<Fragment>asList(firstFragment, secondFragment));
        for (ConnectionTarget target : Arrays.asList(firstConnectionTarget, secondConnectionTarget)) {
            target.pane.setFileActionHandler(transferManager);
            // Each pane's host and bucket picks come back to its own target, which knows which
            // pane to open the choice in.
            target.pane.setHostPickerCallback(target);
            target.pane.setInTerminal(isTabSwitchable());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sftp_fragment, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tabLayout);
        // The adapter returns the panes built in onCreate, so that method must already have run.
        viewPager.setAdapter(new PanesAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new SftpPageChangeListener(this));
        tabLayout.setupWithViewPager(viewPager);
        // The first pane starts with the connection given to setConnection, or the local storage
        // when none was given.
        if (connectionLoader.connection == null) {
            connectionLoader.connection = startConnection != null ? startConnection : SftpConnector.LOCAL_CONNECTION;
        }
        if (connectionLoader.nextConnection == null) {
            connectionLoader.nextConnection = SftpConnector.LOCAL_CONNECTION;
        }
        // The pager has not created its pages yet at this point, so both opens are deferred until
        // each pane has a view.
        openWhenShown(connectionLoader.connection, firstFragment);
        openWhenShown(connectionLoader.nextConnection, secondFragment);
        return view;
    }

    /** The pages are made at the pager's first layout; a pane is connected once it has its view. */
    private void openWhenShown(Connection connection, SftpFragment2 pane) {
        // Until the pager has created the pane's view, the same call is posted again to run after
        // the pending layout pass.
        if (pane.getView() == null) {
            viewPager.post(() -> openWhenShown(connection, pane));
            return;
        }
        connectionLoader.openConnection(connection, pane);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sftp2_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.close_all_sftp) {
            // Close-all reopens the local storage in both panes through the normal open path.
            setConnectionFor(firstFragment, SftpConnector.LOCAL_CONNECTION);
            setConnectionFor(secondFragment, SftpConnector.LOCAL_CONNECTION);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the connection in the pane; it becomes that pane's connection once connected, so a
     * failed or cancelled one falls back to the last working one.
     */
    public void setConnectionFor(SftpFragment2 pane, Connection connection) {
        connectionLoader.openConnection(connection, pane);
    }

    /** A permission answer handed on to the panel that asked. */
    public static class PermissionResultEvent {
        private final int requestCode;
        private final String[] permissions;
        private final int[] grantResults;

        public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public int[] getGrantResults() {
            return grantResults;
        }
    }

    /** The connections of the two panes and their opening. */
    static class ConnectionLoader {
        /**
         * The first pane's current connection, read by ConnectionTarget.getConnection for page 0.
         */
        final SftpFragment fragment;
        Connection connection;
        /**
         * The second pane's current connection, read for every pane other than the first.
         */
        Connection nextConnection;

        ConnectionLoader(SftpFragment fragment) {
            this.fragment = fragment;
        }

        void openConnection(Connection connection, SftpFragment2 tab) {
            // With the fragment detached there is no activity to connect from, and the request is
            // dropped.
            if (fragment.getActivity() == null) {
                return;
            }
            // The result arrives at an SftpConnectionCallback bound to this loader and the pane.
            new SftpConnector(fragment.getActivity()).connect(connection, -1, new SftpConnectionCallback(this, tab));
        }

        void openBucket(S3Connection s3Connection, SftpFragment2 tab) {
            // The bucket's access and secret keys become BasicAWSCredentials, the region name is
            // passed alongside, and the result comes back as it does for openConnection.
            new SftpConnector(fragment.getActivity()).connectS3(
                    new BasicAWSCredentials(s3Connection.getAccessKey(), s3Connection.getSecretKey()),
                    s3Connection.getBucket(), s3Connection.getRegionName(), new SftpConnectionCallback(this, tab));
        }
    }

    /** One pane's choice of host or bucket. */
    class ConnectionTarget implements HostPickerFragment.HostSelectListener, HostPickerFragment.BucketSelectListener {
        final SftpFragment2 pane;

        ConnectionTarget(SftpFragment2 pane) {
            this.pane = pane;
        }

        Connection getConnection() {
            // Any pane other than firstFragment reads nextConnection.
            return pane == firstFragment ? connectionLoader.connection : connectionLoader.nextConnection;
        }

        @Override
        public void onHostSelected(Host host) {
            // The Host itself is passed on as the Connection to open.
            setConnectionFor(pane, host);
        }

        @Override
        public void onBucketSelected(HostBucketWrapper selectedBucket) {
            // A bucket bypasses setConnectionFor and opens through the loader's S3 path instead.
            connectionLoader.openBucket(selectedBucket.getS3Connection(), pane);
        }
    }

    /**
     * Serves exactly two pages, always the two panes built in onCreate, titled after each pane's
     * SSH alias.
     */
    private class PanesAdapter extends FragmentPagerAdapter {
        PanesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? firstFragment : secondFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SftpFragment2 pane = position == 0 ? firstFragment : secondFragment;
            // The title is empty until the pane's SFTP connection has an SSH side, for example
            // before the pane has connected.
            if (pane.getSftpConnection() == null || pane.getSftpConnection().getSshConnection() == null) {
                return "";
            }
            return pane.getSftpConnection().getSshConnection().getAlias();
        }
    }

    /**
     * An S3 bucket to browse: the keys it is reached with, the bucket and its region.
     */
    public static class S3Connection implements Parcelable {
        /**
         * Parcelable requires this public static CREATOR field to rebuild instances from a Parcel.
         */
        public static final Creator<S3Connection> CREATOR = new S3ConnectionCreator();

        private final String mAccessKey;
        private final String mSecretKey;
        private final Bucket mBucket;
        private final String mBucketLocation;

        public S3Connection(String accessKey, String secretKey, Bucket bucket, String bucketLocation) {
            mAccessKey = accessKey;
            mSecretKey = secretKey;
            mBucket = bucket;
            mBucketLocation = bucketLocation;
        }

        /**
         * Reads the fields in the order writeToParcel writes them: access key, secret key, bucket
         * name, region; only the name travels, so the rebuilt Bucket carries its name alone.
         */
        S3Connection(Parcel in) {
            mAccessKey = in.readString();
            mSecretKey = in.readString();
            mBucket = new Bucket(in.readString());
            mBucketLocation = in.readString();
        }

        public String getAccessKey() {
            return mAccessKey;
        }

        public String getSecretKey() {
            return mSecretKey;
        }

        public Bucket getBucket() {
            return mBucket;
        }

        public String getRegionName() {
            return mBucketLocation;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so there are no special contents to report.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mAccessKey);
            dest.writeString(mSecretKey);
            // Only the bucket's name is written, so mBucket must be non-null here.
            dest.writeString(mBucket.getName());
            dest.writeString(mBucketLocation);
        }
    }
}
