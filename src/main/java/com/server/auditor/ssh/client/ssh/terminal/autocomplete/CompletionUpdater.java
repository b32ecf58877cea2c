/*
 * Turns a batch of typed commands into new completion entries. run counts each command that is not
 * yet stored, hands the new models to CompletionDictionary2, and bulk-inserts them with their
 * counts and one shared timestamp. It then prunes old rows when the table grows past 5000.
 */
package com.server.auditor.ssh.client.ssh.terminal.autocomplete;

import android.content.ContentValues;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class CompletionUpdater implements Runnable {

    private List<String> commands;
    private CompletionDBAdapter adapter;

    public CompletionUpdater(List<String> commands) {
        this.commands = commands;
        this.adapter = AdapterRegistry.getInstance().getCompletionDbAdapter();
    }

    private void saveCounts(Map<CompletionDBModel, Integer> items, long updated) {

        ContentValues[] values = new ContentValues[items.size()];
        int index = 0;
        for (Map.Entry<CompletionDBModel, Integer> entry : items.entrySet()) {
            CompletionDBModel model = entry.getKey();
            int count = entry.getValue();

            model.setUseCounter(count);
            model.setUpdated(updated);

            values[index++] = model.toContentValues();
        }

        adapter.bulkInsert(values);
    }

    private int countItems() {
        return adapter.getItemCount(null);
    }

    /**
     * Stored rows are loaded into a HashSet, so each command's check is a set lookup that uses
     * CompletionDBModel's equals and hashCode. Only commands absent from storage are counted: for
     * example, commands ls, ls and pwd with pwd already stored give {ls=2}.
     */
    private Map<CompletionDBModel, Integer> collectCounts() {
        Set<CompletionDBModel> set = new HashSet<>(adapter.getItemList(null));
        Map<CompletionDBModel, Integer> result = new HashMap<>();

        for (String command : this.commands) {
            CompletionDBModel model = new CompletionDBModel(command, 0L);
            if (!set.contains(model)) {
                if (result.containsKey(model)) {
                    result.put(model, result.get(model) + 1);
                } else {
                    result.put(model, 1);
                }
            }
        }

        return result;
    }

    @Override
    public void run() {
        Map<CompletionDBModel, Integer> completions = collectCounts();

        List<CompletionDBModel> completionDBModels = new ArrayList<>(completions.size());
        completionDBModels.addAll(completions.keySet());
        // The dictionary is updated before saveCounts runs, so its segments take each model's use
        // counter as set at construction, not the collected count.
        CompletionDictionary2.getInstance().addItems(completionDBModels);

        saveCounts(completions, System.currentTimeMillis());

        trimOldEntries();
    }

    private void trimOldEntries() {
        final int maxItemCount = 5000;
        final int monthCount = 9;

        // Tries cut-offs from nine months back down to one, re-counting rows on each pass, and
        // stops at the first cut-off that deletes anything, even if the table is still above 5000
        // rows. For example, 6000 rows with none older than nine months but three older than eight
        // loses those three rows and the loop ends.
        for (int months = monthCount; countItems() > maxItemCount && months >= 1; --months) {

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -months);

            String whereClause = String.format(Locale.getDefault(), "%s < %d",
                    "updated_at", calendar.getTimeInMillis());

            int count = adapter.remove(whereClause);
            if (count > 0) {
                Timber.d("completion removed %d", count);
                break;
            }
        }
    }

}
