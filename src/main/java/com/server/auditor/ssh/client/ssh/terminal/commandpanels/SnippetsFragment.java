/*
 * Lists the saved snippets and hands a tapped one to the terminal listener. The loader reads every
 * snippet item in loadInBackground, and onLoadFinished copies them into snippets. clearSearch then
 * copies snippets into shown, which is the list the rows adapter draws and clicks read.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;
import com.server.auditor.ssh.client.ssh.terminal.commands.SnippetSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The side panel's page of the saved snippets: a tap hands the snippet to the terminal.
 */
public class SnippetsFragment extends Fragment implements CommandsPanel,
        LoaderManager.LoaderCallbacks<List<SnippetItem>> {

    /**
     * Everything the last load returned; replaced whole on each load.
     */
    private final List<SnippetItem> snippets = new ArrayList<>();
    /**
     * Adapter positions index this list, so it must change only together with a notify call.
     */
    private final List<SnippetItem> shown = new ArrayList<>();
    /**
     * A field of the fragment, so the same adapter serves a recreated view.
     */
    private final SnippetRows rows = new SnippetRows();
    private SnippetSelectListener terminalListener;

    public void setTerminalListener(SnippetSelectListener terminalListener) {
        this.terminalListener = terminalListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.addItemDecoration(new LineDividerDecoration(inflater.getContext()));
        list.setAdapter(rows);
        // Reuses a live loader with id 0 and its result instead of loading again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return list;
    }

    /** The page keeps no search of its own: it shows every snippet again. */
    public void clearSearch() {
        shown.clear();
        shown.addAll(snippets);
        // A full refresh, because the whole list may have changed.
        rows.notifyDataSetChanged();
    }

    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getCount() {
        return R.string.snippets_title;
    }

    @Override
    public void onCreate() {
        // Skipped while the fragment is not added. Otherwise the snippets are read again even if a
        // result already exists.
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    @Override
    public boolean onOptionSelected(int menuItemId) {
        return false;
    }

    @NonNull
    @Override
    public Loader<List<SnippetItem>> onCreateLoader(int id, Bundle args) {
        return new SavedSnippetsLoader(requireContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<SnippetItem>> loader, List<SnippetItem> data) {
        snippets.clear();
        // Copies the items instead of keeping the loader's list, so this page owns what it shows.
        snippets.addAll(data);
        clearSearch();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<SnippetItem>> loader) {
    }

    /** The saved snippets from the database. */
    private static class SavedSnippetsLoader extends SnippetsLoader {
        SavedSnippetsLoader(Context context) {
            super(context);
        }

        @Override
        public List<SnippetItem> loadInBackground() {
            // The database read whose result reaches onLoadFinished.
            return AdapterRegistry.getInstance().getSnippetDbAdapter().getAllSnippetItems();
        }
    }

    /** One row a snippet: its title, or its script when it has none. */
    private class SnippetRows extends RecyclerView.Adapter<CommandViewHolder> {
        @NonNull
        @Override
        public CommandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.command_history_item, parent, false);
            CommandViewHolder holder = new CommandViewHolder(view);
            holder.title = view.findViewById(R.id.command_title);
            // Reuses the history row layout without its selection checkbox.
            view.findViewById(R.id.command_checkbox).setVisibility(View.GONE);
            view.setOnClickListener(v -> {
                // The position is read at click time, not at bind time, so a row that moved still
                // hands over the right snippet. NO_POSITION, seen while a row is being removed or
                // changed, is ignored.
                int position = holder.getAdapterPosition();
                if (terminalListener != null && position != RecyclerView.NO_POSITION) {
                    terminalListener.onSnippetSelected(shown.get(position));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull CommandViewHolder holder, int position) {
            SnippetItem snippet = shown.get(position);
            // A null or empty title falls back to the script: title "" with script "ls -la" shows
            // "ls -la".
            holder.title.setText(snippet.getTitle() != null && !snippet.getTitle().isEmpty() ? snippet.getTitle() : snippet.getScript());
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
