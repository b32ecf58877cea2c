package com.server.auditor.ssh.client.ssh.terminal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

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
}
