/*
 * Keeps the terminal activity in step when the user swipes or selects a different terminal page.
 * On selection it prepares for the change, closes an open search, and tells the activity which
 * page is now active. It then updates the new page's accessibility text, posts a
 * SessionSwitchEvent, and syncs the tab bar. Scroll state changes exit text selection and turn
 * long press off while dragging.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import androidx.viewpager.widget.ViewPager;

import app.terminal.render.TerminalEmulator;
import terminal.session.TerminalSession;

import com.valmenex.terminal.view.TerminalView;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SessionSwitchEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;

class TerminalPageChangeListener implements ViewPager.OnPageChangeListener {

    final TerminalActivity activity;

    TerminalPageChangeListener(TerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // The order matters: search state from the old page is cleared before onActivePageChanged
        // runs.
        activity.prepareForPageChange();
        if (activity.searchPanel != null && activity.searchPanel.isOpen()) {
            activity.searchResults.clear();
            activity.searchHighlighter.reset();
            activity.searchPanel.close();
        }

        activity.onActivePageChanged();

        // Check if user switch fo another terminal
        TerminalPage currentPager = activity.fragmentAdapter.getTerminalFragment(activity.viewPager.getCurrentItem());

        if (currentPager != null) {
            int id = currentPager.getSessionId();
            TerminalView terminalView = currentPager.getTerminalView();

            if (terminalView != null) {
                TerminalSession termSession = terminalView.getTerminalSession();

                if (termSession != null) {
                    TerminalEmulator emulator = termSession.getEmulator();

                    if (emulator != null) {
                        // The content description is set to the emulator's current line, so
                        // accessibility services announce the line the new terminal shows.
                        terminalView.setContentDescription(emulator.getCurrentLineText());
                    }
                }
            }

            // The bus event carries both the session id and the page's connection, so other
            // listeners can switch to the new session.
            SessionSwitchEvent event = new SessionSwitchEvent(id, currentPager.getConnection());
            EventBusProvider.getBus().post(event);

            if (AppSettings.getInstance().isMultiTabEnabled()) {
                activity.refreshActiveTerminal();
            }
        }


        // Selecting the matching tab keeps the tab bar and the pager on the same index. A missing
        // tab is skipped.
        TabLayout.Tab tab = activity.tabBar.getTabLayout().getTabAt(position);

        if (tab != null) {
            tab.select();
        }

        activity.updateTabsState();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        TerminalPage fragment = activity.fragmentAdapter.getTerminalFragment(activity.viewPager.getCurrentItem());
        // Any scroll state change, including returning to idle, ends an active text selection.
        if (activity.selectionController != null && activity.selectionController.isActive()) {
            activity.selectionController.getSelectionMode().exit();
        }

        if (fragment != null) {
            // 1: dragging, 0: idle
            if (state == 1) {
                fragment.getTerminalView().setIsLongPressGranted(false);
            } else if (state == 0) {
                fragment.getTerminalView().setIsLongPressGranted(true);
            }
        }
    }

}
