/*
 * Provides a fixed completion list read once from a bundled JSON raw resource. The singleton's
 * constructor calls load, which parses the resource with Gson into DictionaryItem objects and
 * turns each one into a LineSegment carrying its command and rating. getItems returns that list as
 * loaded, in file order and unsorted. I/O failures while reading or closing are reported to
 * Crashlytics and leave whatever was already loaded in place.
 */
package com.server.auditor.ssh.client.ssh.terminal.autocomplete;

import app.completion.CompletionSource;
import app.completion.LineSegment;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.synchronization.api.models.autocomplete.DictionaryItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MikrotikDictionary implements CompletionSource {
    private static MikrotikDictionary instance;
    private final List<LineSegment> items = new ArrayList<>();

    public static MikrotikDictionary getInstance() {
        if (instance == null) {
            instance = new MikrotikDictionary();
        }
        return instance;
    }

    private MikrotikDictionary() {
        load();
    }

    @Override
    public List<LineSegment> getItems() {
        return items;
    }

    private void load() {
        Gson serializer = new Gson();
        InputStream stream = TorsanoApplication.getAppContext().getResources().openRawResource(R.raw.mikrotik_dictionary);
        try {
            // When available reports zero bytes, nothing is parsed and the list stays empty.
            if (stream != null && stream.available() > 0) {
                Type type = new DictionaryItemListType(this).getType();
                List<DictionaryItem> list = serializer.fromJson(new InputStreamReader(stream), type);
                if (list != null && list.size() > 0) {
                    for (DictionaryItem item : list) {
                        items.add(new LineSegment(item.getCommand(), item.getRating()));
                    }
                }
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
        } finally {
            // Closing happens in finally, so the stream is released whether parsing succeeded or
            // threw.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

}
