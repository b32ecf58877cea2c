/*
 * A terminal-screen variant of SftpFragment that also acts as a CommandsPanel, launching terminal
 * sessions that run a command against the connection of one of its two panes. While started, it
 * shows the activity's tab layout, receives permission results from the event bus and posts
 * ConnectInitialEvent. runSnippet picks the pane by id and prefers the connection of a matching
 * active terminal session. It then attaches the command as a startup snippet with a short label,
 * flags it for quick SFTP editing and starts the session.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class SftpTerminalFragment extends SftpFragment implements CommandsPanel {

    /**
     * Shorten string containing command name and argument as
     * following: "cat" and "alpine"
     *
     * @param command like "cat ~/foo/bar/tmp/1529347978750_alpine; exit"
     * @return string like "cat alpine".
     */
    private String shortenCommand(String command) {
        command = command.replace("; exit", "");
        String[] arr = command.split(" ");
        StringBuilder sb = new StringBuilder();

        sb.append(arr[0]); // name
        sb.append(" ");

        // Precondition: the command needs at least one space, or arr[1] is out of range. Tracing
        // the javadoc's input gives "cat 1529347978750_alpine", because the whole last path
        // segment is kept.
        arr = arr[1].split("/");
        sb.append(arr[arr.length - 1]);

        return sb.toString();
    }

    @Override
    protected boolean isTabSwitchable() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The close-all-SFTP item inherited from the parent menu is hidden on this screen.
        menu.findItem(R.id.close_all_sftp).setVisible(false);
    }

    @Override
    public boolean onOptionSelected(int id) {
        if (viewPager != null) {
            return viewPager.canScrollHorizontally(id);
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isEnabled2 starts false here and is only set true in runSnippet, once a session is
        // launched.
        isEnabled2 = false;
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop, so PermissionResultEvent reaches
        // onPermissionResult only while the fragment is started.
        EventBusProvider.getBus().register(this);
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
        EventBusProvider.getBus().post(new TerminalActivity.ConnectInitialEvent());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onPermissionResult(PermissionResultEvent requestPermissionsEvent) {
        // The bus event is unpacked and passed to the fragment's own permission callback.
        onRequestPermissionsResult(requestPermissionsEvent.getRequestCode(), requestPermissionsEvent.getPermissions(), requestPermissionsEvent.getGrantResults());
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void runSnippet(String command, int fragmentId) {

        Connection connection;

        // 0 selects the first pane, 1 the second; any other id keeps the current target
        switch (fragmentId) {
            case 0:
                activeConnectionTarget = firstConnectionTarget;
                break;
            case 1:
                activeConnectionTarget = secondConnectionTarget;
                break;
            default:
                break;
        }

        // This throws if both targets are null and fragmentId is neither 0 nor 1, because
        // activeConnectionTarget is then never set.
        connection = activeConnectionTarget.getConnection();
        ActiveConnection activeConnection = null;
        List<ActiveConnection> connectionList = SessionManager.getInstance().getActiveTerminalConnection();
        for (ActiveConnection curConnection : connectionList) {
            // Sessions with a null host id are skipped, and the first session whose host id equals
            // the target's id wins.
            if (curConnection.getHostId() != null && curConnection.getHostId().equals(connection.getId())) {
                activeConnection = curConnection;
                break;
            }
        }

        if (activeConnection != null) {
            connection = activeConnection.cloneConnection();
        } else {
            connection = connection.cloneConnection();
        }

        // The snippet gets id -1L and is only attached when the connection has SSH properties; the
        // label and edit flags are set either way.
        SnippetItem snippet = new SnippetItem(command, -1L);
        if (connection.getSshProperties() != null) {
            connection.getSshProperties().setStartupSnippet(snippet);
        }
        connection.setSftpCommand(shortenCommand(command));
        connection.setSftpEdit(true);
        connection.setQuickSftpEdit(true);

        isEnabled2 = true;

        TerminalConnectionManager.startTerminalSession(getActivity(), connection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both panes have their selection state cleared, so firstFragment and secondFragment must
        // be non-null when the fragment is destroyed.
        firstFragment.clearSelectionState();
        secondFragment.clearSelectionState();
    }
}
