/*
 * Quick-connect screen that turns typed input such as "ssh user@host -p 2222" or "telnet -l user
 * host 2323" into a connection and starts a terminal session for it. QuickConnectTextWatcher runs
 * parseInput on every edit and stores the result in parsedUri. The button, Enter/Done and
 * suggestion picks then go through buildConnection and startSession. Launch progress reaches the
 * ConnectionListener through ConnectionTypeListener. A SessionCreatedEvent from the event bus
 * reaches the listener on the UI thread through SessionCreatedRunnable.
 */
package com.server.auditor.ssh.client.quickconnect;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.layout.base.BaseFragmentWithBg;
import com.server.auditor.ssh.client.layout.base.LayoutUtils;
import com.server.auditor.ssh.client.hostlist.SuggestionsFragment;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;
import com.server.auditor.ssh.client.ui.events.SessionCreatedEvent;
import com.server.auditor.ssh.client.utils.ConnectionUriUtils;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

import java.net.URI;

import org.greenrobot.eventbus.Subscribe;

public class QuickConnectFragment extends BaseFragmentWithBg implements CommandsPanel {

    /**
     * Schemes recognised as a leading word followed by a space; any other input gets the
     * placeholder scheme "none".
     */
    private static final String[] SCHEMES = {"ssh", "mosh", "telnet"};

    /**
     * Child fragment placed into the suggestion container; it exists from construction, so the
     * text watcher can filter it from the first edit.
     */
    final SuggestionsFragment suggestionFragment = new SuggestionsFragment();
    /**
     * Receives launch progress and session readiness; while null, those callbacks are dropped.
     */
    QuickConnectFragment.ConnectionListener connectionListener;

    protected EditText inputField;
    /**
     * Set on the first text change so suggestion filtering is switched on only once.
     */
    boolean hasUserInput = false;
    /**
     * Parse result of the current input, or null when it names no host; gates both the button and
     * the Enter action.
     */
    URI parsedUri;


    /**
     * The loading state comes from shouldShowSuggestions. Replace swaps out whatever fragment
     * already sits in the container, so a rebuilt view still holds one suggestion list.
     */
    private void setupSuggestions() {
        suggestionFragment.setLoading(shouldShowSuggestions());
        suggestionFragment.setListener(new SuggestionSelectionListener(this));

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.suggestion_container, suggestionFragment);
        transaction.commit();
    }

    private void hideKeyboard() {
        // Without a view or while detached there is no window token or activity to use, so nothing
        // is hidden.
        if (getView() == null || !isAdded()) {
            return;
        }

        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    void startSession(Connection connection) {
        hideKeyboard();
        // Clearing the field makes the watcher reparse an empty string, which gives no host, so
        // parsedUri becomes null and the button is disabled again.
        inputField.setText(null);
        // ConnectionTypeListener ties progress from this launch to this connection.
        TerminalConnectionManager.startTerminalSession(getActivity(), connection,
                new ConnectionTypeListener(this, connection));
    }

    private String appendSpace(String scheme) {
        return scheme + " ";
    }

    URI parseInput(String input) {
        // Placeholder scheme for input without a known leading word; buildConnection treats it as
        // unknown and offers both SSH and Telnet.
        final String scheme = "none"; // default scheme
        String text = normalizeInput(input, scheme);
        URI uri = createUri(text);

        if (uri == null || TextUtils.isEmpty(uri.getHost())
                || uri.toString().contains(" ") || !ConnectionUriUtils.isValidSshUri(uri)) {
            if (text.startsWith("telnet")) {
                uri = parseTelnetCommand(input);
            }
        }
        // Checked again because the telnet fallback can also fail or give an empty host.
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        return uri;
    }

    /**
     * Accepts four whitespace-separated shapes, with port 23 when none is given: "telnet host",
     * "telnet host port", "telnet -l user host" and "telnet -l user host port". Other token counts
     * return null. Any exception also returns null; "telnet -l user" has three tokens, so its port
     * becomes "user", which fails to parse.
     */
    private URI parseTelnetCommand(String input) {
        URI uri = null;
        try {
            String[] command = input.split("\\s+");
            if (command.length == 2) {
                uri = ConnectionUriUtils.createTelnetUri(command[command.length - 1], null , 23);
            } else if (command.length == 3) {
                uri = ConnectionUriUtils.createTelnetUri(command[1], null, Integer.parseInt(command[command.length - 1]));
            } else if (command.length == 4 && command[1].trim().equals("-l")) {
                uri = ConnectionUriUtils.createTelnetUri(command[command.length - 1], command[2], 23);
            } else if (command.length == 5 && command[1].trim().equals("-l")) {
                uri = ConnectionUriUtils.createTelnetUri(command[3], command[2], Integer.parseInt(command[command.length - 1]));
            }
        } catch (Exception ignored) {
        }
        return uri;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus stops holding and calling this fragment
        // once it is destroyed.
        EventBusProvider.getBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        postVisibility(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting to the field defers the keyboard request until the view's queued work runs;
        // subclasses return false from shouldAutoShowKeyboard to skip it.
        if (shouldAutoShowKeyboard()) {
            inputField.post(() -> {
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            });
        }
    }

    /**
     * Implemented by the host to learn what a launch reported and when its session exists.
     */
    public interface ConnectionListener {
        void onConnectionSelected(int connectionType, Connection connection);
        void onSessionReady(Connection connection);
    }

    /**
     * Broadcasts the visibility flag to other subscribers of the shared event bus.
     */
    protected void postVisibility(boolean visible) {
        EventBusProvider.getBus().post(new FlagHolder(visible));
    }

    @Subscribe
    public void onSessionCreated(SessionCreatedEvent event) {
        // The bus may deliver on the posting thread, so the listener call is moved to the UI
        // thread.
        getActivity().runOnUiThread(new SessionCreatedRunnable(this, event));
    }

    /**
     * The button goes to both watchers: one toggles its enabled state, the other its text color.
     */
    private void bindViews(View view) {
        LinearLayout layout = view.findViewById(R.id.quickConnectLinearLayout);

        Button button = view.findViewById(R.id.buttonConnect);
        button.setOnClickListener(new ConnectClickListener(this));

        // setupEditText assigns inputField, so it must run before the next line uses the field.
        setupEditText(layout, button);
        inputField.addTextChangedListener(new ConnectButtonColorWatcher(this, button));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, and released again in onDestroy.
        EventBusProvider.getBus().register(this);



        // Tints the toolbar icons with the theme's toolbar element color, when the activity has a
        // toolbar.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            int toolbarIconsColor = ThemeHelper.resolveThemeColor(
                    getActivity(), R.attr.toolbarElementColor
            );
            ToolbarTinter.tintToolbar(toolbar, toolbarIconsColor);
        }
    }

    /**
     * Places the inflated layout inside the background frame. With the "without_bg" argument set,
     * the frame is stretched to full width and shown at once. Otherwise the tablet layout helper
     * sizes it and it fades in.
     */
    @Override
    protected View wrapContent(View view) {
        View contentView = View.inflate(getActivity(), R.layout.base_fragment_with_bg, null);
        ViewGroup contentFrameLayout = contentView.findViewById(R.id.content_frame);
        contentFrameLayout.addView(view);
        if (getArguments() != null && getArguments().getBoolean("without_bg")) {
            ViewGroup.LayoutParams layoutParams = contentFrameLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentFrameLayout.setLayoutParams(layoutParams);
        } else {
            LayoutUtils.applyTabletLayout(contentView, contentFrameLayout, R.dimen.layout_util_no_top_margin);
            LayoutUtils.fadeIn(contentView);
        }
        return contentView;
    }

    private URI createUri(String textInput) {
        URI uri;
        try {
            // Turns the first " -p" option into a port separator, with or without a space before
            // the number: "host -p 22" and "host -p22" both become "host:22". Any parse failure
            // returns null.
            uri = URI.create(textInput.replaceFirst(" -p ?", ":").trim());
        } catch (Exception e) {
            uri = null;
        }
        return uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.quick_connect, container, false);
        setupSuggestions();
        bindViews(view);
        // Hidden while this view is created and shown again in onDestroyView.
        postVisibility(false);

        // The returned root is the wrapped background frame, not the inflated quick-connect
        // layout.
        return wrapContent(view);
    }

    /**
     * Panel callback that forwards to the suggestion fragment's own no-argument onCreate.
     */
    @Override
    public void onCreate() {
        suggestionFragment.onCreate();
    }

    /**
     * Uses 22 for ssh and mosh and 23 for every other scheme, including "none". An explicit port
     * wins; URI.getPort returns -1 when none was given.
     */
    private int defaultPort(URI uri) {
        int defaultPort;
        if (uri.getScheme().equals("ssh") || uri.getScheme().equals("mosh"))
            defaultPort = 22;
        else
            defaultPort = 23;
        if (uri.getPort() > 0)
            defaultPort = uri.getPort();
        return defaultPort;
    }

    public void setConnectionListener(QuickConnectFragment.ConnectionListener listener) {
        connectionListener = listener;
    }

    /**
     * Focuses the field, offers ssh, telnet and mosh as input-method completions, and attaches the
     * editor-action and parsing listeners.
     */
    private EditText setupEditText(LinearLayout layout, View button) {
        inputField = layout.findViewById(R.id.quick_connect_edit_text);
        inputField.requestFocus();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        CompletionInfo[] comp = {
                new CompletionInfo(1, 0, "ssh"),
                new CompletionInfo(2, 0, "telnet"),
                new CompletionInfo(3, 0, "mosh")};

        imm.displayCompletions(inputField, comp);
        inputField.setOnEditorActionListener(new EditorActionListener(this));
        inputField.addTextChangedListener(new QuickConnectTextWatcher(this, button));

        return inputField;
    }

    /**
     * Returns the string resource id of the quick-connect title.
     */
    @Override
    public int getCount() {
        return R.string.quick_connect_title;
    }

    /**
     * No panel option codes are handled here.
     */
    @Override
    public boolean onOptionSelected(int code) {
        return false;
    }

    ActiveConnection buildConnection(URI uri) {
        ConnectionRemoteProperties properties = null;
        int port = defaultPort(uri);

        ActiveConnection connection = new ActiveConnection(uri.getHost());

        Identity identity = null;
        // The whole user-info part is used, so "user:pw@host" yields "user:pw"; without a user
        // part the identity stays null.
        if (uri.getUserInfo() != null) {
            identity = new Identity(uri.getUserInfo(), null, null, false);
        }

        if (uri.getScheme().equals("ssh")) {
            properties = new SshProperties();
        } else if (uri.getScheme().equals("mosh")) {
            properties = new SshProperties();
            ((SshProperties)properties).setUseMosh(true);
        } else if (uri.getScheme().equals("telnet")) {
            properties = new TelnetProperties();
        }

        if (properties != null) {
            properties.setPort(port);
            properties.setIdentity(identity);
            // The connection type is derived from the scheme name itself.
            connection.setConfig(ConnectionType.fromScheme(uri.getScheme()), properties);
        } else {
            // Unknown scheme: offer both SSH and Telnet with default ports
            properties = new SshProperties();
            ((SshProperties)properties).setUseMosh(false);
            properties.setPort(22);
            properties.setIdentity(identity);
            connection.setConfig(ConnectionType.ssh, properties);

            properties = new TelnetProperties();
            properties.setPort(23);
            properties.setIdentity(identity);
            connection.setConfig(ConnectionType.telnet, properties);
        }

        return connection;
    }

    private String normalizeInput(String input, String none) {
        for (String scheme : SCHEMES) {
            if (input.startsWith(appendSpace(scheme))) {
                return input.replaceFirst("\\s+", "://");
            }
        }
        return String.format("%s://%s", none, input);
    }

    /**
     * Hook for subclasses; sets the suggestion list's initial loading state.
     */
    protected boolean shouldShowSuggestions() {
        return false;
    }

    /**
     * Hook for subclasses; true shows the keyboard on every resume.
     */
    protected boolean shouldAutoShowKeyboard() {
        return true;
    }

}
