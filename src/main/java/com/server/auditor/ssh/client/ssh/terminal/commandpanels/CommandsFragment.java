/*
 * Hosts two command panels in a pager whose tabs sit in the activity's tab layout, and connects
 * them to the terminal through the listeners and history passed in. setHistory, setClickListener
 * and setLongClickListener must be called before onCreate, which reads those fields once to build
 * the panels. Event-bus messages about action view visibility and session switches drive a bottom
 * switcher, shown only when the current page has items, and the connection type turns the second
 * tab and swiping on or off. An execution switch stores its state in preferences, where
 * SnippetsPanelFactory reads it.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.pager.PanelsPagerAdapter;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;
import com.server.auditor.ssh.client.ssh.terminal.commands.SnippetSelectListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SessionSwitchEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.widget.ScrollableViewPager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CommandsFragment extends Fragment implements CommandsPanel {

    private List<CommandsPanel> panels;
    private ScrollableViewPager viewPager;
    private TabLayout tabLayout;
    private SnippetsFragment historyPanel;
    private HistoryCommandsFragment snippetsPanel;
    private PageChangeListener pageChangeListener;
    private List<String> history;
    private View sidePanelSwitcher;
    private SnippetSelectListener clickListener;
    private SnippetSelectListener longClickListener;
    private ConnectionType connectionType;
    /**
     * Makes onResume post the initial connect event only once per fragment instance.
     */
    private boolean firstShow = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        panels = new ArrayList<>(2);

        // The SnippetsFragment at page 0 gets the click listener; the HistoryCommandsFragment at
        // page 1 gets the long-click listener and the history list.
        historyPanel = new SnippetsFragment();
        historyPanel.setTerminalListener(clickListener);
        snippetsPanel = new HistoryCommandsFragment();
        snippetsPanel.setTerminalListener(longClickListener);
        snippetsPanel.setHistoryCommands(history);

        panels.add(historyPanel);
        panels.add(snippetsPanel);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registers for events here; registration is undone in onDestroyView, so the two must stay paired.
        EventBusProvider.getBus().register(this);
        View rootView = inflater.inflate(R.layout.commands_fragment, container, false);

        viewPager = (ScrollableViewPager) rootView.findViewById(R.id.commands_pager);

        PanelsPagerAdapter adapter = new PanelsPagerAdapter(getChildFragmentManager());
        // The pager uses this same list, so tab order follows the insertion order in onCreate,
        // which updateSidePanel and onPageSelected rely on.
        adapter.setPanels(panels);

        viewPager.setAdapter(adapter);
        // The tab layout is looked up in the activity, not in this fragment's view, so the
        // activity must contain R.id.tabLayout.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        sidePanelSwitcher = rootView.findViewById(R.id.terminal_side_panel_bottom_switcher);

        SwitchCompat executionSwitcher = (SwitchCompat) rootView.findViewById(R.id.execution_switcher);
        AppPreferences appPreferences = AppSettings.getInstance().getPreferences();

        // Defaults to true, the same key and default SnippetsPanelFactory reads, so a newline
        // follows each snippet unless the switch is turned off.
        executionSwitcher.setChecked(appPreferences.getBoolean("key_sidepanel_command_execute", true));
        executionSwitcher.setOnCheckedChangeListener((compoundButton, b) -> {
            appPreferences.edit().putBoolean("key_sidepanel_command_execute", b).apply();
        });

        // Runs after setupWithViewPager so the tab views it inspects already exist.
        updateTabVisibility();

        return rootView;
    }

    @Override
    public int getCount() {
        return R.string.snippets_title;
    }

    @Override
    public void onCreate() {
        // Null checks cover calls made before the fragment's own onCreate has built the panels.
        if (historyPanel != null) {
            historyPanel.onCreate();
        }

        if (snippetsPanel != null) {
            snippetsPanel.onCreate();
        }
    }

    @Override
    public void onDestroy() {
        historyPanel.clearSearch();
        snippetsPanel.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionSelected(int optionId) {
        // Reports whether the pager can scroll horizontally in the direction optionId gives, and
        // false before the view exists.
        return viewPager != null ? viewPager.canScrollHorizontally(optionId) : false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusProvider.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (firstShow) {
            firstShow = false;
            // Posting through the pager runs the event after the current UI pass instead of inside
            // onResume.
            viewPager.post(() -> {
                EventBusProvider.getBus().post(new TerminalActivity.ConnectInitialEvent());
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (viewPager != null) {
            // A new listener is added on every resume; onStop removes it, so the two stay balanced.
            pageChangeListener = new PageChangeListener();
            viewPager.addOnPageChangeListener(pageChangeListener);
        }

        // The activity's tab bar is shown only while this fragment is resumed and hidden again in
        // onStop.
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        if (viewPager != null) {
            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
        }
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);

        super.onStop();
    }

    @Subscribe
    public void actionViewVisabilityObserver(VisibilityEvent event) {
        // A shown action view hides the switcher; once it goes away the switcher is recomputed for
        // the page now displayed.
        if (event.getVisible()) {
            sidePanelSwitcher.setVisibility(View.GONE);
        } else {
            updateSidePanel(viewPager.getCurrentItem());
        }
    }

    @Subscribe
    public void onSessionSwitched(SessionSwitchEvent event) {
        setConnectionType(event.getConnection().getType());
        updateTabVisibility();
    }

    private void updateTabVisibility() {
        // The first TabLayout child is the strip of tab views, and its last tab is the history
        // tab; with fewer than two tabs nothing changes.
        if (tabLayout.getChildCount() > 0) {
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);

            if (tabStrip.getChildCount() > 1) {
                View historyButton = tabStrip.getChildAt(tabStrip.getChildCount() - 1);

                // A null connection type leaves the tab and swiping as they are.
                if (connectionType != null) {
                    switch (connectionType) {
                        case ssh:
                            historyButton.setEnabled(true);
                            viewPager.enableSwipe();
                            break;

                        // Telnet disables the second tab, turns swiping off and returns to page 0,
                        // so page 1 cannot be reached.
                        case telnet:
                            historyButton.setEnabled(false);
                            viewPager.disableSwipe();
                            viewPager.setCurrentItem(0, true);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (snippetsPanel != null) {
                // snippetsPanel's onDestroy runs on every page change, whichever page is selected.
                snippetsPanel.onDestroy();
            }
            updateSidePanel(position);
            // Selecting page 1 clears the search in the page-0 panel.
            if (position == 1) {
                historyPanel.clearSearch();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

    /**
     * Shows the bottom switcher only when the current page has items.
     */
    public void updateSidePanel(int position) {
        // Positions other than 0 and 1 leave the switcher untouched.
        if (position == 0 && historyPanel != null) {
            if (historyPanel.getItemCount() > 0) {
                sidePanelSwitcher.setVisibility(View.VISIBLE);
            } else {
                sidePanelSwitcher.setVisibility(View.GONE);
            }
        }
        if (position == 1 && snippetsPanel != null) {
            if (snippetsPanel.getItemCount() > 0) {
                sidePanelSwitcher.setVisibility(View.VISIBLE);
            } else {
                sidePanelSwitcher.setVisibility(View.GONE);
            }
        }
    }

    public void setConnectionType(ConnectionType connectionType) {
        // Only stores the type; updateTabVisibility must run afterwards for tabs and swiping to
        // follow, as onSessionSwitched does.
        this.connectionType = connectionType;
    }

    public void setHistory(List<String> history) {
        // Read only in onCreate, so a list set afterwards does not reach the history panel.
        this.history = history;
    }

    public void setClickListener(SnippetSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(SnippetSelectListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
