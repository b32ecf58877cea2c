/*
 * Empty package-private class; it declares no fields, methods or constructors beyond the default.
 */
package com.server.auditor.ssh.client.models;

class ModelHolder {
}
