/*
 * Wires two entries of the About settings category: one opens the app's store listing and records
 * the running app version as reviewed, and the other opens a web page. initPreferences looks up
 * both preferences through the base class and registers this object as their click listener.
 * onPreferenceClick then tells the two apart by reference identity, so initPreferences has to run
 * before any click arrives. Both paths return false, which leaves the click unconsumed for the
 * preference framework.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.BaseSettingsPreference;
import com.server.auditor.ssh.client.utils.AppUtils;
import com.server.auditor.ssh.client.utils.MarketUtils;

public class AboutPreferences extends BaseSettingsPreference implements
        Preference.OnPreferenceClickListener {

    private Preference rateItem;
    private Preference visitSiteItem;

    public AboutPreferences(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    private void initRateItem() {
        rateItem = findPreferenceByResId(R.string.settings_key_rate_it);
        // The summary comes from a format resource that is filled with one literal argument, so
        // that resource needs a single string placeholder.
        rateItem.setSummary(String.format(context.getString(R.string.settings_rate_summary), "4.2.11"));
        rateItem.setOnPreferenceClickListener(this);
    }

    private void initVisitSiteItem() {
        visitSiteItem = findPreferenceByResId(R.string.settings_key_visit_site);
        visitSiteItem.setOnPreferenceClickListener(this);
    }

    @Override
    public void initPreferences() {
        initRateItem();
        initVisitSiteItem();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Identity comparison works because the fields hold the exact instances found in
        // initPreferences; if those were never looked up, neither branch matches and nothing
        // happens.
        if (preference == rateItem) {
            // The store URL comes from MarketUtils using the application context, and it is parsed
            // into a VIEW intent so that any installed handler for that URL can open it.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(MarketUtils.getMarketUrl(context.getApplicationContext())));
            try {
                context.startActivity(goToMarket);
                // The version is written only after startActivity returns without throwing, so a
                // device without a store app leaves the stored reviewed version unchanged.
                preferences.edit().putString("last_reviewed_version",
                        AppUtils.getAppVersionName(context.getApplicationContext())).apply();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.no_have_market),
                        Toast.LENGTH_LONG).show();
            }

        } else if (preference == visitSiteItem) {
            Intent visitSite = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.torsano_web_site)));
            context.startActivity(visitSite);
        }
        // Returning false reports the click as not handled, so any default behaviour the
        // preference framework has for this item still runs.
        return false;
    }
}
