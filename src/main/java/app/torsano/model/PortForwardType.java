/*
 * Kinds of port forwarding a tunnel can use: local, remote or dynamic.
 */
package app.torsano.model;

public enum PortForwardType {
    Local,
    Remote,
    Dynamic
}
