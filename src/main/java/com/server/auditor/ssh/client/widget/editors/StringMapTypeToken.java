/*
 * Gives Gson the generic HashMap<String, String> type for parsing variable JSON.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class StringMapTypeToken extends TypeToken<HashMap<String, String>> {
}
