/*
 * Builds the full terminal setup for one session on top of the connection settings. Font, colors,
 * scrollback size and text size come from preferences. The character grid is either measured from
 * the default display or taken from the caller. A linked host record and the connection then
 * override the color scheme and font size. Nothing changes after construction: the getters return
 * the stored values, and getRenderSettings hands out the same TerminalSettings instance each time.
 */
package com.server.auditor.ssh.client.terminal.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import c.c.terminal.ScreenStates;
import c.c.terminal.TerminalSettings;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.groupconfig.HostItemLoader;
import com.server.auditor.ssh.client.utils.groupconfig.TelnetGroupConfigMerger;

import java.util.Arrays;

public class TerminalConfig extends ConnectionSettings {
    /**
     * Defaults are kept only until the constructor assigns all four grid fields on either branch.
     */
    private int screenWidth = 480;
    private int screenHeight = 640;
    private int columns = 80;
    private int rows = 20;
    private int backBufferSize;
    private final String emulation;
    private final int swipeTimer;
    private final TerminalSettings renderSettings = new TerminalSettings();
    private String colorScheme;
    private int fontSize;

    public TerminalConfig(final AppPreferences preferences,
                          final AssetManager assetManager,
                          final Connection connection,
                          final float dpi) {
        // Passing null sizes forces the display-based grid calculation in the full constructor.
        this(preferences, assetManager, connection, null, null, null, null, dpi);
    }

    public TerminalConfig(final AppPreferences preferences,
                          final AssetManager assetManager,
                          final Connection connection,
                          final Integer screenWidth,
                          final Integer screenHeight,
                          final Integer columns,
                          final Integer rows,
                          final float dpi) {
        super(preferences);
        // The font path from preferences is loaded from the assets. Its NORMAL style variant
        // becomes the render typeface, and that typeface also drives the cell measurement below.
        String fontFile = preferences.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        Typeface typefaceOld = Typeface.createFromAsset(assetManager, fontFile);
        renderSettings.setTypeface(Typeface.create(typefaceOld, Typeface.NORMAL));
        // This value has no fallback: a non-numeric stored string throws NumberFormatException out
        // of the constructor.
        swipeTimer = Integer.valueOf(preferences.getString("swipe_timer_serverauditor", "100"));
        String fontSizeString = preferences.getString("fontSize", "8");
        String backBuffSize = preferences.getString("sizeBackBuffer", "1000");
        int cFont = preferences.getInt("colorFont", Color.BLACK);
        int cBackground = preferences.getInt("colorBack", Color.WHITE);
        int cCursor = preferences.getInt("colorCursor", Color.argb(50, 0, 255, 0));
        int cSelection = preferences.getInt("colorSelection", Color.argb(100, 0, 0, 0));

        // An unparsable scrollback size falls back to 1000.
        try {
            this.backBufferSize = Integer.parseInt(backBuffSize);
        } catch (NumberFormatException ex) {
            this.backBufferSize = Integer.parseInt("1000");
        }
        int fontSize;
        try {
            fontSize = Integer.parseInt(fontSizeString);
        } catch (NumberFormatException ex) {
            fontSize = Integer.parseInt("8");
        }

        // Sizes outside 2..72 are replaced by 12. Pixel text size is the point size times dpi,
        // truncated: 10 at dpi 2.75 gives 27, and 100 at the same dpi falls back to 12, giving 33.
        if (fontSize > 72 || fontSize < 2) {
            this.renderSettings.setTextSize((int) (12.0F * dpi));
            this.fontSize = 12;
        } else {
            this.renderSettings.setTextSize((int) (fontSize * dpi));
            this.fontSize = fontSize;
        }
        // A connection size other than null or -1 overrides only the rendered text size here. The
        // stored fontSize field is settled later, against the host record.
        if (connection != null && connection.getFontSize() != null && connection.getFontSize() != -1) {
            this.renderSettings.setTextSize((int) (connection.getFontSize() * dpi));
        }

        this.renderSettings.setBackgroundColor(cBackground);
        this.renderSettings.setForegroundColor(cFont);
        this.renderSettings.setCursorColor(cCursor);
        this.renderSettings.setSelectionColor(cSelection);
        this.emulation = preferences.getString("emulationkey", "xterm-256color");
        this.colorScheme = preferences.getString(
                "color_scheme_settings",
                ScreenStates.getDefaultColorScheme()
        );
        this.renderSettings.setAntiAliased(false);
        if (connection != null && connection.getBackspaceType() != null) {
            this.renderSettings.setAntiAliased(connection.getBackspaceType());
        }
        this.renderSettings.setBlinkInterval(loadHotkeysIndex(preferences));

        // If any one of the four sizes is null, all four are recomputed from the default display
        // and the non-null arguments are ignored.
        if (screenWidth == null || screenHeight == null || columns == null || rows == null) {
            float[] widths = new float[1];
            Display display = ((WindowManager) TorsanoApplication.getAppContext()
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            Paint textPaint = new Paint();
            textPaint.setTextSize(renderSettings.getTextSize());
            textPaint.setTypeface(renderSettings.getTypeface());
            // The width of "X" in the chosen font and size becomes the cell width. The line height
            // is the bottom of the font metrics minus the top.
            textPaint.getTextWidths("X", widths);
            int charWidth = (int) widths[0];
            int charHeight = textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top;
            Point size = new Point();

            // Determine available size
            display.getSize(size);
            this.screenWidth = size.x;
            this.screenHeight = size.y;


            // Set the columns and rows
            this.columns = this.screenWidth / charWidth;
            this.rows = this.screenHeight / charHeight;
        } else { // emulator view sizes is known:
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.columns = columns;
            this.rows = rows;
        }

        // The host record is fetched from the database only when the connection references a host
        // id.
        Host hostModel = null;
        if (connection != null &&
                connection.getHostId() != null) {
            hostModel = AdapterRegistry.getInstance().getHostsDbAdapter().
                    getApplicationModel(connection.getHostId());
        }
        if (hostModel != null) {
                // For ssh and local connections, the host goes through HostItemLoader.load and its
                // telnet config is cleared. For telnet, TelnetGroupConfigMerger.merge runs and the
                // ssh config is cleared. Other types leave the host unchanged.
                switch (connection.getType()) {
                    case ssh:
                    case local:
                        HostItemLoader.load(hostModel);
                        hostModel.setConfig(ConnectionType.telnet, null);
                        break;
                    case telnet:
                        TelnetGroupConfigMerger.merge(hostModel);
                        hostModel.setConfig(ConnectionType.ssh, null);
                        break;
                    default:
                        break;
                }
                // The connection's scheme wins over the host's. If both are empty, the preference
                // value stays.
                if (!TextUtils.isEmpty(connection.getColorScheme())) {
                    this.colorScheme = connection.getColorScheme();
                } else if (!TextUtils.isEmpty(hostModel.getColorScheme())) {
                    this.colorScheme = hostModel.getColorScheme();
                }
                // Font size follows the same order: the connection, then the host, then the
                // clamped preference value. The host's size changes only this stored number, not
                // the rendered text size computed above.
                if (connection.getFontSize() != null) {
                    this.fontSize = connection.getFontSize();
                } else if (hostModel.getFontSize() != null) {
                    this.fontSize = hostModel.getFontSize();
                }
        } else if (connection != null) {
                if (!TextUtils.isEmpty(connection.getColorScheme())) {
                    this.colorScheme = connection.getColorScheme();
                }
                if (connection.getFontSize() != null) {
                    this.fontSize = connection.getFontSize();
                }
        }
    }

    /**
     * Reads the stored hotkeys identifier, with the resource default as fallback, and returns its
     * position in the resource array of setting values. indexOf returns -1 when the identifier is
     * not in that array.
     */
    private int loadHotkeysIndex(AppPreferences preferences) {
        Context context = TorsanoApplication.getAppContext();
        String identifier = preferences.getString(
                context.getString(R.string.settings_key_hotkeys_settings),
                context.getString(R.string.settings_hotkeys_default_value)
        );

        return Arrays.asList(context
                .getResources()
                .getStringArray(R.array.terminal_hotkeys_setting_value))
                    .indexOf(identifier);
    }

    public int getBackBufferSize() {
        return backBufferSize;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public int getColumns() {
        return columns;
    }

    public int getSwipeTimer() {
        return swipeTimer;
    }

    public String getEmulation() {
        return emulation;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getRows() {
        return rows;
    }

    public TerminalSettings getRenderSettings() {
        return renderSettings;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }
}
