/*
 * Resets the stored shortcut keys to the built-in defaults and writes key lists into the shortcuts
 * database in groups of four.
 */
package com.server.auditor.ssh.client.shortcuts;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.AdditionalKeyboardShortcuts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortcutsDefaults {
    public static void loadDefaults(boolean skipProShortcuts) {
        AdapterRegistry.getInstance().getShortcutsTrainDbAdapter().remove(null);
        // The capacity fits the default list only; adding the pro keys grows the list past it.
        ArrayList<String> keys = new ArrayList<String>(AdditionalKeyboardShortcuts.defaultShortcuts.length);
        // Pro shortcuts go first only when not skipped and the app is in pro mode, and only then
        // is the preference flag set to true.
        if (!skipProShortcuts && AppSettings.getInstance().isProMode()) {
            keys.addAll(Arrays.asList(AdditionalKeyboardShortcuts.proShortcuts));
            AppSettings.getInstance().getPreferences().edit().putBoolean("key_pro_shortcuts_promoted_v2.5.5", true).apply();
        }
        // Default shortcuts always follow, so in pro mode they fill the groups after the pro ones.
        keys.addAll(Arrays.asList(AdditionalKeyboardShortcuts.defaultShortcuts));
        ShortcutsDefaults.saveShortcuts(keys);
    }

    // Stores the keys in groups of four; each full group gets a sort index 100 above the previous one.
    public static void saveShortcuts(List<String> list) {
        DbAdapterAbstract dbAdapter = AdapterRegistry.getInstance().getShortcutsTrainDbAdapter();
        String[] group = new String[]{"", "", "", ""};
        int slot = 0;
        for (int i = 0; i < list.size(); ++i) {
            group[slot] = list.get(i);
            // Slot 3 filled means the group is full, and i / 4 is then its group number: items 0
            // to 3 get order 0, items 4 to 7 get order 100.
            if (slot == 3) {
                dbAdapter.add(new ShortcutsTrainDBModel(group, (double)(i / 4) * 100.0));
                // Each group gets its own array rather than reusing the one just passed to the
                // model.
                group = new String[]{"", "", "", ""};
                slot = 0;
                continue;
            }
            // Keys that do not fill a whole group are not saved: with ten keys only the first
            // eight are stored.
            ++slot;
        }
    }
}
