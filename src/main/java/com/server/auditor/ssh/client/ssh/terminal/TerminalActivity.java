/*
 * Drives the terminal screen around a ViewPager of TerminalPage fragments fed by SessionManager.
 * showSession rebuilds the adapter and tab bar for the session id in the intent; it runs from
 * onCreate, from onNewIntent and again once the session service connects, and does nothing while
 * that session is unknown. Each page reports its view through onPageViewCreated, which binds the
 * session, listeners and autocomplete, while onActivePageChanged rebinds the extra keys and
 * context menu to the view now shown. Volume keys, fingerprint swipes and shakes all funnel into
 * performAction, which acts on the shown page's session; event bus subscriptions only live between
 * onStart and onStop.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.os.Bundle;
import android.accessibilityservice.FingerprintGestureController;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.completion.LineSegment;
import core.console.terminal.autocomplete.AutoCompleter;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.ssh.terminal.commandpanels.SnippetsPanelFactory;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanelController;
import com.server.auditor.ssh.client.ssh.terminal.quickconnect.QuickConnectPageFactory;
import com.server.auditor.ssh.client.ssh.terminal.sftp.SftpPageFactory;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;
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
import com.server.auditor.ssh.client.utils.GestureEvent;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;

import org.greenrobot.eventbus.Subscribe;

import java.net.URI;

import term.engine.core.TerminalKey;
import terminal.engine.core.TerminalAction;
import terminal.session.TerminalSession;

/**
 * The terminal screen: a page with a TerminalView for each open session (the session whose id
 * the intent names, "parameter_history", shown first) under a tab bar, with the extra keys under
 * it, the copy and paste popup and autocomplete over it, and the quick connect, snippets and SFTP
 * side panel beside it.
 */
public class TerminalActivity extends AppCompatActivity implements TerminalPage.Host {

    /**
     * The extra is always read with -1 as its default.
     */
    public static final String PARAMETER_SESSION_ID = "parameter_history";

    /** Posted when a page of the screen starts its first connection. */
    public static class ConnectInitialEvent {
    }

    /**
     * Rebound to the current terminal view by onActivePageChanged.
     */
    AdditionalKeyboard additionalKeyboard;
    /**
     * The last id showSession accepted; getSftpUri and toggleSidePanel fall back on it when the
     * pager has no page to ask.
     */
    private int sessionId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_activity);
        terminalContainer = findViewById(R.id.terminal_container);
        viewPager = findViewById(R.id.terminal_view_pager);
        viewPager.addOnPageChangeListener(new TerminalPageChangeListener(this));
        // Keyboard style 0 maps to the light theme and any other value to the dark one, and the
        // same name themes both the extra keys and the tab bar.
        String keysStyle = AppSettings.getInstance().getKeyboardStyle() == 0 ? "Material Light" : "Material Dark";
        additionalKeyboard = new AdditionalKeyboard(this, findViewById(R.id.additional_keyboard_container), keysStyle);
        additionalKeyboard.reloadKeys();
        tabBar = new TerminalTabsController(this, findViewById(R.id.terminal_tabs_bar));
        tabBar.applyTheme(keysStyle);
        tabBar.setQuickConnectListener(v -> toggleSidePanel(CommandsPanelController.PanelType.QC));
        settings = new TerminalSettings(AppSettings.getInstance().getPreferences());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        notificationSound = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        completionDbAdapter = AdapterRegistry.getInstance().getCompletionDbAdapter();
        // completionItems is the list this table shows, and the popup displays the table.
        completionTable = new CompletionTable(completionItems);
        completionPopup = new CompletionPopup(this, completionTable);
        contextMenu = new TerminalContextMenu(this, getWindow());
        // The PopupMenu is used only to inflate the context menu resource; its Menu goes to
        // contextMenu and the popup itself is not shown here.
        PopupMenu menuHolder = new PopupMenu(this, terminalContainer);
        menuHolder.inflate(R.menu.terminal_context_menu);
        contextMenu.setMenu(menuHolder.getMenu());
        // This can find no session while the session service is still unbound;
        // onSessionStorageServiceConnected tries again with the same intent.
        showSession(getIntent().getIntExtra(PARAMETER_SESSION_ID, -1));
    }

    /** The extra keys are laid out again once the terminal has its new width. */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The width handed to the listener is the one measured before the new configuration's
        // layout pass runs.
        terminalContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new WidthChangeListener(this, terminalContainer.getWidth(), newConfig));
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later retries, such as the service-connected event, use this new
        // intent's session id.
        setIntent(intent);
        showSession(intent.getIntExtra(PARAMETER_SESSION_ID, -1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so service-connected and gesture events arriving while
        // stopped are not received.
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

    /**
     * Shows the session's page: one page for each open session in multi-tab mode, the session's
     * page alone otherwise.
     */
    private void showSession(int id) {
        TerminalSession session = SessionManager.getInstance().getTerminalSession(id);
        // For an unknown id the current pager and sessionId are left untouched.
        if (session == null) {
            return;
        }
        sessionId = id;
        List<Integer> ids = SessionManager.getInstance().getTerminalSessionIds();
        // A fresh adapter is built on every call, over all session ids known at this moment.
        fragmentAdapter = new TerminalFragmentAdapter(getSupportFragmentManager(), this, ids, id, null);
        viewPager.setAdapter(fragmentAdapter);
        tabBar.setTerminalSessions(fragmentAdapter);
        tabBar.setupWithViewPager(viewPager);
        // In multi-tab mode the page is the id's index among all sessions, e.g. ids [3, 7, 9] and
        // id 7 give page 1; otherwise it is page 0.
        int position = AppSettings.getInstance().isMultiTabEnabled() ? ids.indexOf(id) : 0;
        // Math.max keeps an index of -1 (id not in the list) at page 0, and false switches pages
        // without animation.
        viewPager.setCurrentItem(Math.max(position, 0), false);
        // The tab bar shows with more than one session or when tabs are forced on; a single
        // session with the setting off hides it.
        tabBar.setTabsVisibility(ids.size() > 1 || AppSettings.getInstance().isShowTabsAnyway() ? View.VISIBLE : View.GONE);
        updateTabsState();
    }

    /**
     * A page's terminal view is made: it shows the page's session, and its events, taps and
     * completions come to this screen.
     */
    @Override
    public void onPageViewCreated(TerminalPage page) {
        TerminalView view = page.getTerminalView();
        // The page's own session id is used, not the screen's sessionId, so each page binds its
        // own session.
        page.setConnection(SessionManager.getInstance().getActiveConnection(page.getSessionId()));
        TerminalSession pageSession = SessionManager.getInstance().getTerminalSession(page.getSessionId());
        if (pageSession != null) {
            view.setTerminalSettings(pageSession.getEmulator().getRenderSettings());
            view.setTerminalSession(pageSession);
        }
        view.setOnTerminalStatusChangedListener(new TerminalViewListener(this, page));
        view.setOnTouchListener(new TerminalTouchListener(this, new GestureDetectorCompat(this, new TapGestureListener(this))));
        // Input is intercepted for autocomplete only when the feature is available and the page's
        // session exists.
        if (pageSession != null && AppSettings.getInstance().isAutocompleteAvailable()) {
            pageSession.setInputInterceptor(new AutoCompleter(new CompletionCallback(this, page)));
        }
        // Pages created off screen are wired but not made current; only the shown page's view
        // rebinds the keys and context menu here.
        if (getTerminalView() == view) {
            onActivePageChanged();
        }
    }

    /**
     * The address of the shown session's connection, or SftpConnector.hostUri when none is shown.
     */
    public URI getSftpUri() {
        TerminalPage page = fragmentAdapter != null ? fragmentAdapter.getTerminalFragment(viewPager.getCurrentItem()) : null;
        // With no page yet, the last session id showSession accepted is used.
        int id = page != null ? page.getSessionId() : sessionId;
        ActiveConnection connection = SessionManager.getInstance().getActiveConnection(id);
        // A missing connection or a connection without a URI both fall back to
        // SftpConnector.hostUri.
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
    /**
     * One list shared with completionTable for the whole life of the screen, so it is changed in
     * place rather than replaced.
     */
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

    /** The terminal view of the page shown now. */
    public TerminalView getTerminalView() {
        // Null before the first successful showSession and while the current page's fragment does
        // not exist yet.
        if (fragmentAdapter == null) {
            return null;
        }
        TerminalPage page = fragmentAdapter.getTerminalFragment(viewPager.getCurrentItem());
        return page != null ? page.getTerminalView() : null;
    }

    /** Puts the active terminal view into the mode of the context menu (copy, paste or none). */
    void updateContextMenu() {
        TerminalView view = getTerminalView();
        if (contextMenu != null && view != null) {
            // The view's mode always follows the context menu's current mode, and postInvalidate
            // schedules the redraw.
            view.setMode(contextMenu.getViewMode());
            view.postInvalidate();
        }
    }

    /** A tap on the terminal closes an open context menu; the tap is consumed then. */
    boolean onTerminalTapped() {
        // Only a showing menu consumes the tap; otherwise the tap goes on to the view.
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
        // prepareForPageChange passes true, so copy or paste mode ends on the old page before the
        // switch.
        if (withContextMenu) {
            handleTerminalClick();
        }
    }

    void prepareForPageChange() {
        dismissPopups(true);
    }

    /**
     * The extra keys, the context menu and copy and paste follow the page shown now; its view is
     * attached, and the size it was measured at while another page was shown reaches its session.
     */
    void onActivePageChanged() {
        TerminalView view = getTerminalView();
        if (view != null) {
            view.setAttachedView(true);
            view.refreshLayout();
            additionalKeyboard.setTerminalView(view);
            contextMenu.setTerminalView(view);
            contextMenu.setSelection(view.getTerminalSelectionManager());
            // A new copy and paste handler is made for every change of page and bound to that
            // page's view; when its action finishes, handleTerminalClick closes the menu and
            // resets the view's mode.
            TerminalCopyPasteHandler copyPasteHandler = new TerminalCopyPasteHandler(this, view);
            copyPasteHandler.setActionFinishedListener(this::handleTerminalClick);
            contextMenu.setCallback(copyPasteHandler);
        }
    }

    private SidePanelManager sidePanel;

    /**
     * Opens the side panel of the given type for the shown session, or closes it when that panel
     * is open already.
     */
    void toggleSidePanel(CommandsPanelController.PanelType type) {
        View container = findViewById(R.id.terminal_side_panel);
        // An open panel is always reset and hidden first; for the same type the toggle stops
        // there, so a second press closes it, while a different type replaces it.
        if (sidePanel != null) {
            sidePanel.reset();
            container.setVisibility(View.GONE);
            if (sidePanel.getType() == type) {
                sidePanel = null;
                return;
            }
        }
        TerminalPage page = fragmentAdapter != null ? fragmentAdapter.getTerminalFragment(viewPager.getCurrentItem()) : null;
        // The panel serves the session of the current page, or the last shown id when there is no
        // page.
        int id = page != null ? page.getSessionId() : sessionId;
        // The panel's close callback toggles the same type again, which takes the same-type branch
        // above and closes it.
        sidePanel = new SidePanelManager(getSupportFragmentManager(), id,
                SessionManager.getInstance().getActiveConnection(id), v -> toggleSidePanel(type));
        // All three factories are registered before createPanel chooses the one for type.
        sidePanel.setFactory(CommandsPanelController.PanelType.Snippets, new SnippetsPanelFactory());
        sidePanel.setFactory(CommandsPanelController.PanelType.Sftp, new SftpPageFactory());
        sidePanel.setFactory(CommandsPanelController.PanelType.QC, new QuickConnectPageFactory());
        sidePanel.createPanel(type);
        container.setVisibility(View.VISIBLE);
        sidePanel.attach(findViewById(R.id.terminal_side_panel_content), null);
    }

    void refreshActiveTerminal() {
        TerminalView view = getTerminalView();
        if (view != null) {
            // Focus returns to the view so key input reaches the terminal again.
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

    private SensorManager sensorManager;
    /**
     * SensorEvent timestamp, in nanoseconds, of the last shake that performed an action.
     */
    private long lastShake;
    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The acceleration magnitude is compared in units of g: at rest it is about 1; with a
            // sensitivity of 2, a reading of 25 m/s² gives 25 / 9.81 ≈ 2.55 and acts.
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // One shake performs the action once: readings within a second of it are its own.
            if (Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH > settings.getShakeSensitivity()
                    && event.timestamp - lastShake > 1_000_000_000L) {
                // Only a shake that acted moves lastShake, so the one-second window counts from
                // the last action.
                lastShake = event.timestamp;
                performAction(settings.getShakeAction());
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** Prevent-sleeping keeps the screen on, and a shake is watched for, while the terminal shows. */
    @Override
    protected void onResume() {
        super.onResume();
        if (settings.isPreventSleeping()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        // Unregistered on pause, matching the registration in onResume, so the accelerometer is
        // not watched while the screen is not in front.
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
        super.onPause();
    }

    /** A volume key bound to an action performs it; a disabled one goes on as a volume key. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only volume up and volume down are looked up; every other key has no action and goes
        // straight to super.
        TerminalAction action = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? settings.getVolumeUpAction()
                : event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ? settings.getVolumeDownAction() : null;
        // Only key-down performs the action, and the matching key-up still reaches super; when
        // performAction returns false, for example with no session shown, the key keeps changing
        // the volume.
        if (action != null && event.getAction() == KeyEvent.ACTION_DOWN && performAction(action)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** A fingerprint swipe performs the action bound to its direction. */
    @Subscribe
    public void onGestureEvent(GestureEvent event) {
        // Gestures other than the four swipes are ignored.
        switch (event.getGesture()) {
            case FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP:
                performAction(settings.getFingerprintUpAction());
                break;
            case FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN:
                performAction(settings.getFingerprintDownAction());
                break;
            case FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT:
                performAction(settings.getFingerprintLeftAction());
                break;
            case FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT:
                performAction(settings.getFingerprintRightAction());
                break;
            default:
                break;
        }
    }

    /**
     * Performs an action of key_action_values on the shown session; "Disabled" (or no session)
     * does nothing and returns false.
     */
    boolean performAction(TerminalAction action) {
        TerminalView view = getTerminalView();
        // With no shown session every action returns false, so a bound volume key keeps working as
        // a volume key.
        if (view == null || view.getTerminalSession() == null) {
            return false;
        }
        // Matched on the action's toString text; any text not listed here returns false.
        switch (action.toString()) {
            case "Next tab":
                // ViewPager clamps an index past the last page, so Next tab on the last page (or
                // Previous tab on the first) stays put yet still returns true.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                return true;
            case "Previous tab":
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                return true;
            case "Arrow up":
                view.moveUp();
                return true;
            case "Arrow down":
                view.moveDown();
                return true;
            case "Tab":
                // Tab is sent as a text character, unlike Esc, which goes as a key code.
                view.getTerminalSession().sendText("\t");
                return true;
            case "Esc":
                view.sendKeyCode(TerminalKey.Key_Esc);
                return true;
            case "Ctrl":
                // Flips the view's current Ctrl state.
                view.setUseCtrl(!view.isCtrlPressed(), false);
                return true;
            default:
                return false;
        }
    }
}
