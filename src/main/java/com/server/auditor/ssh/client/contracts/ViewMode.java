package com.server.auditor.ssh.client.contracts;

/**
 * Allows to switch between grid and list view mode
 */
public enum ViewMode {
    /**
     * LIST_MODE shows items as rows, GRID_MODE as tiles.
     */
    LIST_MODE, GRID_MODE
}
