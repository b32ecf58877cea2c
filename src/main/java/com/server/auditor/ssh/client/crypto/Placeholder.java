/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.server.auditor.ssh.client.crypto;

class Placeholder {

}
