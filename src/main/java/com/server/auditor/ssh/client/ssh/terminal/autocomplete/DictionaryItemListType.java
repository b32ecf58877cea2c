/*
 * Subclasses Gson's TypeToken so that getType returns the parameterized ArrayList<DictionaryItem>
 * type that MikrotikDictionary passes to fromJson.
 */
package com.server.auditor.ssh.client.ssh.terminal.autocomplete;

import com.google.gson.reflect.TypeToken;

import com.server.auditor.ssh.client.synchronization.api.models.autocomplete.DictionaryItem;

import java.util.ArrayList;

class DictionaryItemListType
        extends TypeToken<ArrayList<DictionaryItem>> {

    final MikrotikDictionary owner;

    DictionaryItemListType(MikrotikDictionary owner) {
        this.owner = owner;
    }
}
