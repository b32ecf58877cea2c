/*
 * Drives the completion popup from autocompleter callbacks. onResults posts a UI task that loads
 * the suggestions into the activity's completion list, installs a click handler bound to the
 * current prefix, attaches the result to the emulator as its position listener and shows the
 * popup. onNoResults clears and hides all of that. A row click either types the rest of a matching
 * command or erases the typed prefix and types a snippet expression. The three state fields record
 * the last accepted match; they are reported when a showing popup gets no results, and then reset.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import term.engine.core.TerminalKey;
import app.terminal.core.KeyEncoder;
import core.console.terminal.autocomplete.AutoCompleter;
import app.completion.LineSegment;
import core.console.terminal.autocomplete.PositionListener;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.ssh.terminal.autocomplete.CompletionTable;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

class CompletionCallback implements AutoCompleter.Callback {

    /**
     * Holds the index of the accepted row. Together with prefixLength and matchState, it stays
     * null and "no" until a command click whose text starts with the prefix sets all three.
     */
    private Integer selectedIndex;
    private Integer prefixLength;
    private String matchState;

    final TerminalActivity activity;
    final TerminalPage fragment;

    CompletionCallback(TerminalActivity activity, TerminalPage fragment) {
        this.activity = activity;
        this.fragment = fragment;

        matchState = "no";
        prefixLength = null;
        selectedIndex = null;
    }

    private void resetState() {
        matchState = "no";
        prefixLength = null;
        selectedIndex = null;
    }

    @Override
    public void onNoResults() {
        // Reports only when a popup is on screen; the state is reset afterwards in either case.
        if (activity.completionPopup != null && activity.completionPopup.isShowing())
            ActiveSessions.getInstance().reportCompletion(matchState, prefixLength, selectedIndex);
        resetState();
        // The UI changes are posted to the terminal view. Clearing the position listener detaches
        // the result that the update task installed on the emulator.
        fragment.getTerminalView().post(() -> {
            activity.completionItems.clear();
            activity.completionTable.renderAll();
            if (activity.completionPopup != null)
                activity.completionPopup.dismiss();
            fragment.getTerminalView().getTerminalSession().getEmulator().setPositionListener(null);
            fragment.getTerminalView().postInvalidate();
        });
    }

    /**
     * The click handler captures this result's prefix, so a click always works against the prefix
     * the rows were rendered for. The prefix length is set before renderAll so the highlighted
     * span matches it, and the popup height comes from the item count.
     */
    private Runnable buildUpdateTask(PositionListener result) {
        return () -> {
            List<LineSegment> items = result.getSuggestions();
            String prefix = result.getPrefix();

            activity.completionItems.clear();
            activity.completionItems.addAll(items);

            activity.completionTable.setItemClickListener(createItemClickHandler(prefix));
            fragment.getTerminalView().getTerminalSession().getEmulator().setPositionListener(result);
            fragment.getTerminalView().postInvalidate();

            activity.completionTable.setPrefixLength(prefix.length());
            activity.completionTable.renderAll();
            activity.completionPopup.show(items.size(), fragment.getTerminalView());
        };
    }

    @Override
    public void onResults(PositionListener result) {
        // Non-empty results are posted to the view of the page currently selected in the pager,
        // not necessarily this callback's page; empty results go through onNoResults.
        if (!result.getSuggestions().isEmpty())
            activity.fragmentAdapter.getTerminalFragment(activity.viewPager.getCurrentItem()).getTerminalView().post(buildUpdateTask(result));
        else
            onNoResults();
    }

    private CompletionTable.ItemClickListener createItemClickHandler(String prefix) {
        return index -> {
            final LineSegment item = activity.completionTable.getItem(index);
            if (!item.isSnippet()) {
                final String sql = item.toString();
                // For example, item "ls -la" with prefix "ls" gives prefixStart 0 and prefixEnd 2,
                // so " -la " (the rest plus a trailing space) is sent. If the item does not start
                // with the prefix, nothing is typed, but the use counter is still updated.
                final int prefixStart = sql.indexOf(prefix);
                final int prefixEnd = prefixStart + prefix.length();
                if (prefixStart == 0) {
                    char[] data = (sql.substring(prefixEnd, sql.length()) + " ").toCharArray();
                    fragment.getTerminalView().getTerminalSession().sendChars(data);
                    matchState = "yes";
                    prefixLength = prefix.length();
                    selectedIndex = index;
                }
                // The use counter and updated time are written on a new thread, away from the UI
                // thread; items without an id are skipped.
                new Thread(() -> {
                    if (item.getId() != null) {
                        long id = item.getId();
                        final CompletionDBModel completionDBModel = activity.completionDbAdapter.getItemByLocalId(id);
                        if (completionDBModel != null) {
                            completionDBModel.setUseCounter(completionDBModel.getUseCounter() + 1);
                            completionDBModel.setUpdated(System.currentTimeMillis());
                            activity.completionDbAdapter.editByLocalId(id, completionDBModel.toContentValues());
                        }
                    }
                }).start();
            } else {
                SnippetDBModel snippetDBModel = AdapterRegistry.getInstance().getSnippetDbAdapter().getItemByLocalId(item.getSnippetId());
                char[] command = KeyEncoder.encode(TerminalKey.Key_BackSpace);
                // For example, prefix "dep" yields three backspace sequences followed by the
                // snippet expression and a space, all sent in one sendChars call.
                char[] commandArr = new char[]{};
                int prefixLength = prefix.length();
                if (prefixLength > -1) {
                    // erase the typed prefix, then insert the snippet expression
                    for (int i = 0; i < prefixLength; i++) {
                        commandArr = ArrayUtils.addAll(commandArr, command);
                    }

                    char[] byteArr = ArrayUtils.addAll(commandArr, (snippetDBModel.getExpression() + " ").toCharArray());
                    fragment.getTerminalView().getTerminalSession().sendChars(byteArr);
                }
            }
            // Both branches end by resetting the session's input interceptor, if one is set, after
            // the chosen text has been sent.
            if (fragment.getTerminalView().getTerminalSession().getInputInterceptor() != null)
                fragment.getTerminalView().getTerminalSession().getInputInterceptor().reset();
        };
    }
}
