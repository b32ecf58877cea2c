/*
 * Turns the command history into snippet items on a background thread, keeping only the first
 * occurrence of each repeated command.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import android.content.Context;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

class HistoryCommandsLoader extends SnippetsLoader {

    private final HistoryCommandsFragment.HistoryCommandsSource provider;

    HistoryCommandsLoader(Context context, HistoryCommandsFragment.HistoryCommandsSource provider) {
        super(context);
        this.provider = provider;
    }

    @Override
    public List<SnippetItem> loadInBackground() {
        List<SnippetItem> snippetItems = new ArrayList<>();
        List<String> history = provider.getHistoryCommands();

        if (history != null && !history.isEmpty()) {
            Collection<String> checked = new HashSet<>();
            for (int i = 0; i < history.size(); i++) {
                String command = history.get(i);
                if (!checked.contains(command)) {
                    checked.add(command);
                    // The title is the first whitespace-separated word, e.g. "git status -s" gives
                    // "git"; when split yields no parts the whole command is kept.
                    String[] parts = history.get(i).split("\\s+");
                    String title = command;

                    if (parts.length > 0) {
                        title = parts[0];
                    }

                    // Ids count down from the list size, e.g. three entries get 3, 2 and 1, so
                    // they stay unique even when duplicates are skipped.
                    snippetItems.add(new SnippetItem(title, history.get(i), history.size() - i));
                }
            }
        }

        return snippetItems;
    }
}
