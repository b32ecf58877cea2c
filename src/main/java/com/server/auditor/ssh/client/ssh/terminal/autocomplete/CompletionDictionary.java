/*
 * Supplies the built-in completion entries. A lazily created single instance parses a JSON list
 * from a raw resource once, at construction, and turns each entry into a LineSegment of its
 * command and rating. getItems returns that same list object every time, so all callers share one
 * set of entries.
 */
package com.server.auditor.ssh.client.ssh.terminal.autocomplete;

import app.completion.LineSegment;
import app.completion.CompletionSource;

import com.google.gson.Gson;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.synchronization.api.models.autocomplete.DictionaryItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class CompletionDictionary implements CompletionSource {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static CompletionDictionary instance = null;

    private final List<LineSegment> items;

    private CompletionDictionary() {
        items = new ArrayList<>();
        loadDictionary();
    }

    private void loadDictionary() {
        Gson serializer = new Gson();
        InputStream stream = TorsanoApplication.getAppContext().getResources().openRawResource(R.raw.default_dictionary);
        if (stream != null)
            try {
                // When the stream reports nothing available, no parsing happens and the list stays
                // empty; a null or empty parse result also leaves it empty.
                if (stream.available() > 0) {
                    Type listType = new DictionaryTypeToken(this).getType();
                    List<DictionaryItem> parsedItems = serializer.fromJson(new InputStreamReader(stream), listType);
                    if (parsedItems != null && parsedItems.size() > 0)
                        for (DictionaryItem item : parsedItems)
                            items.add(new LineSegment(item.getCommand(), item.getRating()));
                }
            } catch (IOException ex) {
                // Items are added only after parsing finishes, so a read failure is logged and
                // leaves the list empty.
                Crashlytics.logException(ex);
            } finally {
                // The stream is closed in every case; a failure while closing is logged rather
                // than thrown.
                if (stream != null)
                    try {
                        stream.close();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
            }
    }

    @Override
    public List<LineSegment> getItems() {
        return items;
    }

    public static CompletionDictionary getInstance() {
        if (instance == null)
            instance = new CompletionDictionary();
        return instance;
    }
}
