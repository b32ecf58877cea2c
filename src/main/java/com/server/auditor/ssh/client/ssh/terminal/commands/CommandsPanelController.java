package com.server.auditor.ssh.client.ssh.terminal.commands;

import android.view.View;
import android.view.ViewGroup;

/**
 * The controller that creates a commands panel. Call
 * {@link CommandsPanelController#createPanel(PanelType)} to create a panel and then
 * call {@link CommandsPanelController#attach(ViewGroup, View)} to add the created panel into your view.
 */
public interface CommandsPanelController {

    /**
     * Creates one of the available panels according to the panel type.
     *
     * @param type type of the panel to create
     * @return panel
     */
    CommandsPanel createPanel(PanelType type);

    /**
     * Resets panel content.
     */
    void reset();

    /**
     * Attach to the specified view and put a panel into specified view group
     *
     * @param root              root container to add panel
     * @param trafficLightPanel traffic light panel
     */
    void attach(ViewGroup root, View trafficLightPanel);

    /**
     * Gets panel type
     *
     * @return {@link PanelType}
     */
    PanelType getType();

    /**
     * The kinds of panel that createPanel can build.
     */
    enum PanelType {
        Snippets, Sftp, QC
    }
}
