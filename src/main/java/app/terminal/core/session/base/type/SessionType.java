/*
 * Selects what a session carries.
 */
package app.terminal.core.session.base.type;

/**
 * What a session carries: a terminal, a single command, or a file system (SFTP).
 */
public enum SessionType {
    Terminal, Exec, FileSystem
}
