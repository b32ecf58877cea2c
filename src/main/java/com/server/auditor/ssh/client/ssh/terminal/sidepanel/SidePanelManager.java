/*
 * Shows one session's side panel. setFactory registers a PanelFactory per PanelType, and
 * createPanel builds the panel for a type through that factory. attach puts the panel into a
 * container, and reset takes it out again. The panel gets this object as its controller, so it
 * reads the session id, connection and click listener through the getters. The calls run in this
 * order: setFactory for each type, then createPanel, then attach, and reset when the panel goes.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanelController;
import com.server.auditor.ssh.client.ssh.terminal.commands.PanelFactory;

import java.util.EnumMap;
import java.util.Map;

/**
 * The terminal screen's side panel for one session: builds the snippets, SFTP or quick connect
 * panel through the factory given for its type and shows it in the panel container. The click
 * listener closes the side panel.
 */
public class SidePanelManager implements CommandsPanelController {

    private final FragmentManager fragmentManager;
    /**
     * One factory per panel type. Registering a second factory for the same type replaces the
     * first.
     */
    private final Map<PanelType, PanelFactory> factories = new EnumMap<>(PanelType.class);
    private final int sessionId;
    private final Connection connection;
    private final View.OnClickListener clickListener;
    /**
     * The type most recently passed to createPanel. It is kept even when no factory exists for
     * that type, and reset does not clear it.
     */
    private PanelType type;
    private CommandsPanel panel;

    public SidePanelManager(FragmentManager fragmentManager, int sessionId, Connection connection,
                            View.OnClickListener clickListener) {
        this.fragmentManager = fragmentManager;
        this.sessionId = sessionId;
        this.connection = connection;
        this.clickListener = clickListener;
    }

    public void setFactory(PanelType type, PanelFactory factory) {
        factories.put(type, factory);
    }

    @Override
    public CommandsPanel createPanel(PanelType type) {
        // The type is recorded before the lookup, so getType reports the request even when the
        // panel comes back null.
        this.type = type;
        PanelFactory factory = factories.get(type);
        // With no factory registered for the type, the current panel becomes null and attach then
        // does nothing.
        panel = factory != null ? factory.createPanel(this) : null;
        return panel;
    }

    @Override
    public void reset() {
        // Only a Fragment that is currently added is removed. commitAllowingStateLoss lets this
        // run after the host has saved its state without throwing IllegalStateException.
        if (panel instanceof Fragment && ((Fragment) panel).isAdded()) {
            fragmentManager.beginTransaction().remove((Fragment) panel).commitAllowingStateLoss();
        }
        panel = null;
    }

    @Override
    public void attach(ViewGroup root, View trafficLightPanel) {
        if (panel instanceof Fragment) {
            // replace puts this panel in place of any fragment already in the container, so root
            // must have an id. A panel that is not a Fragment is not shown.
            fragmentManager.beginTransaction().replace(root.getId(), (Fragment) panel).commitAllowingStateLoss();
        }
    }

    @Override
    public PanelType getType() {
        return type;
    }

    public int getSessionId() {
        return sessionId;
    }

    public Connection getConnection() {
        return connection;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
