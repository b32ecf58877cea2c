package com.server.auditor.ssh.client.ssh.terminal;

import android.os.Bundle;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.completion.LineSegment;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.ssh.terminal.autocomplete.CompletionPopup;
import com.server.auditor.ssh.client.ssh.terminal.autocomplete.CompletionTable;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup.MoreKeysPopup;
import com.server.auditor.ssh.client.ssh.terminal.contextmenu.TerminalContextMenu;
import com.server.auditor.ssh.client.ssh.terminal.tabs.TerminalTabsController;

import java.util.ArrayList;
import java.util.List;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.sftpbrowser.SftpConnector;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.AdditionalKeyboard;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;

import org.greenrobot.eventbus.Subscribe;

import java.net.URI;

import terminal.session.TerminalSession;

/**
 * The terminal screen: shows the terminal session whose id the intent names
 * ("parameter_history") in a TerminalView, with the extra keys under it.
 */
public class TerminalActivity extends AppCompatActivity {

    public static final String PARAMETER_SESSION_ID = "parameter_history";

    /** Posted when a page of the screen starts its first connection. */
    public static class ConnectInitialEvent {
    }

    private TerminalView terminalView;
    AdditionalKeyboard additionalKeyboard;
    private int sessionId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_activity);
        terminalView = findViewById(R.id.terminalView);
        String keysStyle = AppSettings.getInstance().getKeyboardStyle() == 0 ? "Material Light" : "Material Dark";
        additionalKeyboard = new AdditionalKeyboard(this, findViewById(R.id.additional_keyboard_container), keysStyle);
        additionalKeyboard.setTerminalView(terminalView);
        additionalKeyboard.reloadKeys();
        settings = new TerminalSettings(AppSettings.getInstance().getPreferences());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        notificationSound = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        completionDbAdapter = com.server.auditor.ssh.client.app.AdapterRegistry.getInstance().getCompletionDbAdapter();
        completionTable = new CompletionTable(completionItems);
        completionPopup = new CompletionPopup(this, completionTable);
        contextMenu = new TerminalContextMenu(this, getWindow());
        PopupMenu menuHolder = new PopupMenu(this, terminalView);
        menuHolder.inflate(R.menu.terminal_context_menu);
        contextMenu.setMenu(menuHolder.getMenu());
        TerminalCopyPasteHandler copyPasteHandler = new TerminalCopyPasteHandler(this, terminalView);
        copyPasteHandler.setActionFinishedListener(this::handleTerminalClick);
        contextMenu.setCallback(copyPasteHandler);
        terminalView.setOnTouchListener(new TerminalTouchListener(this,
                new androidx.core.view.GestureDetectorCompat(this, new TapGestureListener(this))));
        showSession(getIntent().getIntExtra(PARAMETER_SESSION_ID, -1));
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showSession(intent.getIntExtra(PARAMETER_SESSION_ID, -1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }

    /** The sessions are reachable only once the session service is bound. */
    @Subscribe
    public void onSessionStorageServiceConnected(SessionManager.OnSessionStorageServiceConnectedEvent event) {
        showSession(getIntent().getIntExtra(PARAMETER_SESSION_ID, -1));
    }

    private void showSession(int id) {
        TerminalSession session = SessionManager.getInstance().getTerminalSession(id);
        if (session == null) {
            return;
        }
        sessionId = id;
        terminalView.setTerminalSession(session);
        terminalView.requestFocus();
    }

    public TerminalView getTerminalView() {
        return terminalView;
    }

    /**
     * The address of the shown session's connection, or SftpConnector.hostUri when none is shown.
     */
    public URI getSftpUri() {
        ActiveConnection connection = SessionManager.getInstance().getActiveConnection(sessionId);
        if (connection == null || connection.getUri() == null) {
            return SftpConnector.hostUri;
        }
        return connection.getUri();
    }

    /** The list of open sessions beside the terminal. */
    interface SessionsDrawer {
        void onOpened();

        void refresh();

        void onDrag();

        boolean canScroll(int direction);
    }

    /** The search in the terminal's text. */
    interface SearchPanel {
        boolean isOpen();

        void close();
    }

    /** Marks the search matches in the terminal. */
    interface SearchResultHighlighter {
        void reset();
    }

    /** The text selection over the terminal. */
    interface SelectionController {
        boolean isActive();

        SelectionMode getSelectionMode();

        interface SelectionMode {
            void exit();
        }
    }

    TerminalContextMenu contextMenu;
    MoreKeysPopup linksPopup;
    CompletionPopup completionPopup;
    CompletionTable completionTable;
    final List<LineSegment> completionItems = new ArrayList<>();
    CompletionDBAdapter completionDbAdapter;
    TerminalSettings settings;
    Vibrator vibrator;
    Ringtone notificationSound;
    ViewPager viewPager;
    TerminalFragmentAdapter fragmentAdapter;
    TerminalTabsController tabBar;
    ViewGroup terminalContainer;
    DrawerLayout drawerLayout;
    SessionsDrawer sessionsDrawer;
    boolean isDrawerClosing;
    boolean ignoreNextCopyModeStop;
    SelectionController selectionController;
    SearchPanel searchPanel;
    final List<Object> searchResults = new ArrayList<>();
    SearchResultHighlighter searchHighlighter;

    /** The terminal view of the page shown now (the single view while no pager is set). */
    private TerminalView activeTerminalView() {
        if (viewPager != null && fragmentAdapter != null) {
            TerminalPage page = fragmentAdapter.getTerminalFragment(viewPager.getCurrentItem());
            return page != null ? page.getTerminalView() : null;
        }
        return terminalView;
    }

    /** Puts the active terminal view into the mode of the context menu (copy, paste or none). */
    void updateContextMenu() {
        TerminalView view = activeTerminalView();
        if (contextMenu != null && view != null) {
            view.setMode(contextMenu.getViewMode());
            view.postInvalidate();
        }
    }

    /** A tap on the terminal closes an open context menu; the tap is consumed then. */
    boolean onTerminalTapped() {
        if (contextMenu != null && contextMenu.isShowing()) {
            handleTerminalClick();
            return true;
        }
        return false;
    }

    /** Leaves copy or paste mode. */
    void handleTerminalClick() {
        if (contextMenu != null) {
            contextMenu.dismiss();
        }
        updateContextMenu();
    }

    /** Closes the links, completion and context popups. */
    void dismissPopups(boolean withContextMenu) {
        if (linksPopup != null) {
            linksPopup.dismiss();
        }
        if (completionPopup != null) {
            completionPopup.dismiss();
        }
        if (withContextMenu) {
            handleTerminalClick();
        }
    }

    void prepareForPageChange() {
        dismissPopups(true);
    }

    /** The extra keys and the context menu follow the page shown now. */
    void onActivePageChanged() {
        TerminalView view = activeTerminalView();
        if (view != null) {
            additionalKeyboard.setTerminalView(view);
            contextMenu.setTerminalView(view);
        }
    }

    void refreshActiveTerminal() {
        TerminalView view = activeTerminalView();
        if (view != null) {
            view.requestFocus();
            view.postInvalidate();
        }
    }

    /** Tab titles and the selected tab's menu icon follow the pager. */
    void updateTabsState() {
        if (tabBar != null) {
            tabBar.updateTabViews();
        }
    }
}
