/*
 * Runs one snippet on several hosts and tracks its progress until each host reports a result.
 * There are two ways in. With "running_hosts" it opens a new hidden snippet session per host, and
 * with "add_extension" it also appends a marker that reports the exit status. With
 * "active_connections" it types the script into sessions that are already open. Hosts that get a
 * session go into activeHostIds and activeConnections. A 500 ms poller, started in onResume only
 * when "add_extension" is set, moves hosts into finishedHostIds as results arrive.
 * updateExecutionState then switches Cancel to Done, retitles the action bar and plays a sound.
 */
package com.server.auditor.ssh.client.snippet.execution;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.sessions.ProgressListener;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.sessions.data.SnippetExecutionResult;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.groupconfig.HostItemLoader;
import terminal.session.TerminalSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SnippetProcessingFragment extends TerminalsFragment {

    /**
     * Hosts the run waits for: only ids whose session started or whose active connection was found
     * are added here.
     */
    private List<Integer> activeHostIds = new ArrayList<>();
    /**
     * Subset of activeHostIds; every add is guarded by a contains check, so each host is recorded
     * at most once.
     */
    private List<Integer> finishedHostIds = new ArrayList<>();
    /**
     * Handed to the base class through getActiveConnections, so the list shows only the
     * connections this run uses.
     */
    private List<ActiveConnection> activeConnections = new ArrayList<>();

    private Handler handler = new Handler();
    /**
     * Null whenever no poll is scheduled; onPause and cancelScheduledPolling both rely on this to
     * know what to remove.
     */
    private Runnable statusPoller;

    private TextView summaryView;
    private ViewSwitcher buttonsSwitcher;
    private View doneButton;

    /**
     * Set only by startSnippetOnHosts. For active-connection runs it stays 0, so hasTimedOut is
     * already true there.
     */
    private long startTime;

    private SnippetItem snippetItem;

    /**
     * Set only by cancelExecution; switches the final title to "cancelled" and suppresses the
     * success sound.
     */
    private boolean cancelled;

    /**
     * Its size is the "N" in the "X of N completed" summary; onViewCreated sets it to an empty
     * list when targeting active connections.
     */
    private ArrayList<Integer> runningHostIds;
    /**
     * Last sound played; kept so it can be stopped before the next one starts.
     */
    private Ringtone ringtone;

    /**
     * The add_extension flag drives four things: the exit-status marker, status polling, compact
     * rows and a visible summary.
     */
    public static SnippetProcessingFragment newInstance(SnippetItem snippetItem, boolean addExtension, ArrayList<Integer> runningHostIds) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("running_hosts", runningHostIds);
        args.putParcelable("snippet_item", snippetItem);
        args.putBoolean("add_extension", addExtension);

        SnippetProcessingFragment fragment = new SnippetProcessingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No add_extension key is stored, so getBoolean falls back to false: no polling, no marker,
     * and the summary is hidden.
     */
    public static SnippetProcessingFragment newInstanceForActiveConnections(SnippetItem snippetItem, ArrayList<Integer> activeConnectionIds) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("active_connections", activeConnectionIds);
        args.putParcelable("snippet_item", snippetItem);

        SnippetProcessingFragment fragment = new SnippetProcessingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener listener) {
        // Finished hosts had their session disconnected in collectFinishedResults, so only
        // unfinished rows with a live session open a terminal.
        if (!finishedHostIds.contains(((int) connections.get(position).connection.getId()))) {
            int hostId = (int) connections.get(position).connection.getId();
            TerminalSession session = SessionManager.getInstance().getTerminalSession(hostId);
            if (session != null) {
                TerminalConnectionManager.openActiveTerminalSession(getContext(), hostId);
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener listener) {
        // Long press does nothing here: this screen has no selection mode.
        return false;
    }

    @Override
    public boolean onItemCheck(int position, GroupSelectionListener listener) {
        return false;
    }

    @Override
    protected TerminalsAdapter createAdapter() {
        return super.createAdapter();
    }

    /**
     * Returns early unless isAdded() holds. While the next view in the switcher is still the Done
     * button, the run is in progress and the user is asked to confirm before closing.
     */
    public void onCloseRequested() {
        if (!isAdded()) return;

        if (buttonsSwitcher != null && buttonsSwitcher.getNextView().equals(doneButton)) {
            confirmCancel(null);
        } else {
            closeActivity(null);
        }
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        // Runs one poll step right away after the base handling; true means every host is
        // finished, so the poller reference is dropped.
        if (updateExecutionState(!collectFinishedResults())) {
            statusPoller = null;
        }
    }

    @Override
    public void onPause() {
        // Removes the pending poll so nothing polls while the fragment is paused; onResume
        // schedules it again when add_extension is set.
        if (statusPoller != null) {
            handler.removeCallbacks(statusPoller);
            statusPoller = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null && getArguments().getBoolean("add_extension", false)) {
            scheduleStatusPolling();
        }
    }

    @Override
    protected List<ActiveConnection> getActiveConnections() {
        return activeConnections;
    }

    /**
     * Types the script into sessions that are already open, recording each id that still has an
     * active connection as a host to wait for.
     */
    private void sendScriptToActiveConnections() {
        if (getArguments() == null || !getArguments().containsKey("active_connections"))
            return;
        // Without isExecute the script is typed but no newline submits it.
        String newLine = snippetItem.isExecute() ? "\n" : "";

        ArrayList<Integer> ids = getArguments().getIntegerArrayList("active_connections");
        if (ids != null) {
            for (Integer id : ids) {
                ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(id);
                // the connection may already be closed
                if (activeConnection != null) {
                    activeHostIds.add(id);
                    activeConnections.add(activeConnection);

                    TerminalSession session = SessionManager.getInstance().getTerminalSession(id);
                    if (session != null) {
                        session.sendText(snippetItem.getScript() + newLine);
                    }
                }
            }
        }
    }

    /**
     * Disconnects every unfinished session, then records whatever results already exist. Passing
     * true to updateExecutionState always plays the error sound on cancel.
     */
    private void cancelExecution() {
        for (Integer hostId : activeHostIds) {
            if (!finishedHostIds.contains(hostId)) {
                TerminalSession session = SessionManager.getInstance().getTerminalSession(hostId);
                if (session != null) {
                    SessionManager.getInstance().disconnectTerminalSession(hostId, true);
                }
            }
        }
        cancelled = true;
        collectFinishedResults();
        if (updateExecutionState(true)) {
            statusPoller = null;
        }
        // The title is also set here because updateExecutionState sets it only once every host
        // counts as finished.
        if (snippetItem != null) {
            String title = snippetItem.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = snippetItem.getScript();
            }
            // Assumes the hosting activity is an AppCompatActivity.
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(String.format(Locale.getDefault(), "'%s' cancelled", title));
            }
        }
        closeActivity(null);
    }


    private boolean hasTimedOut() {
        // true when at least 15 seconds have passed since execution start
        return Calendar.getInstance().getTimeInMillis() - startTime >= 15000;
    }

    /**
     * Returns false if any host finished with a failure during this call; failures recorded in
     * earlier calls don't count again. Example: hosts 4 and 7, where 4 has exit code 0 and 7 has
     * -1. Host 4 is finished and disconnected, 7 stays pending, and the result is true.
     */
    private boolean collectFinishedResults() {
        boolean success = true;
        for (Integer hostId : activeHostIds) {
            if (!finishedHostIds.contains(hostId)) {
                SnippetExecutionResult result = SessionManager.getInstance().getSnippetExecutionResult(hostId);

                TerminalSession session = SessionManager.getInstance().getTerminalSession(hostId);
                if (session == null || session.getEmulator() == null) {
                    // without a usable session, a present result counts as a failure
                    if (result != null) {
                        finishedHostIds.add(hostId);
                        refreshConnections();
                        success = false;
                    }
                } else {
                    if (result != null) {
                        int exitCode = result.getExitCode();
                        // An exit code of -1 leaves the host pending for a later poll; any other
                        // code finishes it, and only 0 counts as success.
                        if (exitCode != -1) {
                            finishedHostIds.add(hostId);
                            // Closes the session once its exit code is recorded, which also makes
                            // onItemClick ignore that row.
                            SessionManager.getInstance().disconnectTerminalSession(hostId, true);
                            refreshConnections();
                            if (exitCode != 0) {
                                success = false;
                            }
                        }
                    }
                }

            }
            // Inside the loop, so the summary is rebuilt once per active host; if there are no
            // active hosts, it is not updated at all.
            updateSummaryText();
        }
        return success;
    }

    /**
     * Replaces any earlier poller with one that reposts itself every 500 ms until
     * updateExecutionState reports completion. collectFinishedResults' success flag is negated
     * into hasFailures.
     */
    private void scheduleStatusPolling() {
        cancelScheduledPolling();
        statusPoller = () -> {
            if (updateExecutionState(!collectFinishedResults())) {
                statusPoller = null;
            } else {
                handler.postDelayed(statusPoller, 500);
            }
        };

        handler.postDelayed(statusPoller, 500);
    }

    /**
     * ViewSwitcher.showNext cycles between its children, so checking the next view keeps repeated
     * calls from flipping back to Cancel.
     */
    private void switchToDoneButton() {
        if (buttonsSwitcher != null && buttonsSwitcher.getNextView().equals(doneButton)) {
            buttonsSwitcher.showNext();
        }
    }

    private void cancelScheduledPolling() {
        // cancel scheduled polling (if any)
        if (statusPoller != null) {
            handler.removeCallbacks(statusPoller);
            statusPoller = null;
        }
    }

    /**
     * Returns true when the run is over. It plays the error sound on any failure, even mid-run. It
     * returns false while attached and some host is unfinished. Once detached it returns true
     * regardless, which stops the poller. Otherwise it shows Done, sets a "completed" or
     * "cancelled" title, and plays the success sound only when there were no failures, no cancel,
     * and at least 15 s had passed.
     */
    private boolean updateExecutionState(boolean hasFailures) {
        if (hasFailures) {
            playRingtone("/raw/error");
        }
        // While isAdded() holds and some hosts are still unfinished, the run is not complete yet.
        if (isAdded() && finishedHostIds.size() < activeHostIds.size()) {
            return false;
        }
        switchToDoneButton();
        // getArguments() is used here without a null check.
        if (getArguments().containsKey("snippet_item")) {
            snippetItem = getArguments().getParcelable("snippet_item");

            if (snippetItem != null) {
                String title = snippetItem.getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = snippetItem.getScript();
                }
                final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    String message = cancelled ? "'%s' cancelled" : "'%s' completed";
                    actionBar.setTitle(String.format(Locale.getDefault(), message, title));
                }
            }
            if (!hasFailures && !cancelled && hasTimedOut()) {
                playRingtone("/raw/success");
            }
        }
        return true;
    }

    /**
     * Counts finished hosts whose exit code is non-zero. Example: 3 finished out of 5 requested,
     * one with code 2, gives "3 of 5 completed, 1 error"; two such hosts give "errors".
     */
    private void updateSummaryText() {
        int failedNumber = 0;
        for (Integer hostId : activeHostIds) {
            SnippetExecutionResult result = SessionManager.getInstance().getSnippetExecutionResult(hostId);
            if (finishedHostIds.contains(hostId) && result != null) {
                int exitCode = result.getExitCode();
                if (exitCode != 0) {
                    failedNumber++;
                }
            }
        }

        StringBuilder status = new StringBuilder();

        status.append(finishedHostIds.size());
        status.append(" of ");
        status.append(runningHostIds.size());
        status.append(" completed");

        if (failedNumber > 0) {
            status.append(", ");
            status.append(failedNumber);
            status.append(" error");
            if (failedNumber > 1) {
                status.append("s");
            }
        }
        summaryView.setText(status.toString());
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The close-all item is hidden on this screen; the null check covers menus without it.
        MenuItem closeAllConnections = menu.findItem(R.id.close_all_connections);
        if (closeAllConnections != null) {
            closeAllConnections.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Anything the base class leaves unhandled, such as the home/up item shown as a close
        // icon, becomes a close request; the method always reports the item as handled.
        boolean isHandled = super.onOptionsItemSelected(item);

        if (!isHandled) {
            onCloseRequested();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Posts FlagHolder(false) on the event bus before the base view is built.
        EventBusProvider.getBus().post(new FlagHolder(false));
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.quick_connect_cli_layout).setVisibility(View.GONE);

        int paddingHorizontal = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        // The bottom padding reuses the recycler_padding_top dimension.
        int paddingBottomSnippetProcessing = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int paddingTopEmpty = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        boolean addExtension = getArguments() != null && getArguments().getBoolean("add_extension", false);

        recyclerView.setPadding(
                paddingHorizontal,
                paddingTopEmpty,
                paddingHorizontal,
                paddingBottomSnippetProcessing);

        adapter.setCompact(addExtension);
        // The action panel, and so summaryView and buttonsSwitcher, exists only when a
        // snippet_item argument is present.
        if (getArguments().containsKey("snippet_item")) {
            snippetItem = getArguments().getParcelable("snippet_item");

            ViewGroup bottomPanel = (ViewGroup) view.findViewById(R.id.terminals_container_bottom_panel);
            setupActionPanel(inflater, bottomPanel);

            if (!addExtension) {
                summaryView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Inflating with attachToRoot true returns the container, so the panel's children are looked
     * up through it.
     */
    private void setupActionPanel(LayoutInflater inflater, ViewGroup container) {
        View panel = inflater.inflate(R.layout.snippet_processing_action_panel, container, true);

        summaryView = (TextView) panel.findViewById(R.id.snippet_summary_status);

        buttonsSwitcher = panel.findViewById(R.id.buttons_switcher);

        View cancelButton = panel.findViewById(R.id.cancel_snippet_execution);
        // Cancel asks for confirmation first; Done closes the activity directly.
        cancelButton.setOnClickListener(this::confirmCancel);

        doneButton = panel.findViewById(R.id.done_snippet_execution);
        doneButton.setOnClickListener(this::closeActivity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (snippetItem != null) {
            String title = snippetItem.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = snippetItem.getScript();
            }
            final String finalTitle = title;
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Posting runs the title and close-icon setup later on the UI thread, after view
            // creation completes. Theme id 0 gets the black close icon and any other theme the
            // white one.
            recyclerView.post(() -> {
                if (actionBar != null) {
                    actionBar.setTitle(String.format(Locale.getDefault(), "Running '%s'", finalTitle));
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayShowHomeEnabled(true);
                    if (AppSettings.getInstance().getThemeId() == 0) {
                        actionBar.setHomeAsUpIndicator(R.drawable.close_black);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.drawable.close_white);
                    }
                }
            });
        }

        // Host ids start fresh snippet sessions. Otherwise the script goes to existing
        // connections, with an empty runningHostIds.
        if (getArguments() != null && getArguments().containsKey("running_hosts")) {
            runningHostIds = getArguments().getIntegerArrayList("running_hosts");
            if (runningHostIds == null) {
                runningHostIds = new ArrayList<>();
            }
            startSnippetOnHosts(runningHostIds);
        } else {
            runningHostIds = new ArrayList<>();
            sendScriptToActiveConnections();
        }
    }

    /**
     * Records the start time and plays the trigger sound before starting anything. Missing hosts
     * are skipped. A host without SSH properties is loaded through HostItemLoader only if its
     * group has an SSH config id. It then still needs properties at the second check.
     */
    private void startSnippetOnHosts(List<Integer> runningHostIds) {
        startTime = Calendar.getInstance().getTimeInMillis();
        playRingtone("/raw/trigger_snippet_run");
        for (Integer itemId : runningHostIds) {
            Host host = AdapterRegistry.getInstance().getHostsDbAdapter().getApplicationModel(itemId);
            if (host == null) continue;

            if (host.getSshProperties() == null) {
                // Assumes a host without SSH properties always has a group.
                long groupId = host.getGroup().getIdInDatabase();
                if (groupId != 0L) {
                    GroupDBModel groupDBModel = AdapterRegistry.getInstance().getGroupDbAdapter().getItemByLocalId(groupId);
                    if (groupDBModel == null || groupDBModel.getSshConfigId() == null) {
                        continue;
                    }

                    HostItemLoader.load(host);
                }
            }

            if (host.getSshProperties() != null) {
                // Called back with the new connection id once the session is started; only then
                // does the host count as active.
                startSnippetSession(host, (id) -> {
                    activeHostIds.add(id);
                    activeConnections.add(SessionManager.getInstance().getActiveConnection(id));
                });
            }
        }
    }

    private void startSnippetSession(Host host, ProgressListener addEntryToActiveConnectionsListListener) {
        // Works on a copy so appending the marker per host never changes the shared snippetItem.
        SnippetItem snippetItem = new SnippetItem(this.snippetItem);
        if (getArguments() != null && getArguments().getBoolean("add_extension", false)) {
            // Appends a command that, after the script, prints an escape sequence containing the
            // shell's last exit status ($?), ended by a BEL.
            snippetItem.setScript(snippetItem.getScript() + " ; echo -en \"\\033]SEC;$?\\a\"");
        }
        host.getSafeSshProperties().setStartupSnippet(snippetItem);
        // Sessions run without showing a terminal; progress is shown only in this list.
        host.getSafeSshProperties().setNeedShowTerminal(false);
        ContextWrapper context = getActivity();
        if (context != null) {
            TerminalConnectionManager.startSnippetTerminalSession(
                    context.getApplicationContext(), host, addEntryToActiveConnectionsListListener, true);
        }
    }

    /**
     * The View parameter is unused; it lets the method serve as a click listener.
     */
    private void closeActivity(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void confirmCancel(View view) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Dialog result 0 closes the screen and leaves sessions running; 1 cancels and disconnects
        // them; other values do nothing.
        new CloseSnippetRunDialog(context, (result) -> {
            if (result == 0) {
                closeActivity(view);
            } else if (result == 1) {
                cancelExecution();
            }
        }).show();
    }

    private void playRingtone(String notificationSound) {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }

        // Builds an android.resource URI from the package name and a raw-resource path such as
        // "/raw/error"; assumes the fragment is attached to an activity.
        Uri soundUri = Uri.parse("android.resource://" + getActivity().getPackageName() + notificationSound);
        ringtone = RingtoneManager.getRingtone(getActivity(), soundUri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

}
