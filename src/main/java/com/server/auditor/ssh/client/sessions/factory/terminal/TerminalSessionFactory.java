/*
 * Builds a terminal session around a low-level session from the given creator. It uses the grid
 * size, pixel size and color scheme fixed at construction, plus optional settings from setters.
 * createImpl tags the low-level session with its type and wraps it with the directory. It then
 * applies font size and colors and saves the result to the repository under the connection id.
 * Setters must be called before create, because createImpl reads these fields only at that point.
 */
package com.server.auditor.ssh.client.sessions.factory.terminal;

import terminal.session.TerminalSession;

import c.c.terminal.ColorScheme;
import app.torsano.model.TerminalType;

import com.server.auditor.ssh.client.sessions.factory.common.base.SessionCreator;
import com.server.auditor.ssh.client.sessions.factory.common.base.SessionFactory;
import com.server.auditor.ssh.client.data.storage.SessionRepository;

import java.io.IOException;

public final class TerminalSessionFactory extends SessionFactory<TerminalSession, session.core.TerminalSession> {
    private final int columns;
    private final int rows;
    private int pixelWidth;
    private int pixelHeight;
    private final ColorScheme colorScheme;
    /**
     * Stays null unless setDirectory is called; passed to the terminal session constructor.
     */
    private String directory;
    /**
     * Stays null unless setSessionType is called, and that null is then set on the low-level
     * session.
     */
    private TerminalType sessionType;
    /**
     * Defaults to false and is passed to the repository as its save flag.
     */
    private boolean saveToStorage;
    /**
     * Defaults to 0, which createImpl treats as no font size override.
     */
    private int fontSize;

    public TerminalSessionFactory(
            long id, SessionRepository storage,
            int columns,
            int rows,
            int pixelWidth,
            int pixelHeight,
            ColorScheme colorScheme,
            SessionCreator<session.core.TerminalSession> creator
    ) {
        super(id, storage, creator);

        this.columns = columns;
        this.rows = rows;
        this.pixelHeight = pixelHeight;
        this.pixelWidth = pixelWidth;
        this.colorScheme = colorScheme;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    protected TerminalSession createImpl(long id, SessionRepository storage, SessionCreator<session.core.TerminalSession> creator) throws IOException {
        // The creator is called once per create call to obtain the low-level session.
        session.core.TerminalSession session = creator.create();
        session.setTerminalSessionType(sessionType);
        TerminalSession result = new TerminalSession(columns, rows, pixelWidth, pixelHeight, session, directory);
        // A zero or negative font size leaves the session's font size at its default.
        if (fontSize > 0) {
            result.setFontSize(fontSize);
        }
        // Applies the stored color scheme to the emulator's renderer after the font size step.
        result.getEmulator().restoreRendererState(colorScheme);
        // Registration happens last, so the stored session already has its color scheme and font size
        // applied.
        storage.saveTerminalSession(id, result, saveToStorage);
        return result;
    }

    public void setSessionType(TerminalType sessionType) {
        this.sessionType = sessionType;
    }

    public void setSaveToStorage(boolean saveToStorage) {
        this.saveToStorage = saveToStorage;
    }
}
