/*
 * Drives the terminal tab strip: it shows or hides the tab bar and quick-connect button, restyles
 * tabs with custom views, and opens a popup menu from the selected tab's icon. Tab titles and
 * pages come from the TerminalFragmentAdapter set by setTerminalSessions, which must be set before
 * updateTabViews or any menu click. A menu choice clones the tab's connection, opens a color
 * scheme picker that live-applies schemes to the session's emulator, opens a rename dialog that
 * updates the connection alias, or disconnects the session. The theme name stored by applyTheme is
 * passed to each new menu adapter.
 */
package com.server.auditor.ssh.client.ssh.terminal.tabs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import terminal.session.TerminalSession;
import c.c.terminal.ColorScheme;
import c.c.terminal.ScreenStates;

import com.valmenex.terminal.view.TerminalView;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.ssh.terminal.TerminalPage;
import com.server.auditor.ssh.client.ssh.terminal.TerminalFragmentAdapter;
import com.server.auditor.ssh.client.ssh.terminal.ColorSchemeAdapter;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ConnectionChecks;
import com.server.auditor.ssh.client.widget.ScrollableViewPager;

public class TerminalTabsController {
    /**
     * Empty marker posted on the event bus each time a selected tab's menu icon is clicked, before
     * the menu opens or closes.
     */
    public static class TabSelectedEvent {

    }

    private TextView quickConnectButton;
    private final Context context;
    private final ViewGroup container;
    private final TabLayout tabLayout;
    private final View tabsBackground;
    private final View quickConnectLayout;
    private final View quickConnectShadow;
    /**
     * Only changed through setContextMenuShown; the popup code below neither reads nor sets it.
     */
    private boolean contextMenuShown;
    private TerminalFragmentAdapter terminalSessions;
    /**
     * Non-null only while a menu built by createTabMenuListener exists; its dismiss listener
     * resets it to null.
     */
    private ListPopupWindow popupMenu;
    private String themeName;

    public TerminalTabsController(Context context, ViewGroup root) {
        this.context = context;
        this.container = root;

        tabsBackground = this.container.findViewById(R.id.tabs_background_view);
        tabLayout = (TabLayout) this.container.findViewById(R.id.terminal_tab_layout);
        quickConnectLayout = this.container.findViewById(R.id.terminal_quick_connect_layout);
        quickConnectShadow = this.container.findViewById(R.id.terminal_quick_connect_shadow);
        quickConnectButton = (TextView) this.container.findViewById(R.id.terminal_quick_connect);

        // The quick-connect views start visible and are hidden again below together with the tabs
        // unless the setting forces tabs to show.
        quickConnectLayout.setVisibility(View.VISIBLE);
        quickConnectShadow.setVisibility(View.VISIBLE);

        boolean isShouldShowTabsAnyway = AppSettings.getInstance().isShowTabsAnyway();

        if (!isShouldShowTabsAnyway) {
            setTabsVisibility(View.GONE);
        }
    }

    public void setContextMenuShown(boolean contextMenuShown) {
        this.contextMenuShown = contextMenuShown;
    }

    /**
     * Toggles the tab background, tab strip and quick-connect views as one unit so they never show
     * partially.
     */
    public void setTabsVisibility(int visibility) {
        tabsBackground.setVisibility(visibility);
        tabLayout.setVisibility(visibility);
        quickConnectShadow.setVisibility(visibility);
        quickConnectLayout.setVisibility(visibility);
    }

    public void updateTabViews() {
        if (tabLayout == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        // Treats the TabLayout's first child as the strip holding one view per tab, pairing child
        // i with getTabAt(i).
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        if (slidingTabStrip == null) {
            return;
        }
        // Clears the strip's padding so tab views start at the edges.
        slidingTabStrip.setPadding(0, 0, 0, 0);
        for (int i = 0; i < slidingTabStrip.getChildCount(); ++i) {
            View tabView = slidingTabStrip.getChildAt(i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null || tabView == null) {
                continue;
            }

            // Reuses an existing custom view so repeated refreshes inflate each tab's layout only
            // once.
            View customView = tab.getCustomView() != null
                    ? tab.getCustomView()
                    : inflater.inflate(R.layout.tab_indicator_custom, slidingTabStrip, false);
            tab.setCustomView(customView);
            if (customView != null) {
                ImageView image = (ImageView) customView.findViewById(R.id.image);
                TextView title = (TextView) customView.findViewById(R.id.title);
                // Titles come from the fragment adapter, so a renamed alias shows after this
                // method runs again.
                title.setText(terminalSessions.getPageTitle(i));
                // Only the selected tab shows the menu icon and gets a fresh menu listener; icons
                // on other tabs are hidden but keep any listener set earlier.
                if (!tab.isSelected()) {
                    image.setVisibility(View.GONE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    image.setOnClickListener(createTabMenuListener(i, image));
                }
            }
        }
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setTerminalSessions(TerminalFragmentAdapter terminalSessions) {
        this.terminalSessions = terminalSessions;
    }

    /**
     * Builds the click handler for a tab's menu icon; a click while the menu is showing closes it,
     * otherwise a new menu anchored to the icon is built and shown.
     */
    private View.OnClickListener createTabMenuListener(final int position, final View anchor) {
        return view -> {
            EventBusProvider.getBus().post(new TabSelectedEvent());
            TerminalPage terminalPage = terminalSessions.getTerminalFragment(position);
            if (terminalPage != null) {
                // The session id is captured when the menu opens, so the chosen action targets
                // that session even if tabs change meanwhile.
                final int sessionId = terminalPage.getSessionId();
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                } else {
                    popupMenu = new ListPopupWindow(context);
                    popupMenu.setModal(true);

                    TabContextMenuAdapter adapter = new TabContextMenuAdapter(context, themeName, (position1) -> {
                        if (popupMenu != null) {
                            // Dismissing runs the dismiss listener, which nulls popupMenu, before
                            // the selected action runs.
                            popupMenu.dismiss();
                            TerminalSession session = SessionManager.getInstance().getTerminalSession(sessionId);
                            switch (position1) {
                                case 0:
                                    //Clone page selected
                                    if (terminalPage.getConnection().getHostType() == HostType.local) {
                                        // Local host connections need storage permission before
                                        // cloning; without it the permission request is made and
                                        // no clone starts.
                                        if (!ConnectionChecks.hasStoragePermission(terminalPage.getActivity())) {
                                            ConnectionChecks.requestStoragePermission(terminalPage, 10);
                                        } else {
                                            Connection clonedConnection = terminalPage.getConnection().cloneConnection();
                                            TerminalConnectionManager.startTerminalSession(context, clonedConnection);
                                        }
                                    } else {
                                        // Non-local connections are cloned and started with no
                                        // permission check.
                                        Connection clonedConnection = terminalPage.getConnection().cloneConnection();
                                        TerminalConnectionManager.startTerminalSession(context, clonedConnection);
                                    }
                                    break;
                                case 1:
                                    //Select color scheme selected
                                    showColorSchemeDialog(session, position);
                                    break;
                                case 2:
                                    //Change title selected
                                    renameTab(position);
                                    break;
                                case 3:
                                    //Close page selected
                                    SessionManager.getInstance().disconnectTerminalSession(sessionId, true);
                                    break;

                                default:
                                    break;
                            }
                        }

                    });

                    popupMenu.setAnchorView(anchor);
                    popupMenu.setContentWidth((int) context.getResources().getDimension(R.dimen.tab_context_menu_width));
                    popupMenu.setAdapter(adapter);
                    // Detaches adapter and listener and drops the reference so the next icon click
                    // builds a new menu instead of dismissing.
                    popupMenu.setOnDismissListener(() -> {
                        popupMenu.setAdapter((ListAdapter) null);
                        popupMenu.setOnDismissListener((PopupWindow.OnDismissListener) null);
                        popupMenu = null;
                    });
                    popupMenu.show();
                }
            }
        };
    }

    /**
     * Opens a dialog pre-filled with the current tab title; OK stores the text as the connection
     * alias, refreshes the notification for the connection id and redraws the tabs.
     */
    private void renameTab(final int position) {
        final Connection connection = terminalSessions.getTerminalFragment(position).getConnection();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(Html.fromHtml("<font color='#000000'>Change title</font>"));

        View dialogView = LayoutInflater.from(context).inflate(R.layout.change_page_title_dialog, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.text);
        // Appending puts the title in the empty field, and select-all on focus lets typing replace
        // it at once.
        editText.append(terminalSessions.getPageTitle(position));
        editText.setSelectAllOnFocus(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton(android.R.string.cancel,
                (dialogInterface, i) -> dialogInterface.dismiss());

        dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String newTitle = editText.getText().toString();
            connection.setAlias(newTitle);
            // The connection id is narrowed to int for the notification call; ids beyond the int
            // range would wrap.
            SessionManager.getInstance().updateNotification((int) connection.getId());
            updateTabViews();
        });
        final AlertDialog dialog = dialogBuilder.create();
        // Asks for the soft keyboard to be visible as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // Buttons are looked up after show() because an AlertDialog's buttons do not exist until
        // it has been created.
        final Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        btnPositive.setTextColor(Color.BLACK);
        btnNegative.setTextColor(Color.BLACK);
    }

    public boolean isContextMenuShown() {
        return contextMenuShown;
    }

    /**
     * Shows a grid of color schemes where each tap applies the scheme to the connection and the
     * live emulator at once; the reset button restores the scheme the connection had when the
     * dialog opened.
     */
    private void showColorSchemeDialog(final TerminalSession session, final int position) {
        final Connection connection = terminalSessions.getTerminalFragment(position).getConnection();
        final TerminalView terminalView = terminalSessions.getTerminalFragment(position).getTerminalView();
        final String lastColorScheme = connection.getColorScheme();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.chooseColorScheme);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.color_scheme_choose_dialog, null);
        final GridView gw = (GridView)dialogView.findViewById(R.id.scheme_grid_view);
        // The initial highlight is the old scheme's index in the name list, or -1 if its name is
        // not in that list.
        final ColorSchemeAdapter adapter = new ColorSchemeAdapter(context, ScreenStates.colorSchemeNames.indexOf(lastColorScheme));
        gw.setAdapter(adapter);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.cancel());
        // Passing null here and assigning the click listener in the show listener keeps the dialog
        // open when reset is pressed.
        dialogBuilder.setNeutralButton(R.string.reset, null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(dialogInterface -> {
            final AlertDialog d = (AlertDialog) dialogInterface;
            final Button btn = d.getButton(AlertDialog.BUTTON_NEUTRAL);
            // Reset re-selects the original scheme, reapplies it to the emulator, redraws the
            // terminal and then disables itself until another scheme is picked.
            btn.setOnClickListener(view -> {
                adapter.setSelectedPosition(ScreenStates.colorSchemeNames.indexOf(lastColorScheme));
                connection.setColorScheme(lastColorScheme);
                final ColorScheme colorScheme = ScreenStates.getColorScheme(connection.getColorScheme());
                session.getEmulator().restoreRendererState(colorScheme);
                terminalView.postInvalidate();
                adapter.notifyDataSetChanged();
                btn.setEnabled(false);
            });
            // Reset starts disabled since nothing has changed yet.
            btn.setEnabled(false);
            gw.setOnItemClickListener((adapterView, view, position1, l) -> {
                adapter.setSelectedPosition(position1);
                connection.setColorScheme(ScreenStates.colorSchemeNames.get(position1));
                final ColorScheme colorScheme = ScreenStates.getColorScheme(connection.getColorScheme());
                session.getEmulator().restoreRendererState(colorScheme);
                terminalView.postInvalidate();
                adapter.notifyDataSetChanged();
                // Reset is enabled only while the picked scheme differs from the original; tapping
                // another scheme enables it, tapping the original again disables it.
                btn.setEnabled(!ScreenStates.colorSchemeNames.get(position1).equals(lastColorScheme));
            });
        });
        dialog.show();
    }

    /**
     * Linking errors for a plain ViewPager are printed and swallowed, leaving the tabs unlinked.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        try {
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a ScrollableViewPager argument this overload is chosen, and any exception propagates to
     * the caller.
     */
    public void setupWithViewPager(ScrollableViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Dark tab colors are the default; only the exact name "Material Light" switches to the light
     * set.
     */
    public void applyTheme(final String themeName) {
        int colorTabBackground = ContextCompat.getColor(context,
                R.color.additional_keyboard_background_color_dark);
        int colorTabText = ContextCompat.getColor(context,
                R.color.terminal_tabs_text_color_dark_style);
        int colorTabSelectedText = ContextCompat.getColor(context,
                R.color.terminal_tabs_selected_text_color_dark_style);
        if (themeName.equals("Material Light")) {
            colorTabBackground = ContextCompat.getColor(context,
                    R.color.additional_keyboard_background_color_light);
            colorTabText = ContextCompat.getColor(context,
                    R.color.terminal_tabs_text_color_light_style);
            colorTabSelectedText = ContextCompat.getColor(context,
                    R.color.terminal_tabs_selected_text_color_light_style);
        }

        int quickConnectIconResId = R.drawable.ic_quick_connect_plus;

        // Theme id 0 keeps the plain plus icon; any other id uses the white variant.
        if (AppSettings.getInstance().getThemeId() == 0) {
            quickConnectIconResId = R.drawable.ic_quick_connect_plus;
        } else {
            quickConnectIconResId = R.drawable.ic_quick_connect_plus_white;
        }

        // Stored so menus opened later pass the current theme name to their adapter.
        this.themeName = themeName;

        tabsBackground.setBackgroundColor(colorTabBackground);
        tabLayout.setTabTextColors(colorTabText, colorTabSelectedText);
        tabLayout.setSelectedTabIndicatorColor(colorTabSelectedText);
        setQuickConnectIcon(quickConnectButton, quickConnectIconResId);
    }

    /**
     * The index must name an existing tab, since getTabAt returns null otherwise and select() then
     * throws.
     */
    public void selectTab(int index) {
        final TabLayout.Tab tab = tabLayout.getTabAt(index);
        tab.select();
    }

    public void setQuickConnectListener(View.OnClickListener listener) {
        quickConnectButton.setOnClickListener(listener);
    }

    /**
     * Shows the drawable as the button's text so it lines up with text styling.
     */
    private void setQuickConnectIcon(TextView tv, int resId) {
        ImageSpan imageSpan = new ImageSpan(context, resId);
        SpannableStringBuilder ssb = new SpannableStringBuilder("g");
        // The span covers the whole one-character text and is exclusive at both ends, so text
        // added later is not covered by it.
        ssb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
    }
}
