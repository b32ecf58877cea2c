/*
 * Names the four transports a session can be opened over.
 */
package app.torsano.model;

public enum ConnectionType {
    SSH, Local, Telnet, MOSH
}
