/*
 * Supplies RecyclerView rows for a list of snippets, each showing its script with the title prefix
 * in bold and a checkbox that mirrors the selection kept by SelectableAdapter. setSnippets sorts
 * the incoming list by the sort type stored in preferences and copies it in. Taps and long presses
 * become adapter positions passed to the two listeners given at construction.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.snippets.SnippetIdComparator;
import com.server.auditor.ssh.client.fragments.snippets.SnippetTitleComparator;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;
import com.server.auditor.ssh.client.ssh.terminal.commands.ItemClickListener;
import com.server.auditor.ssh.client.ssh.terminal.commands.ItemLongClickListener;
import com.server.auditor.ssh.client.utils.sort.SortMenu;
import com.server.auditor.ssh.client.utils.sort.SortType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CommandHistoryAdapter extends SelectableAdapter<CommandViewHolder> {

    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    private List<SnippetItem> snippets = new ArrayList<>();
    private SnippetTitleComparator byNameComparator = new SnippetTitleComparator();
    private SnippetIdComparator byDateComparator = new SnippetIdComparator();
    private LayoutInflater inflater;

    CommandHistoryAdapter(ItemClickListener clickListener, ItemLongClickListener longClickListener) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // Stable ids make RecyclerView match rows by getItemId, so snippet ids must be unique
        // within the list; HistoryCommandsLoader gives every entry a distinct id.
        setHasStableIds(true);
    }

    private SortType getSortType() {
        AppPreferences preferences = AppSettings.getInstance().getPreferences();
        // valueOf throws IllegalArgumentException if the stored name matches no SortType constant;
        // with nothing stored, the SortMenu default is used.
        return SortType.valueOf(preferences.getString("history_sort_type", SortMenu.defaultSortType.name()));
    }

    @Override
    public long getItemId(int position) {
        return snippets.get(position).getId();
    }

    public SnippetItem getItem(int position) {
        return snippets.get(position);
    }

    public void setSnippets(List<SnippetItem> snippets) {

        // Sorts the caller's own list in place before copying it; any sort type other than ByName
        // or ByDate keeps the incoming order.
        switch (getSortType()) {
            case ByName:
                Collections.sort(snippets, byNameComparator);
                break;

            case ByDate:
                Collections.sort(snippets, byDateComparator);
                break;

            default:
                break;
        }

        // No observers are notified here, so the caller has to refresh the adapter after this
        // call.
        this.snippets.clear();
        this.snippets.addAll(snippets);
    }

    @Override
    public CommandViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // One inflater is made from the first parent's context and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View valueView = inflater.inflate(R.layout.command_history_item, parent, false);
        final CommandViewHolder commandViewHolder = new CommandViewHolder(valueView);

        commandViewHolder.title = (TextView) valueView.findViewById(R.id.command_title);
        commandViewHolder.checkBox = (CheckBox) valueView.findViewById(R.id.command_checkbox);

        valueView.setOnClickListener(view -> {
            // The position is read at click time, so a moved row reports its current index, and a
            // click during removal (NO_POSITION) is dropped.
            int position = commandViewHolder.getAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(position);
            }
        });

        valueView.setOnLongClickListener(view -> {
            int position = commandViewHolder.getAdapterPosition();

            // Returns false with no listener or position, leaving the long press unconsumed.
            return longClickListener != null && position != RecyclerView.NO_POSITION
                    && longClickListener.onItemLongClick(position);
        });

        return commandViewHolder;
    }

    @Override
    public void onBindViewHolder(CommandViewHolder holder, int position) {
        SnippetItem snippet = snippets.get(position);

        SpannableString scriptString = new SpannableString(snippet.getScript());
        // Bolds the first title-length characters of the script, e.g. title "git" in "git status"
        // bolds "git"; the title must not be longer than the script.
        scriptString.setSpan(new StyleSpan(Typeface.BOLD), 0, snippet.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(scriptString);

        holder.checkBox.setChecked(isSelected(position));

        if (isSelectionMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return snippets.size();
    }
}
