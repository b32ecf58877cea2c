/*
 * Shows one remote file listing in a RecyclerView backed by an AbstractFileManager connection, and
 * runs a contextual action mode for work on the selected entries. setSftpConnection attaches the
 * connection and registers a callback object on it. It builds the header controller once the view
 * exists and asks for the home path. setFiles refills the shared files list that was handed to the
 * adapter. Taps either navigate (directories and symlinks through getRealCurrentPath) or open a
 * file, while long presses, and taps during selection, toggle selection. The action mode's prepare
 * and click callbacks read the adapter's selected positions to decide which menu items show and
 * what they act on.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.torsano.sftp.FileModel;
import app.torsano.model.SortMode;

import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.containers.ContainerFragment;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.hostpicker.HostPickerFragment;
import com.server.auditor.ssh.client.hostpicker.HostPickerView;
import com.server.auditor.ssh.client.hostpicker.HostnameFormatter;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.sftp.adapters.SftpFileAdapter;
import com.server.auditor.ssh.client.sftp.adapters.SftpHeaderController;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.sftp.aws.s3.S3SftpManager;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.sftpbrowser.FileActionListener;
import com.server.auditor.ssh.client.sftpbrowser.SftpTransferManager;
import com.server.auditor.ssh.client.dialogs.SftpDialogHelper;
import com.server.auditor.ssh.client.dialogs.SftpLoadingFragment;
import com.server.auditor.ssh.client.ssh.terminal.commandpanels.LineDividerDecoration;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

/**
 * Serves as the ActionMode callback for the selection menu and as the item callback the
 * SftpFileAdapter receives in its constructor, so clicks, long clicks and checks all come back to
 * this class.
 */
public class SftpFragment2 extends ContainerFragment implements ActionMode.Callback, GroupItemCallback {

    /**
     * True from onCreateActionMode until onDestroyActionMode; onItemClick uses it to choose
     * between toggling selection and opening the tapped entry.
     */
    private boolean contextualModeActive;
    /**
     * Set just before the action mode is started in onItemCheck, so the zero-selection check right
     * after the first toggle invalidates the new mode instead of finishing it; cleared after that
     * invalidate or on the next tap.
     */
    private boolean contextualModeStarted;
    /**
     * Set in onActivityResult for request code 457 and cleared again in onResume.
     */
    private boolean refreshPending = false;

    /*
      Connection to the file service; used to list and manage remote files.
     */
    AbstractFileManager sftpConnection;

    /*
     * Whether the fragment is shown inside a terminal; enables terminal-only
     * menu items and is passed on to the host picker.
     */
    private boolean inTerminal;

    /* State of sftp lists*/
    SortMode hiddenMode = SortMode.Abc_show;
    /**
     * setFiles clears and refills this same list object rather than assigning a new one, and index
     * 0 is inspected for a ".." parent entry when going up.
     */
    private List<FileModel> files = new ArrayList<>();
    /**
     * Joined with File.separator and a file name to build the paths for the editor, rename, copy
     * and shell actions; while it is still empty, a file "a" yields "/a".
     */
    String currentPath = "";
    /**
     * Name of the directory or symlink last entered, or "..", stored before getRealCurrentPath is
     * requested.
     */
    String lastPathName;
    /**
     * Null until onCreateView builds it, which is why the back-handling methods check it first.
     */
    private HostPickerView hostPickerHelper;

    /**
     * Called only when the header controller is first built in setSftpConnection.
     */
    private FileActionListener createActionListener() {
        return  new SftpActionListener(this);
    }
    /**
     * A missing preference key counts as showing hidden files; the chosen mode is what later ls
     * calls and pull-to-refresh pass to the connection.
     */
    private void updateHiddenMode() {
        boolean showHidden = AppSettings.getInstance().getPreferences().getBoolean("show_hidden_settings", true);
        if (showHidden) {
            hiddenMode = SortMode.Abc_show;
        } else {
            hiddenMode = SortMode.Abc_hide;
        }
    }

    /* Loading fragments block */
    final SftpLoadingFragment blockerLoadingFragment = new SftpLoadingFragment();
    /**
     * Holds only the latest batch chosen with the send action, because it is cleared before each
     * refill.
     */
    final List<FileModel> selectedFiles = new ArrayList<FileModel>();
    /**
     * One dialog instance reused for every transfer; showTransferBlocker dismisses it first if it
     * is still added, then sets new arguments and shows it again.
     */
    private final SftpLoadingFragment transferBlocker = new SftpLoadingFragment();
    final SftpDialogHelper dialogHelper = new SftpDialogHelper();
    /**
     * Created in setSftpConnection only once the fragment's view exists; later connections are
     * handed to the same instance through setFileManager.
     */
    SftpHeaderController actionMenuController;
    /**
     * Assigned when onItemCheck starts the support action mode; finished by clearSelectionState,
     * by the last deselection and after each handled action.
     */
    ActionMode actionMode;
    /**
     * Must be set before onCreateView, because the HostPickerView is built with the value held at
     * that moment; it also receives a host or bucket returned from the picker activity.
     */
    private HostPickerFragment.HostSelectListener hostPickerCallback;
    ImageView actionMenuHeaderButton;

    SftpFileAdapter adapter;

    MultiSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Does nothing before onCreateView has created the picker.
     */
    public void hideHostPicker() {
        if (hostPickerHelper != null) {
            hostPickerHelper.dismissPicker();
        }
    }

    /**
     * Finishing the action mode runs onDestroyActionMode, which also clears selection; the
     * explicit clearSelection covers the case with no action mode, and each step is null-checked
     * so it is callable before the view or controller exist.
     */
    public void clearSelectionState() {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (adapter != null && adapter.getSelectedItemCount() > 0) {
            adapter.clearSelection();
        }

        if (actionMenuController != null) {
            actionMenuController.closeMenu();
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public SftpHeaderController getActionMenuController() {
        return actionMenuController;
    }

    public SftpLoadingFragment getBlockerLoadingFragment() {
        return blockerLoadingFragment;
    }

    /**
     * Synchronized on the fragment instance, while setSftpConnection assigns the field without
     * that lock.
     */
    public synchronized AbstractFileManager getSftpConnection() {
        return sftpConnection;
    }

    public SortMode getHiddenMode() {
        return hiddenMode;
    }

    /**
     * Because && short-circuits, navigation is tried only when the picker exists and dismissPicker
     * returned false; the result is true only when neither step acted, and on layouts where
     * isTablet is true it reduces to the picker outcome.
     */
    public boolean canHandleBack() {
        return hostPickerHelper != null
                && !hostPickerHelper.dismissPicker()
                && !goUpIfParentEntryOnPhone();
    }

    /**
     * Same chain as canHandleBack but goes up through the parent entry on every layout, not only
     * on phones.
     */
    public boolean canHandleBackWithHostPicker() {
        return hostPickerHelper != null
                && !hostPickerHelper.dismissPicker()
                && !goUpIfParentEntry();
    }

    /**
     * Goes up only when the first listed entry is named ".." and is a directory or symlink;
     * getRealCurrentPath is called without using its result here, and the method returns true so
     * the caller treats the press as consumed.
     */
    protected boolean goUpIfParentEntry() {
        if (adapter != null && files.size() > 0) {
            FileModel parentEntry = files.get(0);
            if (parentEntry != null
                    && parentEntry.getFileName().equals("..")
                    && (parentEntry.isDirectory() || parentEntry.isSymlink())) {
                lastPathName = parentEntry.getFileName();
                sftpConnection.getRealCurrentPath();
                actionMenuController.closeMenu();
                clearSelectionState();
                adapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Identical to goUpIfParentEntry except that it always returns false without navigating when
     * the isTablet resource is true.
     */
    protected boolean goUpIfParentEntryOnPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (adapter != null && files.size() > 0) {
                FileModel parentEntry = files.get(0);
                if (parentEntry != null
                        && parentEntry.getFileName().equals("..")
                        && (parentEntry.isDirectory() || parentEntry.isSymlink())) {
                    lastPathName = parentEntry.getFileName();
                    sftpConnection.getRealCurrentPath();
                    actionMenuController.closeMenu();
                    clearSelectionState();
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Lets the adapter release what it holds once the fragment is destroyed; skipped if
     * onCreateView never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshPending) {
            refreshPending = false;
        }
    }

    /**
     * Ends selection and any action mode before stopping, so neither is left open while the
     * fragment is stopped.
     */
    @Override
    public void onStop() {
        clearSelectionState();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only dismisses: when both this fragment and the transfer dialog are added, the dialog is
     * removed through the child fragment manager; nothing is shown here.
     */
    public void showBlockerIfActive() {
        if (isAdded() && transferBlocker.isAdded()) {
            transferBlocker.dismiss(getChildFragmentManager());
        }
    }

    /**
     * Only position 0 can count as the parent row; a ".." at position 3 returns false.
     */
    private boolean isParentEntryAt(int position) {
        return (position == 0 && adapter.getFileHolder(position).getFileName().equals(".."));
    }

    public void setInTerminal(boolean inTerminal) {
        this.inTerminal = inTerminal;
    }

    /**
     * The adapter is built over the files list and this fragment, so item clicks and checks are
     * routed back to the callbacks below.
     */
    private void initRecyclerView(View container) {
        adapter = new SftpFileAdapter(getActivity(), files, this);
        recyclerView = (RecyclerView) container.findViewById(R.id.sftp_recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LineDividerDecoration(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Pull-to-refresh re-lists with the current hiddenMode; before a connection is set, the
     * gesture does nothing here.
     */
    private void initSwipeRefresh(View container) {
        swipeRefreshLayout = (MultiSwipeRefreshLayout) container.findViewById(R.id.swipeRefreshLayoutSftp);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        // Tells the layout which child decides whether the list can still scroll up before a
        // refresh is allowed to start.
        swipeRefreshLayout.setSwipeableChildren(R.id.sftp_recyclerView);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (sftpConnection != null && hiddenMode != null) {
                    sftpConnection.ls(hiddenMode);
                }
            }
        });

    }

    /**
     * A rejected path is only logged, so the user gets no feedback from here.
     */
    private void putCurrentPath(String path) {
        if (!sftpConnection.putPath(path)) {
            Timber.e("Can't put string path");
        }
    }

    /**
     * The negative button hides the soft keyboard before dismissing; the positive button sends the
     * possibly edited text through putPath and cancels the dialog.
     */
    private void showScriptPathDialog(String fullFileName) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.edit_text_dialog, null);
        final EditText editText = (EditText) linearLayout.findViewById(R.id.editTextDialog);
        editText.setText(fullFileName);
        dialogHelper.createActionDialog(this, R.string.script, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        putCurrentPath(editText.getText().toString());
                        dialog.cancel();
                        break;
                }
            }
        }, editText, linearLayout).show();
    }

    /**
     * Returns the last and last-but-one editor names from the private preference file, with empty
     * strings for missing keys; an empty name hides its menu item in onPrepareActionMode.
     */
    private String[] getEditorNames(Context p) {
        String[] editorNames = {"", ""};
        SharedPreferences sharedPref = p.getSharedPreferences(
                "sharedPreferenceSftpEditorsRate", Context.MODE_PRIVATE);

        editorNames[0] = sharedPref.getString("lastEditor", "");
        editorNames[1] = sharedPref.getString("lastButOne", "");

        return editorNames;
    }

    /**
     * Assigned in initRecyclerView; setFiles uses it only when the adapter exists, which happens
     * in the same method.
     */
    private RecyclerView recyclerView;

    /**
     * A null collection leaves the list empty. When the adapter exists, the list scrolls to the
     * top, animations are reset and re-enabled, and the whole list is redrawn.
     */
    public void setFiles(Collection<FileModel> files) {
        this.files.clear();
        if (files != null) {
            this.files.addAll(files);
        }
        if (adapter != null){
            adapter.resetAnimations();
            recyclerView.scrollToPosition(0);
            adapter.setAnimationsEnabled(true);
            adapter.notifyDataSetChanged();

            //hide ActionMode if contextual mode is active and there were last selected item removed
            if (adapter.getSelectedItemCount() == 0 && contextualModeActive) {
                clearSelectionState();
            }
        }

    }

    // Stretches the action mode bar to the toolbar's width through reflection
    private void fixActionModeWidth(ActionMode mode) throws Exception{
        // Reads the private mContextView field; this throws if the mode is not a
        // StandaloneActionMode, the field is absent, or its layout params are not FrameLayout
        // params, and onCreateActionMode catches and logs that.
        StandaloneActionMode supportActionMode = (StandaloneActionMode) mode;
        Field field = StandaloneActionMode.class.getDeclaredField("mContextView");
        field.setAccessible(true);
        View actionBarContextView = (View) field.get(supportActionMode);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionBarContextView.getLayoutParams();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        params.width = toolbar.getWidth();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        actionBarContextView.setLayoutParams(params);
    }

    /**
     * A name with a quote, such as "it's" in "/d", becomes "'/d/it'\''s'".
     */
    private String quoteShellArgument(String source) {
        // Wraps the path in single quotes, closing and reopening them around each embedded single
        // quote, so the path survives as one literal shell word; "/a b/c d" becomes "'/a b/c d'".
        return "'" + source.replace("'", "'\\''") + "'";
    }

    /**
     * The parent row can never be selected and returns false; other rows start the action mode if
     * needed, toggle, and report the new state with the same 300 ms used for the adapter
     * animation.
     */
    @Override
    public boolean onItemCheck(int position, GroupSelectionListener callback) {
        if (!isParentEntryAt(position)) {
            adapter.setAnimationDuration(300L);
            if (!contextualModeActive) {
                contextualModeStarted = true;
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            }
            adapter.toggleSelection(position);
            callback.onSelectionChanged(adapter.isSelected(position), 300L);

            // On the check that started the mode the flag is still true, so the mode is
            // invalidated even if nothing ended up selected; on later checks, reaching zero
            // selected finishes the mode.
            if (adapter.getSelectedItemCount() == 0 && !contextualModeStarted) {
                actionMode.finish();
            } else {
                actionMode.invalidate();
                contextualModeStarted = false;
            }
            // Any open header menu is closed so it does not overlap the selection menu.
            actionMenuController.closeMenu();
            return true;
        }
        return false;
    }

    public void setHostPickerCallback(HostPickerFragment.HostSelectListener hostPickerCallback) {
        this.hostPickerCallback = hostPickerCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View hostContentView = inflater.inflate(R.layout.sftp_file_system_fragment, container, false);
        HostListFragment.FragmentMode mode = HostListFragment.FragmentMode.SFTP;


        // The picker is built here with the current hostPickerCallback, so that callback has to be
        // set before the view is created.
        hostPickerHelper = new HostPickerView(getActivity(), getActivity().getSupportFragmentManager(),
                R.id.content_frame, mode, hostPickerCallback);
        hostPickerHelper.inflateInto((ViewGroup) hostContentView.findViewById(R.id.host_picker_root));
        hostPickerHelper.setLabelFormatter(new HostnameFormatter());

        // Tapping the picker area opens the picker activity instead, with request code 9583;
        // onActivityResult handles the chosen host or bucket.
        hostContentView.findViewById(R.id.host_picker_root).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SftpHostPickerActivity.class);
            intent.putExtra("is_in_terminal", inTerminal);
            startActivityForResult(intent, 9583);
        });

        initRecyclerView(hostContentView);
        initSwipeRefresh(hostContentView);
        // Reads the preference after the views exist, so the first listing and pull-to-refresh use
        // the stored show-hidden choice.
        updateHiddenMode();

        return hostContentView;
    }

    /**
     * Runs on start and on every invalidate: the title is the selection count, and isDirectory
     * stays true unless exactly one entry is selected, so the editor items show only for a single
     * non-directory on a non-local host.
     */
    @Override
    public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
        final int selectedItemCount = adapter.getSelectedItemCount();
        final List<Integer> selectedItemPositions = adapter.getSelectedItems();
        boolean isDirectory = true;


        if (selectedItemPositions.size() == 1) {
            FileModel fileModel = adapter.getFileHolder(selectedItemPositions.get(0));
            isDirectory = fileModel.isDirectory();
        }

        final String[] editors = getEditorNames(getActivity());
        String firstEditor = editors[0];
        String lastButOneEditor = editors[1];

        mode.setTitle(Integer.toString(selectedItemCount));

        boolean isFileInLocalHost = false;
        // The file counts as local only when the connection reports an SSH connection whose host
        // type is local; with no SSH connection it is treated as remote.
        if (sftpConnection.getSshConnection() != null && sftpConnection.getSshConnection().getHostType() == HostType.local) {
            isFileInLocalHost = true;
        }

        // A connection id of 0 shows rename and hides permission; any other id does the reverse.
        // Both need exactly one selected entry.
        if (sftpConnection.getId() == 0l) {
            menu.findItem(R.id.permission).setVisible(false);
            menu.findItem(R.id.rename).setVisible(selectedItemCount == 1);
        } else {
            menu.findItem(R.id.permission).setVisible(selectedItemCount == 1);
            menu.findItem(R.id.rename).setVisible(false);
        }

        // The storage class item appears only for an S3SftpManager connection with a single entry
        // selected.
        if (sftpConnection instanceof S3SftpManager) {
            menu.findItem(R.id.change_storage_class).setVisible(selectedItemCount == 1);
        } else {
            menu.findItem(R.id.change_storage_class).setVisible(false);
        }

        MenuItem edit_with_1st_editor_mi = menu.findItem(R.id.edit_with_1st_editor);
        MenuItem edit_with_2nd_editor_mi = menu.findItem(R.id.edit_with_2nd_editor);

        // Titles are set even when the name is empty; the visibility checks below then hide those
        // items.
        edit_with_1st_editor_mi.setTitle("Edit with " + firstEditor);
        edit_with_2nd_editor_mi.setTitle("Edit with " + lastButOneEditor);

        menu.findItem(R.id.copy_path).setVisible(selectedItemCount == 1);
        menu.findItem(R.id.edit_in_terminal).setVisible(!isDirectory && !isFileInLocalHost);
        edit_with_1st_editor_mi.setVisible(!isDirectory && !isFileInLocalHost
                && !TextUtils.isEmpty(firstEditor));
        edit_with_2nd_editor_mi.setVisible(!isDirectory && !isFileInLocalHost
                && !TextUtils.isEmpty(lastButOneEditor));
        // Script path and put path need exactly one selection and the inTerminal flag set through
        // setInTerminal.
        menu.findItem(R.id.script_path).setVisible(selectedItemCount == 1 && inTerminal);
        menu.findItem(R.id.put_path).setVisible(selectedItemCount == 1 && inTerminal);

        ThemeHelper.tintMenu(menu, true);

        return true;
    }

    /**
     * For 9583, a host extra takes priority over a bucket extra; a bucket is delivered only when
     * the callback also implements BucketSelectListener, and a result without data is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 457) {
            refreshPending = true;
        } else if (requestCode == 9583) {
            if (data != null && data.hasExtra("host") && hostPickerCallback != null) {
                Host host = data.getParcelableExtra("host");
                hostPickerCallback.onHostSelected(host);
            } else if (data != null && data.hasExtra("bucket") && hostPickerCallback instanceof HostPickerFragment.BucketSelectListener) {
                HostBucketWrapper bucket = data.getParcelableExtra("bucket");
                ((HostPickerFragment.BucketSelectListener) hostPickerCallback).onBucketSelected(bucket);
            }
        }
    }

    /**
     * Legacy managers get FilesystemCallbacks; others are cast to SftpManager and given an
     * SftpSessionListener.
     */
    public void setSftpConnection(AbstractFileManager sftpConnection) {
        this.sftpConnection = sftpConnection;
        if (sftpConnection.isLegacy()) {
            this.sftpConnection.setSftpActionListener(new FilesystemCallbacks(this));
        } else {
            ((SftpManager)this.sftpConnection).setLibTorsanoSftpActionListener(new SftpSessionListener(this, sftpConnection));
        }

        // If neither the controller nor the view exists yet, the method returns here, so no home
        // path is requested and no stale blocker is dismissed.
        if (actionMenuController == null) {
            if (getView() == null) return;
            actionMenuHeaderButton = (ImageView) getView().findViewById(R.id.buttonActionMenuHeader);
            // The header controller is attached to the grandparent of the header button and shares
            // the host picker and the list adapter.
            actionMenuController = new SftpHeaderController(getActivity(),
                    (ViewGroup) actionMenuHeaderButton.getParent().getParent(),
                    hostPickerHelper,
                    createActionListener(),
                    sftpConnection);
            actionMenuController.setAdapter(adapter);
        } else {
            actionMenuController.setFileManager(sftpConnection);
        }

        // Asking for the home path starts the first listing for the new connection.
        sftpConnection.requestHomePath();
        showBlockerIfActive();
    }

    /**
     * Marks contextual mode active, inflates the selection menu and recolors the tabs from theme
     * attributes; a failure to widen the bar is only logged, so the mode still opens.
     */
    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        contextualModeActive = true;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.sftp_contextual_menu, menu);

        // change the tab colors while in the contextual mode
        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(ThemeHelper.resolveThemeColor(getActivity(),
                R.attr.tabLayoutSelectedItemColor));

        ((TabLayout) getActivity().findViewById(R.id.tabLayout))
                .setTabTextColors(ThemeHelper.resolveThemeColor(getActivity(),
                        R.attr.tabLayoutInactiveTitleColor), ThemeHelper.resolveThemeColor(getActivity(),
                        R.attr.tabLayoutSelectedItemColor));

        try {
            fixActionModeWidth(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public void setFileActionHandler(SftpTransferManager fileActionHandler) {
        this.fileActionHandler = fileActionHandler;
    }

    SftpTransferManager fileActionHandler;

    /**
     * Arguments are rebuilt each time: only the URI authority is passed, and a null URI leaves it
     * out. If the fragment is not added, the arguments are set but no dialog is shown.
     */
    public void showTransferBlocker(URI uri, long connectionId, SftpLoadingFragment.CancelListener cancelListener, boolean isCancelable) {
        showBlockerIfActive();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Cancelable", isCancelable);
        if (uri != null) {
            bundle.putString("Uri", uri.getAuthority());
        }
        bundle.putLong("ConnectionId", connectionId);
        transferBlocker.setArguments(bundle);

        // The header status is cleared while a transfer dialog is up.
        if (actionMenuController != null) {
            actionMenuController.setStatus("");
        }
        if (!isAdded()) return;
        transferBlocker.show(getChildFragmentManager());
        transferBlocker.setCancelListener(cancelListener);
    }

    /**
     * Changing the mode re-lists right away when a connection exists; before that it only affects
     * later listings.
     */
    public void setHiddenMode(SortMode hiddenMode) {
        this.hiddenMode = hiddenMode;
        if (sftpConnection != null) {
            sftpConnection.ls(this.hiddenMode);
        }
    }

    /**
     * A long press selects exactly as onItemCheck does, including starting the action mode.
     */
    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener callback) {
        return onItemCheck(position, callback);
    }

    /**
     * Every action uses the file at the first selected position. With nothing selected no action
     * runs but the mode still finishes, and an unknown item returns false without finishing it.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        final List<Integer> selectedItemPositions = adapter.getSelectedItems();
        if (selectedItemPositions.size() > 0) {

            FileModel fileModel = adapter.getFileHolder(selectedItemPositions.get(0));
            final String[] editors = getEditorNames(getActivity());
            switch (item.getItemId()) {
                case R.id.change_storage_class:
                    if (fileModel != null) {
                        getSftpConnection().getStorageClass(fileModel.getFileName(), new TransferProgress(SftpFragment2.this, fileModel));
                    }
                    break;
                case R.id.edit_with_1st_editor: {
                    String fileFullName = fileModel.getFileName();
                    // With currentPath "/home/u" and file "a.txt", the path is "/home/u/a.txt".
                    String path = currentPath.concat(File.separator).concat(fileFullName);
                    String editor = editors[0];
                    fileActionHandler.runCommandInEditor(SftpFragment2.this, path, editor);
                }
                break;
                case R.id.edit_with_2nd_editor: {
                    String fileFullName = fileModel.getFileName();

                    String path = currentPath.concat(File.separator).concat(fileFullName);
                    String editor = editors[1];
                    fileActionHandler.runCommandInEditor(SftpFragment2.this, path, editor);
                }
                break;
                case R.id.edit_in_terminal: {
                    String fileFullName = fileModel.getFileName();

                    String path = currentPath.concat(File.separator).concat(fileFullName);
                    fileActionHandler.showEditorDialog(SftpFragment2.this, path);
                }
                break;
                case R.id.permission: {
                    // With more than one entry selected this returns early, leaving the action
                    // mode open.
                    if (selectedItemPositions.size() != 1) {
                        return true;
                    }
                    if (fileModel != null) {
                        dialogHelper.showPermissionsDialog(SftpFragment2.this, fileModel);
                    }
                }
                break;
                case R.id.delete: {
                    // Positions are captured now but turned into files only when the dialog
                    // callback runs, and the blocker is shown before rm; if the fragment is
                    // detached by then, nothing happens.
                    dialogHelper.createActionDialog(SftpFragment2.this, R.string.sftp_delete_dialog_message,
                            (dialog, which) ->  {
                                if (!isAdded()) return;
                                Timber.d("----- mBlockerLoadingFragment.show in the R.id.delete");
                                blockerLoadingFragment.show(getChildFragmentManager());
                                List<FileModel> fileToDelete = new ArrayList<>();
                                for (Integer position : selectedItemPositions) {
                                    fileToDelete.add(adapter.getFileHolder(position));
                                }
                                sftpConnection.rm(fileToDelete);
                            }, null, null).show();
                }
                break;
                case R.id.rename: {
                    fileActionHandler.showRenameDialog(SftpFragment2.this,
                            currentPath.concat(File.separator).concat(fileModel.getFileName()));
                }
                break;
                // The quoted path is shown in an editable dialog, so the user can change it before
                // it is sent through putPath.
                case R.id.script_path: {
                    String fileNameWithShellStrip = fileModel.getFileName();
                    String fullFileName = quoteShellArgument(
                            currentPath.concat(File.separator).concat(fileNameWithShellStrip));
                    showScriptPathDialog(fullFileName);
                }
                break;
                case R.id.send: {
                    List<FileModel> listOfFiles = new ArrayList<>();
                    for (Integer position : selectedItemPositions) {
                        listOfFiles.add(adapter.getFileHolder(position));
                    }

                    // The chosen files are kept in selectedFiles as well as passed to the transfer
                    // manager.
                    selectedFiles.clear();
                    selectedFiles.addAll(listOfFiles);

                    Timber.d("--- SFTP FRAGMENT INFO: %s", getSftpConnection());
                    fileActionHandler.transferFiles(SftpFragment2.this, listOfFiles);
                }
                break;
                // Unlike the shell actions, the copied path is not quoted.
                case R.id.copy_path: {
                    ClipboardManager clipboard =
                            (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", currentPath + File.separator
                            + fileModel.getFileName());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), R.string.copy_finished, Toast.LENGTH_SHORT).show();
                }
                break;
                // The quoted path goes straight to putPath with no dialog.
                case R.id.put_path: {
                    String fileNameWithShellStrip = fileModel.getFileName();
                    String currentFilePath = quoteShellArgument(
                            currentPath.concat(File.separator).concat(fileNameWithShellStrip));
                    putCurrentPath(currentFilePath);
                }
                break;
                default:
                    return false;
            }
        }
        // Finishing the mode runs onDestroyActionMode, which clears the selection.
        mode.finish();
        return true;
    }

    /**
     * Marks contextual mode inactive, clears any remaining selection, and sets the tab colors
     * back, using the fixed green_alpha_100 color for the indicator and selected text instead of
     * the theme attribute.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        contextualModeActive = false;
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }

        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.green_alpha_100));

        ((TabLayout) getActivity().findViewById(R.id.tabLayout))
                .setTabTextColors(ThemeHelper.resolveThemeColor(getActivity(),
                        R.attr.tabLayoutInactiveTitleColor), getResources().getColor(R.color.green_alpha_100));
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener callback) {
        // Taps during selection mode toggle like a check; a tap on the parent row only redraws
        // that row.
        if (contextualModeActive) {
            contextualModeStarted = false;
            if (!isParentEntryAt(position)){
                adapter.toggleSelection(position);
                callback.onSelectionChanged(adapter.isSelected(position), 300L);
                // Deselecting the last row finishes the mode; otherwise the menu is re-prepared
                // for the new count.
                if(adapter.getSelectedItemCount() == 0){
                    actionMode.finish();
                }else{
                    actionMode.invalidate();
                }
            } else {
                adapter.notifyItemChanged(position);
            }
        } else {
            // Navigation skips the selection animation: directories and symlinks are entered
            // through getRealCurrentPath after recording their name, and other files are opened
            // through the transfer manager.
            adapter.setAnimationDuration(0L);
            FileModel fileModel = adapter.getFileHolder(position);
            if (fileModel.isDirectory() || fileModel.isSymlink()) {
                lastPathName = fileModel.getFileName();
                sftpConnection.getRealCurrentPath();
            } else {
                fileActionHandler.openRemoteFile(this, fileModel);
            }
            actionMenuController.closeMenu();
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }


    String unusedPath;
}
