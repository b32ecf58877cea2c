/*
 * Binds one terminal or snippet-run row in a list. The row shows the connection's address and
 * alias and an OS icon that is active only while a terminal session exists. It can also show a
 * live terminal preview and, in snippet mode, the snippet's run status. bindItem runs the steps in
 * a fixed order: address, icon, description, background, then snippet status, so later steps can
 * overwrite the subtitle and background set by earlier ones. Session state is looked up from the
 * session manager at each step, keyed by the connection id cast to int.
 */
package com.server.auditor.ssh.client.snippet.execution;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import c.c.terminal.ColorScheme;
import c.c.terminal.ScreenStates;
import terminal.session.TerminalSession;
import terminal.session.events.SessionBase;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.view.TerminalPreviewView;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.layout.holders.BaseItemHolder;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.sessions.data.SnippetExecutionResult;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.AppUtils;
import com.server.auditor.ssh.client.utils.hostsync.ConnectionTitleFormatter;

import java.net.URI;

class SnippetItemHolder extends BaseItemHolder<TerminalsAdapter.Item> {

    /**
     * Set at construction; when true, the subtitle shows the snippet's progress or exit status
     * instead of the formatted connection title.
     */
    boolean snippetMode;
    boolean showPreview;
    boolean hasHost;
    /**
     * When false, the close button stays hidden even while a session exists.
     */
    boolean allowClose;

    View closeButton;
    TerminalPreviewView previewView;
    View progressView;
    View exitStatusView;
    View backgroundHolder;
    TextView emptyPreviewText;
    LinearLayout bottomPart;
    View topPreview;

    SnippetItemHolder(View itemView, TerminalsAdapter.ItemListener listener, boolean isPreview, boolean allowClose, boolean isSnippet) {
        super(itemView, listener);
        showPreview = isPreview;
        snippetMode = isSnippet;
        this.allowClose = allowClose;
        closeButton = itemView.findViewById(R.id.button_close);
        previewView = (TerminalPreviewView) itemView.findViewById(R.id.preview_image);
        progressView = itemView.findViewById(R.id.progress);
        exitStatusView = itemView.findViewById(R.id.exit_status);
        backgroundHolder = itemView.findViewById(R.id.terminal_item_background_holder);
        emptyPreviewText = (TextView) itemView.findViewById(R.id.empty_preview);
        bottomPart = (LinearLayout) itemView.findViewById(R.id.bottom_part_of_item);
        topPreview = itemView.findViewById(R.id.top_part_of_preview);

        // The close button reports the holder's current adapter position as an item click;
        // position -1 is ignored, so a click on a holder with no position does nothing.
        this.closeButton.setOnClickListener(v -> {
            int position = getAdapterPosition();
            if (listener != null && position != -1) {
                listener.onItemClick(position);
            }
        });
        if (!allowClose) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * An exit code of -1, or no result at all, means the run has not finished: the holder then
     * shows progress while a session exists and a connection-refused state when it does not. Any
     * exception is logged to Crashlytics, and the updates after the failing call are skipped.
     */
    private void updateSnippetStatus(Connection connection) {
        Context context = itemView.getContext();
        try {
            TerminalSession sessionBase = SessionManager.getInstance().getTerminalSession((int) connection.getId());
            SnippetExecutionResult result = SessionManager.getInstance().getSnippetExecutionResult((int) connection.getId());
            if (result != null && result.getExitCode() != -1) {

                // Exit code 0 gets the success circle; the subtitle and the placeholder both show
                // the code through the exit-code string.
                if (result.getExitCode() == 0) {
                    exitStatusView.setBackgroundResource(R.drawable.snippet_success_exit_code_circle);
                    if (getSubtitleView() != null) {
                        String text = context.getString(R.string.snippet_status_exit_code, result.getExitCode());
                        getSubtitleView().setText(text);
                        emptyPreviewText.setVisibility(View.VISIBLE);
                        emptyPreviewText.setText(text);
                    }
                } else if (result.getExitCode() == Integer.MIN_VALUE) {
                    // Integer.MIN_VALUE is shown as a refused connection rather than as a number.
                    exitStatusView.setBackgroundResource(R.drawable.snippet_error_exit_code_circle);
                    if (getSubtitleView() != null) {
                        getSubtitleView().setText(R.string.snippet_status_connection_refused);
                        emptyPreviewText.setVisibility(View.VISIBLE);
                        emptyPreviewText.setText(R.string.snippet_status_connection_refused);
                    }
                } else {
                    // Any other code, for example 127, gets the error circle and the same
                    // exit-code text with 127 filled in.
                    exitStatusView.setBackgroundResource(R.drawable.snippet_error_exit_code_circle);
                    if (getSubtitleView() != null) {
                        String text = context.getString(R.string.snippet_status_exit_code, result.getExitCode());
                        getSubtitleView().setText(text);
                        emptyPreviewText.setVisibility(View.VISIBLE);
                        emptyPreviewText.setText(text);
                    }
                }

                // Once a result is known, the spinner is replaced by the status circle, even when
                // there is no subtitle view.
                progressView.setVisibility(View.GONE);
                exitStatusView.setVisibility(View.VISIBLE);
            } else {
                if (sessionBase != null) {
                    if (getSubtitleView() != null) {
                        progressView.setVisibility(View.VISIBLE);
                        exitStatusView.setVisibility(View.GONE);
                        // A connected session means the snippet is running, so the placeholder is
                        // hidden and the preview can show output; before that, the placeholder
                        // repeats the connecting text.
                        if (sessionBase.isConnected()) {
                            getSubtitleView().setText(R.string.snippet_status_running_snippet);
                            emptyPreviewText.setVisibility(View.GONE);
                        } else {
                            getSubtitleView().setText(R.string.progressdialog_connecting);
                            emptyPreviewText.setVisibility(View.VISIBLE);
                            emptyPreviewText.setText(R.string.progressdialog_connecting);
                        }
                    }
                } else {
                    // With no session and no result, the row is shown as a refused connection.
                    exitStatusView.setBackgroundResource(R.drawable.snippet_error_exit_code_circle);
                    if (getSubtitleView() != null) {
                        progressView.setVisibility(View.GONE);
                        exitStatusView.setVisibility(View.VISIBLE);
                        emptyPreviewText.setVisibility(View.VISIBLE);
                        emptyPreviewText.setText(R.string.snippet_status_connection_refused);
                        getSubtitleView().setText(R.string.snippet_status_connection_refused);
                    }
                }
            }

            // Without a session there is nothing to close, so the close button and spinner are
            // hidden and the row gets a tinted background. This runs after updateBackground in
            // bindItem, so it overrides the white set there.
            if (sessionBase == null) {
                closeButton.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                backgroundHolder.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.primary_light_b95));
            } else {
                if (allowClose) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses the stored host's OS type when hostId resolves to a host. Otherwise it uses the local
     * icon for local connections and the connection's own OS type for the rest. The active
     * drawable is used while a terminal session exists, the inactive one when it does not.
     */
    void updateIcon(final Connection connection) {
        HostDBModel host = null;
        if (connection.getHostId() != null) {
            host = AdapterRegistry.getInstance().getHostsDbAdapter().getItemByLocalId(connection.getHostId());
        }

        SessionBase sessionBase = SessionManager.getInstance().getTerminalSession((int) connection.getId());

        if (host == null) {
            if (connection.getType() == ConnectionType.local) {
                if (sessionBase != null) {
                    getIconView().setImageDrawable(OsIconProvider.LOCAL.load(itemView.getContext()));
                } else {
                    getIconView().setImageDrawable(OsIconProvider.LOCAL.loadInactive(itemView.getContext()));
                }

            } else {
                // A non-local connection without a stored host must be an ActiveConnection, or
                // this cast throws ClassCastException.
                BaseConnection activeConnection = (ActiveConnection) connection;
                if (sessionBase != null) {
                    getIconView().setImageDrawable(OsIconProvider.getLoader(activeConnection.getOsModelType()).load(itemView.getContext()));
                } else {
                    getIconView().setImageDrawable(OsIconProvider.getLoader(activeConnection.getOsModelType()).loadInactive(itemView.getContext()));
                }
            }
        } else {
            if (sessionBase != null) {
                getIconView().setImageDrawable(OsIconProvider.getLoader(host.getOsModelType()).load(itemView.getContext()));
            } else {
                getIconView().setImageDrawable(OsIconProvider.getLoader(host.getOsModelType()).loadInactive(itemView.getContext()));
            }
        }
    }

    /**
     * Order matters here. updateAddress fills the subtitle first and updateDescription may
     * overwrite it. updateSnippetStatus runs last, so its status text and background tint win.
     */
    @Override
    protected void bindItem(final TerminalsAdapter.Item terminalItem, boolean checked) {
        BaseConnection connection = terminalItem.connection;

        updateAddress(connection.getUri(), connection.getAlias());

        hasHost = connection.getHostId() != null;

        ConnectionTitleFormatter connectionTitleFormatter = new ConnectionTitleFormatter(getSubtitleView().getContext());

        updateIcon(connection);

        updateDescription(connection, connectionTitleFormatter);

        updateBackground(connection);

        if (snippetMode) {
            updateSnippetStatus(connection);
        }
    }

    /**
     * Resets the row to white on every bind, because a reused holder may still carry the tint
     * updateSnippetStatus sets for a row with no session. With previews on, it binds the preview
     * to the session, colours it from the connection's scheme, and picks the bottom part's
     * background for the theme.
     */
    void updateBackground(Connection connection) {
        backgroundHolder.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
        if (showPreview) {
            try {
                SessionBase sessionBase = SessionManager.getInstance().getTerminalSession((int) connection.getId());
                if (sessionBase == null) {
                    // The placeholder covers the preview when no session exists.
                    emptyPreviewText.setVisibility(View.VISIBLE);
                } else {
                    emptyPreviewText.setVisibility(View.GONE);
                }

                // The preview is bound by the same int id used for the session lookup.
                previewView.setTerminalSessionId((int) connection.getId());
                previewView.setAttachedView(true);

                previewView.setVisibility(View.VISIBLE);

                // An empty scheme name on the connection falls back to the adapter's shared
                // default scheme.
                String colorScheme = connection.getColorScheme();
                if (TextUtils.isEmpty(colorScheme)) {
                    colorScheme = TerminalsAdapter.colorScheme;
                }
                ColorScheme scheme = ScreenStates.getColorScheme(colorScheme);
                previewView.setBackgroundColor(scheme.getColor(-1));
                // The top strip's drawable is reapplied and tinted with the same scheme colour as
                // the preview, so the two match. The cast needs that drawable to be a
                // GradientDrawable.
                topPreview.setBackgroundResource(R.drawable.terminal_layout_top_preview);
                ((GradientDrawable) topPreview.getBackground()).setColor(scheme.getColor(-1));
                previewView.requestLayout();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        if (showPreview) {
            // The preview was made visible above unless the try block failed before that point, so
            // a preview still INVISIBLE hides its whole container.
            if (previewView.getVisibility() == View.INVISIBLE) {
                ((View)previewView.getParent()).setVisibility(View.GONE);
            } else {
                ((View)previewView.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            ((View)previewView.getParent()).setVisibility(View.GONE);
        }

        // theme: 0 - white, 1 - dark, 2 - black
        if (showPreview) {
            // Theme ids other than 0, 1 and 2 leave the previous background in place.
            switch (AppSettings.getInstance().getThemeId()) {
                case 0:
                    bottomPart.setBackgroundResource(R.drawable.terminal_layout_under_preview);
                    break;
                case 1:
                    bottomPart.setBackgroundResource(R.drawable.terminal_layout_under_preview_dark);
                    break;
                case 2:
                    bottomPart.setBackgroundResource(R.drawable.terminal_layout_under_preview_black);
                    break;
            }

        } else {
            switch (AppSettings.getInstance().getThemeId()) {
                case 0:
                    bottomPart.setBackgroundResource(R.drawable.clickable_layout_bg);
                    break;
                case 1:
                    bottomPart.setBackgroundResource(R.drawable.clickable_layout_bg_dark);
                    break;
                case 2:
                    bottomPart.setBackgroundResource(R.drawable.clickable_layout_bg_black);
                    break;
            }
        }

        // The close button is hidden without a session. With a session it is shown only if closing
        // is allowed; otherwise it stays hidden from the constructor.
        if (SessionManager.getInstance().getTerminalSession((int) connection.getId()) == null) {
            closeButton.setVisibility(View.GONE);
        } else {
            if (allowClose) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In snippet mode the subtitle is left for updateSnippetStatus to fill.
     */
    void updateDescription(Connection connection, ConnectionTitleFormatter connectionTitleFormatter) {
        if (!snippetMode) {
            getSubtitleView().setText(connectionTitleFormatter.format(connection));
        }
    }

    /**
     * For example, alias "web" with a URI gives the title "web" and the formatted address as the
     * subtitle. An empty or null alias puts the address in the title and clears the subtitle, and
     * a null URI gives an empty address.
     */
    void updateAddress(URI u, String alias) {
        String address = "";
        if (u != null) {
            address = AppUtils.formatUri(u);
        }

        if (TextUtils.isEmpty(alias)) {
            getTitleView().setText(address);
            getSubtitleView().setText("");
        } else {
            getTitleView().setText(alias);
            getSubtitleView().setText(address);
        }
    }
}
