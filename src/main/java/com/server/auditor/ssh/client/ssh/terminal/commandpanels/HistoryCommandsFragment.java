/*
 * Shows the session's command history in a RecyclerView and handles row selection. The loader
 * reads historyCommands when it runs, so the list must be set through setHistoryCommands before
 * onCreate restarts the loader. Loaded rows go to the adapter in onLoadFinished. A long press
 * starts a support action mode whose callbacks set editing, show the count of selected rows as its
 * title, and clear the selection when it ends.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;
import com.server.auditor.ssh.client.ssh.terminal.commands.SnippetSelectListener;

import java.util.List;

/**
 * The side panel's page of the session's command history: a tap sends the command to the
 * terminal, a long press starts selecting rows.
 */
public class HistoryCommandsFragment extends Fragment implements CommandsPanel,
        LoaderManager.LoaderCallbacks<List<SnippetItem>>, ActionMode.Callback {

    /** Gives the loader the session's commands. */
    public interface HistoryCommandsSource {
        List<String> getHistoryCommands();
    }

    CommandHistoryAdapter adapter = new CommandHistoryAdapter(new ClickHandler(this), new LongClickHandler(this));
    /**
     * Non-null only while selecting; onDestroyActionMode nulls it so a later long press can start
     * a new mode.
     */
    ActionMode actionMode;
    boolean editing;
    boolean actionModeStarted;
    SnippetSelectListener terminalListener;
    private List<String> historyCommands;

    public void setTerminalListener(SnippetSelectListener terminalListener) {
        this.terminalListener = terminalListener;
    }

    public void setHistoryCommands(List<String> historyCommands) {
        this.historyCommands = historyCommands;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.addItemDecoration(new LineDividerDecoration(inflater.getContext()));
        list.setAdapter(adapter);
        // initLoader reuses a live loader with id 0 and its result instead of loading again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return list;
    }

    /** Starts selecting rows; the first long press marks the mode as fresh. */
    void startActionMode() {
        // A second long press while selecting starts no new mode.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(this);
            actionModeStarted = true;
        }
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getCount() {
        // Returns the string resource of this page's title.
        return com.server.auditor.ssh.client.R.string.history_title;
    }

    @Override
    public void onCreate() {
        // Skipped while the fragment is not added. Otherwise restartLoader drops the old result
        // and loads the history again, unlike initLoader.
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    @Override
    public boolean onOptionSelected(int menuItemId) {
        return false;
    }

    /** Ends selecting rows. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionMode != null) {
            // Finishing the mode runs onDestroyActionMode, which clears the selection and the
            // editing flag.
            actionMode.finish();
        }
    }

    @NonNull
    @Override
    public Loader<List<SnippetItem>> onCreateLoader(int id, Bundle args) {
        // The lambda reads the field at each load, not when the loader is made, so a list set
        // later is used by the next restart.
        return new HistoryCommandsLoader(requireContext(), () -> historyCommands);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<SnippetItem>> loader, List<SnippetItem> data) {
        adapter.setSnippets(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<SnippetItem>> loader) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        editing = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The title is the number of selected rows, for example "2" after two rows are checked,
        // and is recomputed each time the mode is prepared.
        mode.setTitle(String.valueOf(adapter.getSelectedItemCount()));
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        editing = false;
        // Nulling the mode lets startActionMode open a new one. The full refresh redraws the rows
        // without their selection marks.
        actionMode = null;
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }
}
