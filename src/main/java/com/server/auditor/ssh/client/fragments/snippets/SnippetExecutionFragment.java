/*
 * Shows a two-page pager, hosts first and terminals second, above a shared bottom panel that holds
 * a close-after-run switch and a run/restore button view. setupViews inflates both panel views and
 * hands them and the selection listener to the two page fragments, then attaches the pager.
 * BottomPanelListener adds or removes the button view when a page's selection starts or ends.
 * PageChangeListener swaps the panel contents and button bindings when the page changes.
 * setSelectionListener must be called before onCreateView, because the listener is passed to the
 * pages only there.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.snippet.execution.SnippetTargetSelectionFragment;

import java.util.ArrayList;
import java.util.List;

public final class SnippetExecutionFragment extends Fragment implements Countable {

    public interface SnippetSelectionListener {
        void onRunRequested(boolean closeAfterRun, ArrayList<Integer> selectedIds);
        void onSelectionChanged(ArrayList<Integer> selectedIds);
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Both page fragments are created along with this fragment, so setSnippetItem can forward to
     * them before any view exists.
     */
    private final SnippetHostsFragment2 hostsFragment = new SnippetHostsFragment2();
    private final SnippetTargetSelectionFragment terminalsFragment = new SnippetTargetSelectionFragment();

    private LinearLayout bottomPanel;
    private View buttonView;
    private View switchView;

    private PageChangeListener pageChangeListener = new PageChangeListener();
    private BottomPanelListener bottomPanelListener = new BottomPanelListener();

    private SnippetSelectionListener selectionListener;

    private void setupTerminalsControls() {
        terminalsFragment.setDismissListener(bottomPanelListener);
        terminalsFragment.setRunButton((Button) buttonView.findViewById(R.id.run_snippet));
        terminalsFragment.setSelectionListener(selectionListener);
    }

    private void setupHostsControls() {
        hostsFragment.setPanelCallback(bottomPanelListener);
        hostsFragment.setCloseAfterRunSwitch(switchView.findViewById(R.id.execution_switcher));
        hostsFragment.setActionButtons(
                buttonView.findViewById(R.id.run_snippet),
                buttonView.findViewById(R.id.restore_previous_selection)
        );
        hostsFragment.setSelectionListener(selectionListener);
    }

    private void setupTabLayout() {
        // The tab strip belongs to the activity layout, not this fragment's, and is linked to
        // viewPager, so this must run after setupViews has assigned it.
        tabLayout = getActivity().findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onStart() {
        super.onStart();

        tabLayout.setVisibility(View.VISIBLE);
        // Resets to the hosts tab every time; the listener is attached first, so a return from the
        // terminals tab puts the hosts tab's bottom panel back.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onStop() {
        super.onStop();

        tabLayout.setVisibility(View.GONE);
        // Removing the listener while stopped keeps page changes from editing the panel; onStart
        // attaches it again.
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public int getCount() {
        return R.string.choose_target;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(R.layout.view_pager_fragment, container, false);
        setupViews(layout, inflater);
        setupTabLayout();

        return layout;
    }

    private void setupViews(View layout, LayoutInflater inflater) {
        bottomPanel = layout.findViewById(R.id.container_bottom_panel);
        switchView = inflater.inflate(R.layout.switch_executor_layout, bottomPanel, false);
        buttonView = inflater.inflate(R.layout.button_snippet_executor_layout, bottomPanel, false);
        // Only the switch is shown at first; the button view joins the panel through
        // BottomPanelListener.onPrepare.
        bottomPanel.addView(switchView);

        // Both setup calls read buttonView and switchView, so they must follow the inflation
        // above.
        setupTerminalsControls();
        setupHostsControls();

        List<Fragment> fragments = new ArrayList<>();
        // Hosts at index 0 and terminals at index 1 match the titles in SnippetPagerAdapter and
        // the position checks in PageChangeListener.
        fragments.add(hostsFragment);
        fragments.add(terminalsFragment);

        viewPager = layout.findViewById(R.id.view_pager);
        SnippetPagerAdapter adapter = new SnippetPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
    }

    public void setSnippetItem(SnippetItem snippet) {
        terminalsFragment.setSnippetItem(snippet);
        hostsFragment.setSnippetItem(snippet);
    }

    public void setSelectionListener(SnippetSelectionListener listener) {
        selectionListener = listener;
    }

    private class BottomPanelListener implements ActionModeListener {

        @Override
        public void onPrepare() {
            // The lookup keeps the button view from being added while a view with that id is
            // already in the panel.
            if (bottomPanel.findViewById(R.id.bottom_snippet_container) == null) {
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.addView(buttonView);
            }
        }

        @Override
        public void onDismiss() {
            if (bottomPanel.getChildCount() > 0) {
                bottomPanel.removeView(buttonView);
            }
            // The panel is hidden only when nothing is left, so on the hosts page the switch keeps
            // it visible.
            if (bottomPanel.getChildCount() == 0) {
                bottomPanel.setVisibility(View.GONE);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                // Back on the hosts page, the switch is reinserted at index 0 to sit above the
                // buttons. The shared run and restore buttons are rebound to the hosts fragment,
                // since the same run button was handed to the terminals fragment when that page
                // was selected.
                bottomPanel.addView(switchView, 0);
                bottomPanel.setVisibility(View.VISIBLE);
                terminalsFragment.finishSelection();
                hostsFragment.setActionButtons(
                        buttonView.findViewById(R.id.run_snippet),
                        buttonView.findViewById(R.id.restore_previous_selection)
                );
            } else {
                // Leaving for the terminals page empties and hides the panel and clears the host
                // selection, including its remembered ids, before the run button goes to the
                // terminals fragment.
                hostsFragment.hideSearch();
                bottomPanel.removeAllViews();
                bottomPanel.setVisibility(View.GONE);
                hostsFragment.resetSelection();
                terminalsFragment.setRunButton((Button) buttonView.findViewById(R.id.run_snippet));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
}
