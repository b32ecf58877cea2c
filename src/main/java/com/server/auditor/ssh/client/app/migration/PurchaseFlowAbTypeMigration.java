/*
 * Sets the purchase flow type to "a_type" only when the purchase test init flag is true, and
 * otherwise writes nothing.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

public class PurchaseFlowAbTypeMigration implements PreferencesMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        if (preferences.getBoolean("key_should_init_purchase_test", false)) {
            preferences.edit().putString("key_purchase_flow_a_b_type", "a_type").apply();
        }
    }
}
