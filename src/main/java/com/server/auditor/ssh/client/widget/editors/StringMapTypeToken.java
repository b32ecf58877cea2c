package com.server.auditor.ssh.client.widget.editors;

import c.e.c.c.a_2;

import java.util.HashMap;

/**
 * Captures the generic type HashMap<String, String> so parsing keeps string values.
 */
final class StringMapTypeToken extends a_2<HashMap<String, String>> {
}
