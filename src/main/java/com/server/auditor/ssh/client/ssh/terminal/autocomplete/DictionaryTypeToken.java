/*
 * Subclasses Gson's TypeToken so the generic type ArrayList<DictionaryItem> stays available at
 * runtime for parsing the dictionary JSON.
 */
package com.server.auditor.ssh.client.ssh.terminal.autocomplete;

import com.google.gson.reflect.TypeToken;

import com.server.auditor.ssh.client.synchronization.api.models.autocomplete.DictionaryItem;

import java.util.ArrayList;

class DictionaryTypeToken extends TypeToken<ArrayList<DictionaryItem>> {
    final CompletionDictionary owner;

    DictionaryTypeToken(CompletionDictionary owner) {
        this.owner = owner;
    }
}
