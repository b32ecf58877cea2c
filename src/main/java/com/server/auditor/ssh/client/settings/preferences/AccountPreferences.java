/*
 * Builds the account settings section, whose entries depend on login state. There is a login or
 * profile entry, a create-account entry that is shown only while logged out, and an entry that
 * logs out when logged in or restores a subscription when logged out. initPreferences runs the
 * login, logout and create-account setup in that order, because the create-account path may remove
 * and rebuild the logout item. Clicks lead to the login and registration activity through
 * startActivityForResult, to an unsynced-data screen, to a confirmation dialog or to a snackbar.
 * The context must be an SshNavigationDrawerActivity, because the constructor and several handlers
 * cast it.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.navigation.ChoosePlansViewModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.BaseSettingsPreference;
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity;
import com.server.auditor.ssh.client.utils.SnackbarUtils;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

public class AccountPreferences extends BaseSettingsPreference implements Preference.OnPreferenceClickListener {

    /**
     * Used only to pop the back stack immediately after the user confirms logout.
     */
    private FragmentManager fragmentManager;
    private BillingHelper viewModel;

    private Preference loginItem;
    private Preference createAccountItem;
    private Preference logoutItem;

    public AccountPreferences(Context context, FragmentManager fragmentManager, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
        this.fragmentManager = fragmentManager;
        // Takes the selected plan's current value from the activity-scoped ChoosePlansViewModel
        // and casts it to BillingHelper. This happens once, at construction, so later changes to
        // the selected plan are not seen by the restore-subscription click.
        viewModel = (BillingHelper) ViewModelProviders.of((SshNavigationDrawerActivity) context)
                .get(ChoosePlansViewModel.class).getSelectedPlan().getValue();

    }

    private void initLoginItem() {
        loginItem = findPreferenceByResId(R.string.settings_key_login);
        // The title shows the account username when logged in with an API key, a fixed fallback
        // title when logged in without one, and the login prompt when logged out.
        if (AppSettings.getInstance().isLoggedIn()) {
            if (AppSettings.getInstance().getApiKey() != null) {
                loginItem.setTitle(AppSettings.getInstance().getApiKey().getUsername());
            }
            else loginItem.setTitle(R.string.settings_null_apikey_title);

        }
        else {
            loginItem.setTitle(context.getString(R.string.settings_login_title));
        }
        loginItem.setOnPreferenceClickListener(this);
    }

    private void initCreateAccountItem() {
        createAccountItem = findPreferenceByResId(R.string.settings_key_create_account);

        // When logged in, the entry is removed from the category so it disappears. When logged
        // out, an existing item is shown again, or a new one is built when the lookup found none.
        if (AppSettings.getInstance().isLoggedIn()) {
            if (createAccountItem != null) {
                preferenceCategory.removePreference(createAccountItem);
            }

        } else {
            if (createAccountItem != null) {
                preferenceCategory.addPreference(createAccountItem);
                createAccountItem.setOnPreferenceClickListener(this);

            } else {
                // The logout item is removed and added again after the create account item
                preferenceCategory.removePreference(logoutItem);

                // The new item gets the same resource key and click listener that a found item
                // would have, so onPreferenceClick recognises it through the createAccountItem
                // field.
                createAccountItem = new Preference(context);
                createAccountItem.setKey(context.getString(R.string.settings_key_create_account));
                createAccountItem.setTitle(context.getString(R.string.settings_create_account_title));
                createAccountItem.setOnPreferenceClickListener(this);
                preferenceCategory.addPreference(createAccountItem);

                // This replaces the logoutItem field with a fresh instance, so the instance found
                // in initLogoutItem no longer matches in onPreferenceClick; the new one carries
                // the same key and listener.
                logoutItem = new Preference(context);
                logoutItem.setKey(context.getString(R.string.settings_key_logout));
                // This branch runs only after isLoggedIn returned false, so the title normally
                // becomes the restore-subscription text.
                if (AppSettings.getInstance().isLoggedIn()) {
                    logoutItem.setTitle(context.getString(R.string.settings_logout_title));
                }
                else {
                    logoutItem.setTitle(context.getString(R.string.restore_subscription));
                }

                logoutItem.setOnPreferenceClickListener(this);
                preferenceCategory.addPreference(logoutItem);
            }
        }
    }

    private void initLogoutItem() {
        logoutItem = findPreferenceByResId(R.string.settings_key_logout);
        if (AppSettings.getInstance().isLoggedIn()) {
            logoutItem.setTitle(context.getString(R.string.settings_logout_title));
        }
        else {
            logoutItem.setTitle(context.getString(R.string.restore_subscription));
        }
        logoutItem.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The three checks are separate ifs, but a preference can equal at most one field, so only
        // one branch runs per click.
        if (preference == loginItem) {
            if (AppSettings.getInstance().isLoggedIn()) {
                Intent intent = new Intent(preference.getContext(), UserProfileActivity.class);
                preference.getContext().startActivity(intent);
            }
            else {
                Intent switchLoginScreen = new Intent(context, LoginActivity.class);
                // The action string tells LoginActivity which flow to show. Request code 4 is used
                // both here and in the re-registration branch, so result handling treats login and
                // re-registration under one code.
                switchLoginScreen.setAction("sa_action_login");
                ((SshNavigationDrawerActivity) context).startActivityForResult(switchLoginScreen, 4);
            }
        }

        if (preference == createAccountItem) {
            if (!(AppSettings.getInstance().isLoggedIn())) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setAction("sa_action_registration_for_trial");
                // Registration uses its own action and request code 3, and it passes the integer
                // extra future_type unchanged to LoginActivity.
                intent.putExtra("future_type", 113);
                ((SshNavigationDrawerActivity) context).startActivityForResult(intent, 3);
            }
        }

        if (preference == logoutItem) {
            if (AppSettings.getInstance().isLoggedIn()) {
                // When there is data that has not been synced, logout goes to a dedicated screen,
                // tagged as started from settings, instead of the confirmation dialog.
                if (AppSettings.getInstance().hasUnsyncedData()) {
                    Intent unsyncedLogoutIntent = new Intent(context, UnsyncedLogoutActivity.class);
                    unsyncedLogoutIntent.putExtra(UnsyncedLogoutActivity.extraLogoutSource, UnsyncedLogoutActivity.logoutFromSettings);
                    context.startActivity(unsyncedLogoutIntent);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    AlertDialogFactory alertFactory = new AlertDialogFactory(builder);
                    // One listener serves both buttons. Only the positive button starts the
                    // logout, pops the back stack and shows progress on the activity, but either
                    // button closes the dialog.
                    DialogInterface.OnClickListener listener = (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AdapterRegistry.getInstance().getSyncServiceHelper().startExperimentalLogout();
                            fragmentManager.popBackStackImmediate();
                            ((SshNavigationDrawerActivity) context).showLogoutProgress();
                        }
                        dialog.cancel();
                        dialog.dismiss();
                    };
                    alertFactory.logoutDialog().setPositiveButton(R.string.ok, listener)
                            .setNegativeButton(R.string.cancel, listener)
                            .create()
                            .show();
                }
            }
            else {
                SshNavigationDrawerActivity activity = (SshNavigationDrawerActivity) context;
                // While logged out, this entry restores a purchase: a non-empty purchase token and
                // its SKU are written to the app preferences under fixed keys before the
                // re-registration flow starts.
                String purchaseToken = viewModel.getPurchaseToken();
                // TextUtils.isEmpty treats a null token and an empty token the same way, and both
                // lead to the no-subscription snackbar.
                if (!TextUtils.isEmpty(purchaseToken)) {
                    SharedPreferences preferences = AppSettings.getInstance().getPreferences();
                    preferences.edit().putString("sa_pro_purchase_tooken", purchaseToken).apply();
                    preferences.edit().putString("sa_pro_subscription_sku", viewModel.getSubscriptionSku()).apply();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setAction("sa_action_re-registration");
                    activity.startActivityForResult(intent, 4);
                }
                else {
                    View view = activity.findViewById(R.id.content_frame);
                    // The snackbar needs the activity's content frame as its anchor; without that
                    // view, the click shows nothing.
                    if (view != null) {
                        SnackbarUtils.make(context, view, R.string.no_subscription_found_snackbar, 0).show();
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void initPreferences() {
        // Order matters: the create-account setup may call removePreference on logoutItem, so
        // initLogoutItem has to assign that field first.
        initLoginItem();
        initLogoutItem();
        initCreateAccountItem();
    }
}
