/*
 * Lets the user pick connections from the terminals list as targets for a snippet and passes their
 * ids to a listener. Tapping a row starts action mode if needed and toggles the row. The action
 * mode title and the run button text follow the selected count, and an empty selection ends action
 * mode. The host must supply the snippet, selection listener, dismiss listener and run button
 * through setters before the list is used. Starting action mode reveals the run button and calls
 * the sheet's onPrepare; ending it calls onDismiss 200 ms later.
 */
package com.server.auditor.ssh.client.snippet.execution;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.snippets.ActionModeListener;
import com.server.auditor.ssh.client.fragments.snippets.SnippetExecutionFragment;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.util.ArrayList;

public class SnippetTargetSelectionFragment extends TerminalsFragment {

    private SnippetItem snippetItem;
    /**
     * Receives the selected connection ids when the run button is pressed.
     */
    private SnippetExecutionFragment.SnippetSelectionListener selectionListener;

    /**
     * Notified when action mode starts (onPrepare) and, after a delay, when it ends (onDismiss).
     */
    private ActionModeListener selectionSheet;
    private Button runButton;
    /**
     * The run button's parent, taken in setRunButton; stepped forward when action mode starts.
     */
    private ViewSwitcher buttonSwitcher;

    public void setSelectionListener(SnippetExecutionFragment.SnippetSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any action item ends selection and leaves this screen by popping the back stack.
        mode.finish();
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener listener) {
        if (!selectionHelper.isActive()) {
            selectionHelper.startActionMode((AppCompatActivity) getActivity(), this);
        }
        adapter.setAnimationDuration(300);
        // After each toggle the action mode either ends, when nothing is left selected, or is
        // invalidated so onPrepareActionMode refreshes the count and button text.
        adapter.toggleSelection(position);
        listener.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
        if (adapter.getSelectedItemCount() == 0) {
            selectionHelper.getActionMode().finish();
        } else {
            selectionHelper.getActionMode().invalidate();
        }
    }

    /**
     * Marks the snippet to execute, so the script is sent with a trailing newline. Collects
     * connection ids for the selected positions, skipping rows without a connection. It then ends
     * action mode.
     */
    private void runSnippetOnSelectedTargets() {
        snippetItem.setExecute(true);
        ArrayList<Integer> runningHosts = new ArrayList<>();
        for (int position : adapter.getSelectedItems()) {
            BaseConnection connection = connections.get(position).connection;
            if (connection != null) {
                runningHosts.add((int)connection.getId());
            }
        }

        selectionListener.onSelectionChanged(runningHosts);
        selectionHelper.finishActionMode();
    }

    public void finishSelection() {
        selectionHelper.finishActionMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Posts FlagHolder(false) here; onDestroyView posts true, so the two bracket the view's
        // life.
        EventBusProvider.getBus().post(new FlagHolder(false));
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.quick_connect_cli_layout).setVisibility(View.GONE);
        int paddingHorizontal = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int paddingBottomSnippetProcessing = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int paddingTopEmpty = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(
                paddingHorizontal,
                paddingTopEmpty,
                paddingHorizontal,
                paddingBottomSnippetProcessing);
        // Rows are built non-clickable.
        adapter.setClickable(false);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Assumes the inflated menu always contains the close-all item.
        menu.findItem(R.id.close_all_connections).setVisible(false);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        int selectedCount = adapter.getSelectedItems().size();
        // Example: with 2 rows selected, the title is "2" followed by the selected string, and the
        // plural run format gets the snippet title and 2.
        actionMode.setTitle(Integer.toString(selectedCount) + getString(R.string.selected));
        if (selectedCount == 1) {
            runButton.setText(
                    String.format(
                            getString(R.string.run_snippet_on_target),
                            snippetItem.getTitle(),
                            selectedCount
                    )
            );
        } else {
            runButton.setText(
                    String.format(
                            getString(R.string.run_snippet_on_targets),
                            snippetItem.getTitle(),
                            selectedCount
                    )
            );
        }
        ThemeHelper.tintMenu(menu, true);
        // Returning false when there is no snippet tells action mode nothing was updated.
        return snippetItem != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusProvider.getBus().post(new FlagHolder(true));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Advances the switcher only when the run button is next, so it is shown once and not
        // toggled away.
        if (buttonSwitcher != null && buttonSwitcher.getNextView() == runButton) {
            buttonSwitcher.showNext();
        }
        selectionSheet.onPrepare();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        // The dismiss callback waits 200 ms; assumes the fragment still has a view then.
        getView().postDelayed(() -> {
            selectionSheet.onDismiss();
        }, 200);
    }

    @Override
    public int getContextMenuRes() {
        return 0;
    }

    @Override
    public int getCount() {
        return R.string.active_connections_fragment;
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    public void setDismissListener(ActionModeListener actionModeListener) {
        selectionSheet = actionModeListener;
    }

    public void setRunButton(Button runButton) {
        this.runButton = runButton;
        // The button's parent must be a ViewSwitcher or this cast fails.
        buttonSwitcher = (ViewSwitcher) this.runButton.getParent();
        this.runButton.setOnClickListener((view) -> runSnippetOnSelectedTargets());
    }

}
