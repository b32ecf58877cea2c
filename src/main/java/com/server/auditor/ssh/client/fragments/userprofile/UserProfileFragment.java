/*
 * Renders the user account screen and wires every control on it. onCreateView inflates the layout,
 * binds the views and sets the default click handlers for sync, reload, cloud import, email
 * verification, password change, logout and subscription restore. An activity-scoped
 * UserProfileViewModel, held as the presenter, decides which subscription section to show by
 * calling back into the UserProfileView methods. Each of those methods rewrites the shared
 * progress bar, title and expiry texts, and some of them reroute the sync and reload clicks to
 * onboarding. The sync-in-progress LiveData from AppSettings drives when the sync and reload
 * buttons are enabled, and each change of the billing connection LiveData triggers
 * presenter.resume(). onStart registers the fragment as a sync listener and may request the
 * profile; onStop unregisters it.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordSessionHelper;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.billing.PremiumViewModel;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorDialog;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.UserProfile2faLayout;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.layout.base.BaseScrollWithBgFragment;
import com.server.auditor.ssh.client.layout.base.LayoutUtils;
import com.server.auditor.ssh.client.models.StudentAccount;
import com.server.auditor.ssh.client.models.TeamMemberAccount;
import com.server.auditor.ssh.client.models.TeamOwnerAccount;
import com.server.auditor.ssh.client.navigation.TeamSubscriptionExpiredActivity;
import com.server.auditor.ssh.client.navigation.TorsanoTrialExpiredActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.EmailValidator;
import com.server.auditor.ssh.client.utils.SnackbarUtils;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialog2;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;
import logging.core.Logger;

public class UserProfileFragment extends BaseScrollWithBgFragment implements Countable,
        SyncCallbackResultReceiver, UserProfilePresenter.UserProfileView {

    /**
     * Request codes passed to OnboardingActivity.start: 105 for the sync and reload paths, 108 and
     * 114 for the two cloud-import paths. onActivityResult only handles 457 and 128, so results
     * for these codes fall through to the superclass.
     */
    private static final int ONBOARDING_REQUEST_CODE = 105;
    private static final int IMPORT_AWS_ACTION_REQUEST_CODE = 108;
    private static final int IMPORT_DIGITAL_OCEAN_ACTION_REQUEST_CODE = 114;

    /**
     * Holds the sync status text that updateSyncTime rewrites on every change of the
     * sync-in-progress LiveData.
     */
    private TextView syncTimeView;

    private View rootView;

    private TextView reloadButton;
    private TextView restoreView;
    private TextView todayView;
    private LinearLayout monthlyButton;
    private LinearLayout yearlyButton;
    private ConstraintLayout buySubscriptionLayout;
    private TextView monthlyPriceView;
    private TextView yearlyPriceView;
    private TextView titleView;
    private TextView saveTitleView;
    private ProgressBar progressBar;
    private TextView renewalInfoView;
    private LinearLayout syncLayout;
    private ConstraintLayout managerUserLayout;
    private TextView managerInfoView;
    private TextView accountLinkView;
    private TextView manageLinkView;

    /**
     * Theme id read in onCreateView; it picks the two color resource ids below.
     */
    private int theme;
    /**
     * Color resource ids that setReloadEnabled, setRestoreEnabled and setupOnboardingLinks apply
     * for the enabled and greyed-out states.
     */
    private int textColorRes;
    private int disabledColorRes;

    /**
     * Kept from onCreateView so that showEmailErrors can inflate its dialog layout later, outside
     * the view-creation call.
     */
    private LayoutInflater layoutInflater;

    /**
     * Activity-scoped model whose connection LiveData holds the current BillingHelper, or null
     * when none is connected.
     */
    private UserProfileActivity.ServiceConnectionViewModel billingViewModel;

    /**
     * Takes one %s, which openAccountPage fills with the account username.
     */
    private final String accountUrlFormat = "https://account.vendor.example/?email=%s";
    /**
     * Preference keys used here: "sync_in_progress" and "last_sync_datetime" are read, and
     * "use_sync_keys_and_passwords" is written by the reload dialog.
     */
    private AppPreferences preferences = AppSettings.getInstance().getPreferences();

    /**
     * Set in onCreate from the activity's ViewModelProvider, so it is shared with the activity and
     * outlives this fragment's view.
     */
    UserProfilePresenter presenter;

    /**
     * Created in onCreateView; showCodeProgress, hideProgress, closeDialog, showError and
     * showEmailChangeStarted dereference it, so the presenter must only call them after the view
     * exists.
     */
    private TwoFactorDialog twoFactorDialogs;
    private UserProfile2faLayout twoFactorLayout;
    /**
     * Replaced by each showLoading call and by the logout confirmation; onStop dismisses whichever
     * instance was created last.
     */
    private ProgressDialog2 progressDialog;

    /**
     * Latch for showEmailChange: once TeamSubscriptionExpiredActivity.shouldRedirect returns true,
     * this fragment instance stops asking it again.
     */
    private boolean teamExpiredShown = false;

    /**
     * Sentinel that getSubscriptionPeriod returns for any SKU it does not list.
     */
    private final String oldSubscription = "old";

    /**
     * Filled by setupSyncLayout; setSyncEnabled checks it for null before recoloring.
     */
    private TextView syncNowView;

    private void setupLogoutButton(View v) {
        TextView logoutButton = v.findViewById(R.id.buttonLogout);
        logoutButton.setOnClickListener((view) -> onLogoutClick());
    }

    private void bindPremiumViews(View v) {
        titleView = v.findViewById(R.id.premium_title);
        saveTitleView = v.findViewById(R.id.save_title);
    }

    /**
     * Re-binds the sync, sync-time, reload and both import rows to their normal handlers.
     * hideSubscriptionLayout calls it to undo the onboarding-only listeners that
     * setupOnboardingLinks and the show* methods may have installed.
     */
    private void setupViews() {
        setupSyncLayout(rootView);
        setupSyncTimeView(rootView);

        setupReloadButton(rootView);
        setupAwsImportButton(rootView);
        setupDigitalOceanImportButton(rootView);
    }

    private void setupReloadButton(View v) {
        reloadButton = v.findViewById(R.id.reloadButton);
        // A click greys out both reload and sync at once. Reload only proceeds when no sync is
        // running, and a null LiveData value counts as not running. Otherwise both stay disabled
        // until the updateSyncTime observer re-enables them after the sync ends.
        reloadButton.setOnClickListener(v1 -> {
            setReloadEnabled(false);
            setSyncEnabled(false);
            LiveData<Boolean> livData = AppSettings.getInstance().getSyncInProgressState();
            if (livData.getValue() == null || !livData.getValue()) {
                reloadData();
            }
        });
    }

    /**
     * Greys out the sync row, reload and both import rows, and points every click at
     * OnboardingActivity. Every child of syncLinLay is cast to TextView, so that layout must
     * contain only TextViews.
     */
    private void setupOnboardingLinks() {
        LinearLayout syncLayout = rootView.findViewById(R.id.syncLinLay);
        int count = syncLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) syncLayout.getChildAt(i);
            tv.setTextColor(getResources().getColor(disabledColorRes));
        }
        syncLayout.setOnClickListener(ignored ->
                OnboardingActivity.start(getActivity(), ONBOARDING_REQUEST_CODE));

        TextView reloadButton = rootView.findViewById(R.id.reloadButton);
        // Reload is left enabled even though it is colored as disabled, so the click still reaches
        // the onboarding listener.
        reloadButton.setEnabled(true);
        reloadButton.setTextColor(getResources().getColor(disabledColorRes));
        reloadButton.setOnClickListener(ignored ->
                OnboardingActivity.start(getActivity(), ONBOARDING_REQUEST_CODE));

        TextView importAWSLinLay = rootView.findViewById(R.id.importAWSLinLay);
        importAWSLinLay.setTextColor(getResources().getColor(disabledColorRes));
        importAWSLinLay.setOnClickListener((ignored) ->
                OnboardingActivity.start(getActivity(), IMPORT_AWS_ACTION_REQUEST_CODE));

        TextView importDigitalOceanLinLay = rootView.findViewById(R.id.importDigitalOceanLinLay);
        importDigitalOceanLinLay.setTextColor(getResources().getColor(disabledColorRes));
        importDigitalOceanLinLay.setOnClickListener((ignored) ->
                OnboardingActivity.start(getActivity(), IMPORT_AWS_ACTION_REQUEST_CODE));
    }

    private void setupSyncLayout(View view) {
        syncLayout = view.findViewById(R.id.syncLinLay);
        syncNowView = syncLayout.findViewById(R.id.sync_now_view);
        // Default sync handler; setupOnboardingLinks and several show* methods replace it with an
        // onboarding launch, and setupViews puts it back.
        syncLayout.setOnClickListener(ignored -> startSync());
    }

    /**
     * Hides the purchase card and restores the default click handlers through setupViews.
     */
    private void hideSubscriptionLayout() {
        buySubscriptionLayout.setVisibility(View.GONE);
        setupViews();
    }

    private void setupSyncTimeView(View v) {
        syncTimeView = v.findViewById(R.id.syncTimeTextView);
        // The observer is tied to the fragment's lifecycle, so it only dispatches while the
        // fragment is at least started, and it then receives the current value at once.
        AppSettings.getInstance().getSyncInProgressState()
                .observe(this, this::updateSyncTime);
    }

    /**
     * Copies the persisted flag into the shared LiveData so that startSync and the observers see a
     * non-null value. onCreate runs this before any observer is registered.
     */
    private void restoreSyncState() {
        boolean syncInProgress = preferences.getBoolean("sync_in_progress", false);
        AppSettings.getInstance().getSyncInProgressState().setValue(syncInProgress);
    }

    private void setupEmailVerification(View v) {
        View verifyLayout = v.findViewById(R.id.verifyEmailLayout);
        TextView verifyEmail = (TextView) v.findViewById(R.id.verifyEmail);
        // The row is disabled once the email is verified, so taps do nothing. While unverified, a
        // tap opens the send-verification dialog.
        if (AppSettings.getInstance().isEmailVerified()) {
            verifyEmail.setText(R.string.verified);
            verifyLayout.setEnabled(false);
        } else {
            verifyEmail.setText(R.string.not_verified);
            verifyLayout.setEnabled(true);
        }

        verifyLayout.setOnClickListener((view) -> {
            // Disables the tapped row for 10000 ms so repeated taps within ten seconds cannot
            // stack dialogs or requests.
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 10000);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.email_verification)
                    .setMessage(R.string.send_email_dialog_message)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        // Only the Yes button sends the verification request; both buttons close
                        // the dialog.
                        AdapterRegistry.getInstance().getSyncServiceHelper().requestVerifyEmail();
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());
            AlertDialog dialog = builder.create();
            dialog.show();
        });

        View ChangeUsername = v.findViewById(R.id.buttonChangeUsername);
        // The change-username row delegates to presenter.cancel().
        ChangeUsername.setOnClickListener((view) -> presenter.cancel());

    }

    private void openChangePassword() {
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void bind2faLayout(View rootView) {
        twoFactorLayout = rootView.findViewById(R.id.user_2fa_layout_item);
    }

    /**
     * Both import screens use request code 457; onActivityResult shows their "message" extra in a
     * snackbar on RESULT_OK.
     */
    private void openAwsImport() {
        Intent intent = new Intent(getContext(), CloudServersActivity.class);
        intent.setAction("action_aws");
        startActivityForResult(intent, 457);
    }

    private void openDigitalOceanImport() {
        Intent intent = new Intent(getContext(), CloudServersActivity.class);
        intent.setAction("action_do");
        startActivityForResult(intent, 457);
    }

    private void onLogoutClick() {
        // With unsynced data, logout goes through UnsyncedLogoutActivity with request code 128.
        // Its result can ask onActivityResult to scroll the screen back to the top.
        if (AppSettings.getInstance().hasUnsyncedData()) {
            Intent getUnsyncedIntent = new Intent(getActivity(), UnsyncedLogoutActivity.class);
            getUnsyncedIntent.putExtra(UnsyncedLogoutActivity.extraLogoutSource, UnsyncedLogoutActivity.logoutFromAccountScreen);
            startActivityForResult(getUnsyncedIntent, 128);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            AlertDialogFactory alertDialogFactory = new AlertDialogFactory(dialogBuilder);

            DialogInterface.OnClickListener listener = (dialogInt, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only OK starts the logout. The progress dialog is kept in the field so
                        // that showEmailChangeStarted or onStop can dismiss it.
                        AdapterRegistry.getInstance().getSyncServiceHelper().startExperimentalLogout();
                        progressDialog = new ProgressDialog2(getResources().getString(R.string.progressdialog_logout));
                        progressDialog.show(getActivity());
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    default:
                        break;
                }
                dialogInt.cancel();
                dialogInt.dismiss();
            };
            AlertDialog alert = alertDialogFactory.logoutDialog()
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .create();
            alert.show();
        }
    }

    /**
     * Disables both buttons, then starts a full sync only when the LiveData value is non-null and
     * false. A null value leaves both buttons disabled with nothing started. restoreSyncState
     * normally prevents a null value by seeding the LiveData in onCreate.
     */
    private void startSync() {
        setSyncEnabled(false);
        setReloadEnabled(false);

        LiveData<Boolean> livData = AppSettings.getInstance().getSyncInProgressState();
        if (livData.getValue() != null && !livData.getValue()) {
            // A sync tap with sync turned off opens onboarding instead of starting a sync.
            if (AppSettings.getInstance().isSyncEnabled()) {
                AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
            } else {
                OnboardingActivity.start(getActivity(), ONBOARDING_REQUEST_CODE);
            }
        }
    }

    /**
     * Picks one of three paths. With sync off it opens onboarding. If the identity is not yet
     * synced, it asks through a checkbox dialog. Otherwise it calls reloadAllData(false) directly.
     */
    private void reloadData() {
        if (!AppSettings.getInstance().isSyncEnabled()) {
            OnboardingActivity.start(getActivity(), ONBOARDING_REQUEST_CODE);
        } else if (!SyncServiceHelper.isIdentitySynced()) {
            View reloadView = View.inflate(getContext(), R.layout.reload_dialog_layout, null);
            CheckBox checkBox = reloadView.findViewById(R.id.checkbox);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            AlertDialogFactory alertDialogFactory = new AlertDialogFactory(dialogBuilder);

            DialogInterface.OnClickListener listener = (dialogInt, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // When the box is checked, the preference is stored, the settings are
                        // pushed and the SSH config table is marked as failed to update. All of
                        // this happens before reloadAllData(true), so the reload carries keys and
                        // passwords.
                        if (checkBox.isChecked()) {
                            preferences.edit().putBoolean("use_sync_keys_and_passwords", true).apply();

                            SASettings settings = new SASettings(getContext());
                            AdapterRegistry.getInstance().getSyncServiceHelper().putSettings(settings);
                            AdapterRegistry.getInstance().getSshConfigDbAdapter().markTableAsUpdateFailed();
                        }
                        // The checkbox state doubles as the stateUpdated flag for the reload.
                        reloadAllData(checkBox.isChecked());
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    default:
                        break;
                }
                dialogInt.cancel();
                dialogInt.dismiss();
            };

            AlertDialog alert = alertDialogFactory.reloadDataDialog(reloadView)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .create();
            alert.show();
        } else {
            reloadAllData(false);
        }
    }

    private void restoreSubscription() {
        // The restore button stays disabled until a show* method calls setRestoreEnabled(true).
        // That also covers the case where no BillingHelper is connected, and the case where the
        // view is already gone.
        setRestoreEnabled(false);
        BillingHelper billingHelper = billingViewModel.getConnectionLiveData().getValue();
        if (billingHelper != null) {
            String expiredSubId = billingHelper.getPurchaseToken();
            String nextSubId = billingHelper.getSubscriptionSku();
            // Maps the SKU to a period; for example "annual_v5_99.00" yields "yearly", and an
            // unlisted SKU yields the "old" sentinel.
            String subPeriod = getSubscriptionPeriod(nextSubId);
            if (TextUtils.isEmpty(expiredSubId) || TextUtils.isEmpty(nextSubId) || subPeriod == null) {
                View root = getView();
                if (root != null) {
                    SnackbarUtils.make(getActivity(), root,
                            R.string.no_subscription_found_snackbar,
                            0).show();
                    setRestoreEnabled(true);
                }
                return;
            }

            // A period of "old" means an SKU that getSubscriptionPeriod does not list; that path
            // calls restorePurchases() instead of purchasing a new period.
            if (subPeriod.equals(oldSubscription)) {
                billingHelper.restorePurchases();
            } else {
                // Buys the same period again: "monthly" or "yearly", as returned by
                // getSubscriptionPeriod.
                billingHelper.purchase(subPeriod);
            }
        }
    }

    private void openAccountPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the account page in whatever app handles ACTION_VIEW, with the current username in
        // its query. getApiKey() must be non-null here.
        intent.setData(Uri.parse(String.format(accountUrlFormat, AppSettings.getInstance().getApiKey().getUsername())));
        startActivity(intent);
    }

    /**
     * Shows the purchase card whenever a BillingHelper exists, but fills in the prices only when
     * the yearly price is non-empty. The savings label is computed from the two formatted price
     * strings. Both click listeners capture this helper, so a new helper needs another call; the
     * presenter.resume() observer provides one.
     */
    private void updateSubscriptionPrices() {
        final BillingHelper billingHelper = this.billingViewModel.getConnectionLiveData().getValue();
        if (billingHelper != null) {
            if (!TextUtils.isEmpty(billingHelper.getFormattedPrice("yearly"))) {
                String yearlyPrice = billingHelper.getFormattedPrice("yearly");
                yearlyPriceView.setText(yearlyPrice);
                String monthlyPrice = billingHelper.getFormattedPrice("monthly");
                monthlyPriceView.setText(monthlyPrice);
                saveTitleView.setText(billingHelper.computeSavingsLabel(monthlyPrice, yearlyPrice));
            }
            buySubscriptionLayout.setVisibility(View.VISIBLE);
        } else {
            buySubscriptionLayout.setVisibility(View.GONE);
        }

        // A monthly purchase starts only when the billing service is ready, no purchase token
        // exists yet and a monthly price is known. An existing token gives an already-purchased
        // snackbar instead. When the service is not ready, the tap does nothing.
        monthlyButton.setOnClickListener(v -> {
            if (billingHelper != null && billingHelper.isServiceReady()) {
                if (TextUtils.isEmpty(billingHelper.getPurchaseToken())
                        && !TextUtils.isEmpty(billingHelper.getFormattedPrice("monthly"))) {
                    billingHelper.purchase("monthly");
                } else if (!TextUtils.isEmpty(billingHelper.getPurchaseToken())) {
                    SnackbarUtils.make(getActivity(), rootView, R.string.subscription_purchased_already,
                            0).show();
                }
            }
        });

        // A yearly purchase needs the same three conditions. Here, though, the already-purchased
        // snackbar branch is evaluated outside the service-ready check.
        yearlyButton.setOnClickListener(v -> {
            if (billingHelper != null && billingHelper.isServiceReady()
                    && TextUtils.isEmpty(billingHelper.getPurchaseToken())
                    && !TextUtils.isEmpty(billingHelper.getFormattedPrice("yearly"))) {
                billingHelper.purchase("yearly");
            } else if (!TextUtils.isEmpty(billingHelper.getPurchaseToken())) {
                SnackbarUtils.make(getActivity(), rootView, R.string.subscription_purchased_already,
                        0).show();
            }
        });
    }

    // Maps a store SKU to its subscription period key
    private String getSubscriptionPeriod(String nextSubId) {
        // Only these three SKUs map to a purchasable period; every other SKU returns the sentinel.
        // nextSubId must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (nextSubId) {
            case "monthly_v5_9.99":
                return "monthly";
            case "annual_v5_99.00":
            case "torsano_annual_59.88":
                return "yearly";
            default:
                return oldSubscription;
        }
    }

    /**
     * The password change button appears only when sync is enabled. refreshUi calls this again, so
     * its visibility follows later changes to that setting.
     */
    private void setupChangePasswordButton(View v) {
        TextView changePassword = v.findViewById(R.id.buttonChangePassword);
        if (AppSettings.getInstance().isSyncEnabled()) {
            changePassword.setVisibility(View.VISIBLE);
            changePassword.setOnClickListener((view) -> openChangePassword());
        } else {
            changePassword.setVisibility(View.GONE);
        }
    }

    /**
     * With sync enabled, this opens the import screen directly; otherwise it opens onboarding with
     * this import's request code.
     */
    private void setupAwsImportButton(View v) {
        v.<TextView>findViewById(R.id.importAWSLinLay)
                .setOnClickListener(view -> {
                    if (AppSettings.getInstance().isSyncEnabled()) {
                        openAwsImport();
                    } else {
                        OnboardingActivity.start(getActivity(), IMPORT_AWS_ACTION_REQUEST_CODE);
                    }
                });
    }

    private void setupDigitalOceanImportButton(View v) {
        v.<TextView>findViewById(R.id.importDigitalOceanLinLay)
                .setOnClickListener(view -> {
                    if (AppSettings.getInstance().isSyncEnabled()) {
                        openDigitalOceanImport();
                    } else {
                        OnboardingActivity.start(getActivity(), IMPORT_DIGITAL_OCEAN_ACTION_REQUEST_CODE);
                    }
                });
    }


    /**
     * Re-reads the 2FA status, the password button visibility and the email verification state.
     * The view and isAdded checks let both onStart and every presenter callback call it safely
     * while the view is absent or the fragment is detached.
     */
    public void refreshUi() {
        if (twoFactorLayout != null) {
            twoFactorLayout.updateStatus();
        }
        if (getView() != null) {
            setupChangePasswordButton(getView());
            if (isAdded()) {
                setupEmailVerification(getView());
            }
        }
    }

    /**
     * Must run before any show* callback, because those methods dereference every field bound
     * here. onCreateView calls it during inflation.
     */
    public void bindSubscriptionViews(View v) {
        // Team subscription views
        managerInfoView = v.findViewById(R.id.manager_of_team_info);
        manageLinkView = v.findViewById(R.id.team_subscription_manage_link);
        renewalInfoView = v.findViewById(R.id.team_subscription_renewal_info_title);
        managerUserLayout = v.findViewById(R.id.manager_user_layout);

        // Subscription views
        buySubscriptionLayout = v.findViewById(R.id.buy_subscription_layout);
        monthlyButton = v.findViewById(R.id.monthly_subscription_button);
        yearlyButton = v.findViewById(R.id.yearly_subscription_button);
        monthlyPriceView = v.findViewById(R.id.monthly_price_value_title);
        yearlyPriceView = v.findViewById(R.id.yearly_price_value_title);
        restoreView = v.findViewById(R.id.restore_subscription);

        progressBar = v.findViewById(R.id.progressBarSubscript);
        todayView = v.findViewById(R.id.textViewToday);
        accountLinkView = v.findViewById(R.id.link_to_account);

        restoreView.setOnClickListener((view) -> restoreSubscription());
        manageLinkView.setOnClickListener((view) -> openAccountPage());
        accountLinkView.setOnClickListener((view) -> openAccountPage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both models come from the activity's provider, so they survive recreation of this
        // fragment; attachView registers the fragment as the presenter's view.
        presenter = ViewModelProviders.of(getActivity()).get(UserProfileViewModel.class);
        presenter.attachView(this);

        billingViewModel = ViewModelProviders.of(getActivity()).get(UserProfileActivity.ServiceConnectionViewModel.class);
        PremiumViewModel premiumViewModel = ViewModelProviders.of(getActivity()).get(PremiumViewModel.class);

        // Seeds the sync LiveData before onCreateView registers the updateSyncTime observer.
        restoreSyncState();
        // Every change of the billing connection, including a change to null, makes the presenter
        // re-render through the show* callbacks.
        billingViewModel.getConnectionLiveData().observe(this, billingHelper -> presenter.resume());
        premiumViewModel.getLoadingState().observe(this, b -> {
                    // A true loading state from PremiumViewModel hides the purchase card and
                    // resets the default handlers; false and null are ignored.
                    if (b != null && b) {
                        hideSubscriptionLayout();
                    }
                }
        );
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismisses the last progress dialog so it does not outlive the visible fragment. Removing
        // the listener pairs with the addListener call in onStart.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        AdapterRegistry.getInstance().getSyncServiceHelper().removeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the presenter and subscribes to sync callbacks first. The profile is requested
        // only when the network is connected and the persisted "sync_in_progress" flag is false,
        // so no profile fetch competes with a running sync.
        presenter.start();
        AdapterRegistry.getInstance().getSyncServiceHelper().addListener(this);
        ConnectionCheckKt.checkConnection(getActivity(), isNetworkConnected -> {
            if (isNetworkConnected && !preferences.getBoolean("sync_in_progress", false)) {
                AdapterRegistry.getInstance().getSyncServiceHelper().getUserProfile();
            }
            return null;
        });
        refreshUi();
    }

    @Override
    public void logout() {
        // Does nothing once the fragment is detached. Otherwise it logs out, redirects through
        // ChangePasswordSessionHelper and finishes the host activity.
        Activity activity = getActivity();
        if (activity != null) {
            ChangePasswordSessionHelper.logoutAndRedirect(activity);
            activity.finish();
        }
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle resultData) {
        // Forwards every sync service result to the presenter, which turns it into view callbacks.
        presenter.onServiceCallback(resultCode, resultData);
    }

    public void showRestoredMessage() {
        SnackbarUtils.make(getActivity(), rootView, R.string.subscription_restored_message, 0).show();
    }

    /**
     * Applies the theme-chosen color resources, so the disabled look matches the current theme.
     */
    private void setReloadEnabled(boolean enabled) {
        reloadButton.setEnabled(enabled);
        if (enabled) {
            reloadButton.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        } else {
            reloadButton.setTextColor(ContextCompat.getColor(getContext(), disabledColorRes));
        }
    }

    private void setRestoreEnabled(boolean enabled) {
        restoreView.setEnabled(enabled);
        if (enabled) {
            restoreView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        } else {
            restoreView.setTextColor(ContextCompat.getColor(getContext(), disabledColorRes));
        }
    }

    /**
     * Unlike the reload and restore buttons, the sync label uses fixed color resources regardless
     * of theme.
     */
    private void setSyncEnabled(boolean enabled) {
        syncLayout.setEnabled(enabled);
        if (syncNowView != null) {
            if (enabled) {
                syncNowView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            } else {
                syncNowView.setTextColor(ContextCompat.getColor(getContext(), R.color.flat_disabled_text));
            }
        }
    }

    @Override
    public void showEmailChangeStarted() {
        // Assumes showLoading already created progressDialog; it ends the 2FA loading state and
        // closes that dialog.
        twoFactorDialogs.setLoading(false);
        progressDialog.dismiss();
    }

    public void showUsernameChangeResult(boolean result) {
        if (result) {
            Toast.makeText(getActivity(), getString(R.string.username_change_succes), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.username_change_fail), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showCodeProgress() {
        twoFactorDialogs.setLoading(true);
    }

    @Override
    public void hideProgress() {
        // Opens the token prompt, with a TwoFactorCallback wrapping this fragment to receive the
        // entered code.
        twoFactorDialogs.promptAuthyToken(new TwoFactorCallback(this));
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // Returns the activity, so anything the presenter observes with this owner lives as long
        // as the activity, not this fragment.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Theme 0 uses the gradient color with the light disabled color. Theme 1 uses white with
        // the same disabled color. Any other id uses white with the 38% white alpha as its
        // disabled color.
        theme = AppSettings.getInstance().getThemeId();
        if (theme == 0) {
            textColorRes = R.color.dark_promo_gradient_start;
            disabledColorRes = R.color.primary_light_b66;
        } else if (theme == 1) {
            textColorRes = R.color.white;
            disabledColorRes = R.color.primary_light_b66;
        } else {
            textColorRes = R.color.white;
            disabledColorRes = R.color.white_alpha_38;
        }
        // Forces the container to fill its parent in both directions. This requires a non-null
        // container that already has layout params.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParams);
        rootView = inflater.inflate(R.layout.user_info_fragment, container, false);
        layoutInflater = inflater;

        // setupSyncTimeView runs before setupSyncLayout. That order works because the observer's
        // first dispatch waits until the fragment is started, and by then setupSyncLayout has set
        // syncLayout.
        setupEmailVerification(rootView);
        bindPremiumViews(rootView);
        setupReloadButton(rootView);
        setupSyncTimeView(rootView);
        setupSyncLayout(rootView);
        setupAwsImportButton(rootView);
        setupDigitalOceanImportButton(rootView);
        bindSubscriptionViews(rootView);
        setupChangePasswordButton(rootView);
        setupLogoutButton(rootView);
        bind2faLayout(rootView);
        LayoutUtils.fadeIn(rootView);

        // A new dialog helper is built for every view creation, bound to the current activity.
        twoFactorDialogs = new TwoFactorDialog(getActivity());

        // The inflated view is wrapped in the base scroll-with-background layout, with no top
        // margin.
        return wrapInLayoutWithMargin(rootView, R.layout.base_scroll_fragment_with_bg,
                R.dimen.layout_util_no_top_margin);
    }

    @Override
    public void showAccountLoggedOut() {
        // Hides the purchase card and restores the default handlers, then leaves the progress bar
        // spinning indeterminately.
        hideSubscriptionLayout();
        progressBar.setIndeterminate(true);
    }

    @Override
    public void clearFields() {
        // Launches the trial-expired activity with the TRIAL_EXPIRED source, and only while
        // attached to an activity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Logger.info("TorsanoTrialExpiredActivity from UserProfileFragment openTrialExpiredScreen from presenter");
            TorsanoTrialExpiredActivity.Launcher.start(activity, true,
                                                        EventTracker.ChoosePlanSource.TRIAL_EXPIRED);
        }
    }

    private void reloadAllData(boolean stateUpdated) {
        AdapterRegistry.getInstance().getSyncServiceHelper().reloadAllData(stateUpdated);
    }

    /**
     * Fails with the empty-password error when the field is empty.
     */
    private boolean validatePasswordNotEmpty(EditTextValidator validator) {
        return validator.validate(R.string.error_empty_password, s -> !TextUtils.isEmpty(s));
    }

    @Override
    public void closeDialog() {
        // Dismisses the 2FA dialog, then always shows the username-change success toast.
        twoFactorDialogs.dismiss();
        showUsernameChangeResult(true);
    }

    @Override
    public void showError(String error) {
        twoFactorDialogs.showError(error);
    }

    /**
     * Renders the trial section: expiry text, progress and prices. When storesUsed is false, it
     * also sends the sync and reload clicks to onboarding.
     */
    @Override
    public void showTwoFactorDisabled(boolean storesUsed, long expireDays, long expireHours,
                                      int progress) {
        progressBar.setVisibility(View.VISIBLE);
        managerInfoView.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        todayView.setVisibility(View.VISIBLE);
        restoreView.setVisibility(View.VISIBLE);
        accountLinkView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.premium_trial_section_title);
        updateSubscriptionPrices();
        String daysLeft = "";
        // Picks the text as follows. The default is the hours text. expireHours 0 makes
        // expireHours + 1 equal 1, which gives the one-hour text. Any expireDays above 1 overrides
        // both with the days text. For example, days 0 and hours 5 give the hours text with 5;
        // days 1 also gives the hours text; days 3 gives the days text with 3.
        if (expireDays >= 0) {
            daysLeft = getString(R.string.hours_before_expiry, expireHours);
            if (expireHours + 1 == 1) {
                daysLeft = getString(R.string.one_hour_before_expiry);
            }
            if (expireDays > 1) {
                daysLeft = String.format(getString(R.string.days_before_expiry), expireDays);
            }
            progressBar.setMax(100);
            progressBar.setProgress(progress);
            // Colors the bar red below 4 days and in the accent color otherwise.
            updateProgressColor(expireDays);
            todayView.setText(daysLeft);
            renewalInfoView.setText(daysLeft);
        } else {
            // A negative expireDays shows red "expired" texts and refreshes the prices again so
            // the purchase card is offered.
            todayView.setTextColor(Color.RED);
            todayView.setText(R.string.expired);
            renewalInfoView.setText(R.string.expired);
            progressBar.setIndeterminate(false);
            updateSubscriptionPrices();
        }
        setRestoreEnabled(true);
        refreshUi();
        // When storesUsed is true, the default sync and reload handlers stay in place.
        if (storesUsed) {
            return;
        }
        View.OnClickListener clickListener = ignored ->
                OnboardingActivity.start(getActivity(), ONBOARDING_REQUEST_CODE);
        syncLayout.setEnabled(true);
        syncLayout.setOnClickListener(clickListener);
        reloadButton.setEnabled(true);
        reloadButton.setOnClickListener(clickListener);
    }

    /**
     * Disables both buttons first, then re-enables them only when no sync is running and a
     * last-sync time is stored. For example, with an empty "last_sync_datetime" the text reads as
     * never synced and both buttons stay disabled.
     */
    private void updateSyncTime(Boolean isInProgress) {
        String syncTimeString = preferences.getString("last_sync_datetime", "");
        setReloadEnabled(false);
        setSyncEnabled(false);
        if (isInProgress != null && isInProgress) {
            syncTimeView.setText(R.string.sync_in_prog);
        } else if (TextUtils.isEmpty(syncTimeString)) {
            syncTimeView.setText(R.string.no_sync);
        } else {
            syncTimeView.setText(String.format(getString(R.string.last_sync), DateTimeUtils.formatLastSync(syncTimeString)));
            setReloadEnabled(true);
            setSyncEnabled(true);
        }
    }

    /**
     * The alternate accent replaces the accent for any non-zero theme. With expireDays 3 the bar
     * turns red; with 4 it uses the accent.
     */
    private void updateProgressColor(long expireDays) {
        int red = ContextCompat.getColor(progressBar.getContext(), R.color.torsano_red_accent);
        int accentColor = ContextCompat.getColor(progressBar.getContext(), R.color.accent);
        if (AppSettings.getInstance().getThemeId() != 0) {
            accentColor = ContextCompat.getColor(progressBar.getContext(), R.color.alt_accent);
        }

        if (expireDays < 4) {
            // setProgressTintList exists only from Lollipop, so older versions tint the progress
            // drawable with an SRC_IN color filter instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setProgressTintList(ColorStateList.valueOf(red));
            } else {
                progressBar.getProgressDrawable().setColorFilter(
                        red,
                        android.graphics.PorterDuff.Mode.SRC_IN);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setProgressTintList(ColorStateList.valueOf(accentColor));
            } else {
                progressBar.getProgressDrawable().setColorFilter(
                        accentColor,
                        android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Requires a non-empty user@host address; otherwise it shows the incorrect-format error.
     */
    private boolean validateEmailFormat(EditTextValidator validator) {
        return validator.validate(R.string.error_incorrect_format,
                s -> !TextUtils.isEmpty(s) && EmailValidator.isUserAtHost(s));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With RESULT_OK, the import result must carry an Intent, whose "message" extra is shown
        // when the view exists.
        if (requestCode == 457) {
            if (resultCode == Activity.RESULT_OK) {
                String message = data.getStringExtra("message");
                if (getView() != null) {
                    SnackbarUtils.make(getActivity(), getView(), message, 0).show();
                }
            }
        } else if (requestCode == 128
                && resultCode == Activity.RESULT_OK
                && data.getBooleanExtra("scrollToTop", false)) {
            ((ScrollView) rootView.findViewById(R.id.scroll_view)).scrollTo(0, 0);
        }
    }

    /**
     * Builds the change-email dialog, prefilled with previousEmail and showing any server errors
     * on their fields.
     */
    @Override
    public void showEmailErrors(String previousEmail, String emailError, String passwordError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.change_email_dialog, null);
        MaterialEditText textEmail = view.findViewById(R.id.emailEditTextDialog);
        MaterialEditText textPass = view.findViewById(R.id.passwordEditTextDialog);

        // An email error selects the previous text and shows the error. Without an error, the
        // field is prefilled and focused only while an API key exists.
        if (!TextUtils.isEmpty(emailError)) {
            textEmail.setText(previousEmail);
            textEmail.selectAll();
            textEmail.setError(emailError);
        } else if (AppSettings.getInstance().getApiKey() != null) {
            textEmail.setText(previousEmail);
            textEmail.requestFocus();
            textEmail.selectAll();
        }

        if (!TextUtils.isEmpty(passwordError)) {
            textPass.setError(passwordError);
        }

        TextView description = view.findViewById(R.id.description);
        description.setText(R.string.change_username_messsage);
        description.setVisibility(View.VISIBLE);
        textEmail.setHint(R.string.change_user_dialog_text_hint);

        EditTextValidator emailValidator = new EditTextValidator(textEmail);
        EditTextValidator passwordValidator = new EditTextValidator(textPass);

        AlertDialog dialog = builder.setTitle(R.string.change_user_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();

        // The positive button is fetched after show(), because getButton returns null before that.
        // Replacing its listener stops AlertDialog from closing the dialog automatically when
        // validation fails.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
                    // Because of the short-circuit, the password is validated only after the email
                    // format passes, so at most one field shows a new error per tap.
                    if (validateEmailFormat(emailValidator) && validatePasswordNotEmpty(passwordValidator)) {
                        CharSequence emailInput = textEmail.getText();
                        CharSequence password = textPass.getText();
                        if (emailInput != null && password != null) {
                            String email = emailInput.toString();
                            presenter.changeEmail(email, password.toString());
                            dialog.dismiss();
                        }
                    }
                }
        );
    }

    @Override
    public void showLoading(String message) {
        // Replaces the stored dialog, so a second call before dismissal leaves the first one
        // unreachable from onStop.
        progressDialog = new ProgressDialog2(message);
        progressDialog.show(getContext());
    }

    /**
     * Renders the premium subscription section. It first resets the handlers through
     * hideSubscriptionLayout. Without storesUsed, it then shows the prices and greys out and
     * reroutes the sync and reload links to onboarding.
     */
    @Override
    public void showTwoFactorEnabled(boolean storesUsed, long expireDays, long expireHours,
                                     int progress) {
        hideSubscriptionLayout();
        progressBar.setVisibility(View.VISIBLE);
        managerInfoView.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        todayView.setVisibility(View.VISIBLE);
        restoreView.setVisibility(View.VISIBLE);
        accountLinkView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.premium_subscription_section_title);

        String daysLeft = "";
        if (storesUsed) {
            hideSubscriptionLayout();
        } else {
            updateSubscriptionPrices();
            setupOnboardingLinks();
            View.OnClickListener clickListener = ignored ->
                    OnboardingActivity.start(getActivity(), ONBOARDING_REQUEST_CODE);
            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(clickListener);
            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(clickListener);
        }
        // Uses the same text selection as the trial section, with renewal strings; for example,
        // expireDays 5 gives the days-before-renewal text with 5.
        if (expireDays >= 0) {
            daysLeft = getString(R.string.hours_before_renewal, expireHours);
            if (expireHours + 1 == 1) {
                daysLeft = getString(R.string.one_hour_before_renewal);
            }
            if (expireDays > 1) {
                daysLeft = String.format(getString(R.string.days_before_renewal), expireDays);
            }
            progressBar.setMax(100);
            progressBar.setProgress(progress);
            updateProgressColor(expireDays);
            todayView.setText(daysLeft);
            renewalInfoView.setText(daysLeft);
        } else {
            todayView.setTextColor(Color.RED);
            todayView.setText(R.string.expired);
            renewalInfoView.setText(R.string.expired);
            progressBar.setIndeterminate(false);
        }
        setRestoreEnabled(true);
        refreshUi();
    }

    @Override
    public void showUserInfo(StudentAccount studentAccount) {
        progressBar.setVisibility(View.GONE);
        managerInfoView.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        todayView.setVisibility(View.VISIBLE);
        int textColor = ThemeHelper.resolveThemeColor(getContext(), R.attr.clickableLayoutDescriptionColor);
        todayView.setTextColor(textColor);
        restoreView.setVisibility(View.GONE);
        accountLinkView.setVisibility(View.GONE);
        titleView.setText(R.string.premium_student_section_title);
        hideSubscriptionLayout();
        if (studentAccount.getTimeToRenewal() >= 0) {
            todayView.setText(R.string.student_subscription_active);
        } else {
            // Builds the message, a space, then the expired word. The red span runs from the
            // length after the space to the end, so only the expired word is red.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(getString(R.string.student_subscription_has_expired)).append(" ");
            int start = stringBuilder.length();
            stringBuilder.append(getString(R.string.has_expired));
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            stringBuilder.setSpan(redSpan, start, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            todayView.setText(stringBuilder);
            progressBar.setIndeterminate(false);
            restoreView.setVisibility(View.VISIBLE);
            updateSubscriptionPrices();
        }
        setRestoreEnabled(true);
        refreshUi();
        // Without pro mode, the sync and reload clicks lead to onboarding instead of their default
        // actions.
        if (!studentAccount.isProModeActive()) {
            View.OnClickListener clickListener = ignored ->
                    OnboardingActivity.start(getActivity(), ONBOARDING_REQUEST_CODE);
            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(clickListener);
            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public void showEmailChange(TeamMemberAccount teamMemberAccount) {
        hideSubscriptionLayout();
        progressBar.setIndeterminate(true);
        todayView.setVisibility(View.GONE);
        restoreView.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);

        String team_title = String.format(getString(R.string.team_subscription_name_format),
                teamMemberAccount.getTeamName());
        String teamInfo = String.format(getString(R.string.team_manager_info_format),
                teamMemberAccount.getTeamOwner());

        progressBar.setVisibility(View.GONE);
        managerUserLayout.setVisibility(View.GONE);
        managerInfoView.setVisibility(View.VISIBLE);

        // A negative time to renewal means the team subscription has expired. The redirect check
        // then runs until it reports true once.
        if (teamMemberAccount.getTimeToRenewal() < 0) {
            FragmentActivity activity = getActivity();

            if (activity != null && !teamExpiredShown) {
                teamExpiredShown = TeamSubscriptionExpiredActivity.shouldRedirect(activity);
            }
        }

        titleView.setText(team_title);
        managerInfoView.setText(teamInfo);
        refreshUi();
    }

    @Override
    public void showPasswordChange(TeamOwnerAccount teamAccount) {
        hideSubscriptionLayout();
        progressBar.setIndeterminate(true);
        todayView.setVisibility(View.GONE);
        restoreView.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);

        String team_title = String.format(getString(R.string.team_subscription_name_format), teamAccount.getTeamName());

        progressBar.setVisibility(View.VISIBLE);
        managerUserLayout.setVisibility(View.VISIBLE);
        managerInfoView.setVisibility(View.GONE);
        titleView.setText(team_title);

        // Here getTimeToRenewal is compared as days and getHoursToRenewal supplies the hours. An
        // hours value of 0 gives the one-hour text, and any days value above 1 gives the days
        // text.
        if (teamAccount.getTimeToRenewal() >= 0) {
            long expireHours = teamAccount.getHoursToRenewal();
            long actualHours = expireHours + 1;
            String daysLeft = getString(R.string.hours_before_expiry, teamAccount.getHoursToRenewal());
            if (actualHours == 1) {
                daysLeft = getString(R.string.one_hour_before_expiry);
            }
            if (teamAccount.getTimeToRenewal() > 1) {
                daysLeft = String.format(getString(R.string.days_before_expiry), teamAccount.getTimeToRenewal());
            }
            progressBar.setMax(100);
            progressBar.setProgress(teamAccount.getPercent());
            updateProgressColor(teamAccount.getTimeToRenewal());
            todayView.setText(daysLeft);
            renewalInfoView.setText(daysLeft);
        } else {
            todayView.setTextColor(Color.RED);
            todayView.setText(R.string.expired);
            renewalInfoView.setText(R.string.expired);
            progressBar.setIndeterminate(false);
            updateSubscriptionPrices();
        }
        refreshUi();
        // With pro mode active, the default sync and reload handlers stay in place.
        if (teamAccount.isProModeActive()) {
            return;
        }

        View.OnClickListener clickListener = ignored ->
                OnboardingActivity.start(getActivity(), ONBOARDING_REQUEST_CODE);
        syncLayout.setEnabled(true);
        syncLayout.setOnClickListener(clickListener);
        reloadButton.setEnabled(true);
        reloadButton.setOnClickListener(clickListener);
    }

    @Override
    public int getCount() {
        return R.string.user_info_title;
    }
}
