/*
 * Builds and drives the account and sync headers at the top of a navigation drawer. The
 * constructor inflates three extra headers, hides them along with the drawer's own first header,
 * wires their clicks, and starts watching the app-wide sync-in-progress LiveData. As a lifecycle
 * observer, each resume subscribes afresh to the account status from an AccountInfoPresenter, and
 * updateHeader chooses which header to show from the runtime type of each Account it emits. Sync
 * text is written into both the profile header and the trial header, so it is already current
 * whichever one becomes visible.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.account.AccountInfoPresenter;
import com.server.auditor.ssh.client.app.account.AccountStatusProvider;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.models.Account;
import com.server.auditor.ssh.client.models.AccountFlagDefault;
import com.server.auditor.ssh.client.models.AccountFlagOff;
import com.server.auditor.ssh.client.models.AccountFlagOn;
import com.server.auditor.ssh.client.models.PremiumAccount;
import com.server.auditor.ssh.client.models.StudentAccount;
import com.server.auditor.ssh.client.models.TeamMemberAccount;
import com.server.auditor.ssh.client.models.TeamOwnerAccount;
import com.server.auditor.ssh.client.models.TrialAccount;
import com.server.auditor.ssh.client.navigation.ChoosePlansViewModel;
import com.server.auditor.ssh.client.navigation.TorsanoTrialExpiredActivity;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

import logging.core.Logger;

public class SyncPanelViewHolder implements LifecycleObserver {
    /**
     * The account-status LiveData observed at the last resume, kept so the next resume can detach
     * its observers before subscribing to a new one.
     */
    private LiveData<Account> stateLiveData = null;
    /**
     * Last value from the sync-in-progress LiveData; it is null until the first emission, and
     * updateSyncStatus reads null as not syncing.
     */
    private Boolean syncing = null;

    private View accountTouchView;
    private View subscriptionTouchView;
    private TextView trialLearnMoreView;
    private View profileHeader;
    private View defaultHeader;
    private TextView titleView;
    private TextView subtitleView;
    private TextView reactivateTitleView;
    private TextView syncTitleView;
    private View expiredSyncView;
    private View promoHeader;
    /**
     * Source of the account status shown in the headers; it is created in the constructor and
     * refreshed on destroy.
     */
    private AccountStatusProvider trialPromoPresenter;
    private View trialHeader;
    private TextView trialTitleView;
    private TextView trialSubtitleView;
    private TextView trialSyncTitleView;
    private ChoosePlansViewModel subscriptionViewModel;


    /**
     * Registers as an observer before building any views, so the ON_RESUME and ON_DESTROY methods
     * below are called for this activity.
     */
    public SyncPanelViewHolder(NavigationView navigationView, AppCompatActivity activity, View.OnClickListener listener) {
        activity.getLifecycle().addObserver(this);
        // INITIALIZED is the lowest state above DESTROYED, so this block runs unless the activity
        // is already destroyed; every other method relies on the views, view model and presenter
        // assigned here.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
            LayoutInflater from = LayoutInflater.from(navigationView.getContext());
            profileHeader = from.inflate(R.layout.profile_header, null);
            promoHeader = from.inflate(R.layout.header_promo, null);
            trialHeader = from.inflate(R.layout.trial_header, null);
            // Index 0 is the header the navigation view already has; no branch of updateHeader
            // makes it visible again.
            defaultHeader = navigationView.getHeaderView(0);

            navigationView.addHeaderView(profileHeader);
            navigationView.addHeaderView(promoHeader);
            navigationView.addHeaderView(trialHeader);

            // All headers start hidden, so nothing shows until the first account state reaches
            // updateHeader.
            defaultHeader.setVisibility(View.GONE);
            promoHeader.setVisibility(View.GONE);
            profileHeader.setVisibility(View.GONE);
            trialHeader.setVisibility(View.GONE);

            // The profile header and the trial header's account area share the caller's listener,
            // so both open the same screen.
            profileHeader.setOnClickListener(listener);

            promoHeader.setOnClickListener((view) -> {
                openLogin(view);
            });

            titleView = profileHeader.findViewById(R.id.title);
            subtitleView = profileHeader.findViewById(R.id.subtitle);
            syncTitleView = profileHeader.findViewById(R.id.sync_title);
            reactivateTitleView = profileHeader.findViewById(R.id.reactivate_title);
            expiredSyncView = profileHeader.findViewById(R.id.view_for_expired_sync);

            trialTitleView = trialHeader.findViewById(R.id.trial_header_title);
            trialSubtitleView = trialHeader.findViewById(R.id.trial_header_subtitle);
            trialLearnMoreView = trialHeader.findViewById(R.id.trial_header_learn_more);
            trialLearnMoreView.setText(activity.getString(R.string.header_trial_subtitle_learn_more));
            trialSyncTitleView = trialHeader.findViewById(R.id.trial_header_sync_title);

            accountTouchView = trialHeader.findViewById(R.id.account_touch_view);
            subscriptionTouchView = trialHeader.findViewById(R.id.subscription_touch_view);

            accountTouchView.setOnClickListener(listener);
            // The subscription area of the trial header opens the plan screen with the LEARN_MORE
            // source and false as its flag.
            subscriptionTouchView.setOnClickListener(view -> {
                TorsanoTrialExpiredActivity.Launcher.start(
                        view.getContext(),
                        false,
                        EventTracker.ChoosePlanSource.LEARN_MORE
                );
            });

            // Scoped to the activity, so the billing helper that the purchase clicks read is the
            // one held for this activity.
            subscriptionViewModel = ViewModelProviders.of(activity).get(ChoosePlansViewModel.class);
            // The third argument is the presenter's callback; it opens the trial-expired screen
            // with the TRIAL_EXPIRED source and true as its flag, then stores
            // IS_TRIAL_PROMO_SHOWED as true in preferences.
            trialPromoPresenter = new AccountInfoPresenter(
                    AppSettings.getInstance().getPreferences(),
                    AppSettings.getInstance().getKeyStorage(),
                    () -> {
                        TorsanoTrialExpiredActivity.Launcher.start(activity, true, EventTracker.ChoosePlanSource.TRIAL_EXPIRED);
                        AppSettings.getInstance().getPreferences().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", true).apply();
                    }
            );

            // Bound to the activity's lifecycle; each emission is saved in syncing and the sync
            // text is redrawn at once.
            AppSettings.getInstance().getSyncInProgressState().observe(activity, v -> {
                syncing = v;
                updateSyncStatus();
            });
        }
    }

    /**
     * Shows the expired subtitle and the reactivate line, and both start a "yearly" purchase
     * through the billing helper currently held by the view model.
     */
    private void showSubscriptionExpired() {
        String expiredString = subtitleView.getContext().getString(R.string.header_premium_subtitle_subscription_expired);
        subtitleView.setText(expiredString);
        subtitleView.setOnClickListener(view -> {
            BillingHelper billingHelper = subscriptionViewModel.getSelectedPlan().getValue();
            // A tap does nothing while no billing helper is selected or its service is not ready.
            if (billingHelper == null || !billingHelper.isServiceReady()) {
                return;
            }

            billingHelper.purchase("yearly");
        });

        subtitleView.setVisibility(View.VISIBLE);

        reactivateTitleView.setVisibility(View.VISIBLE);
        reactivateTitleView.setOnClickListener(view -> {
            BillingHelper billingHelper = subscriptionViewModel.getSelectedPlan().getValue();
            if (billingHelper == null || !billingHelper.isServiceReady()) {
                return;
            }

            billingHelper.purchase("yearly");
        });
    }

    /**
     * Casts the view's context to Activity, so the view must sit in an activity context; the login
     * result comes back to that activity's onActivityResult.
     */
    private void openLogin(View view) {
        Intent authorizationIntent = new Intent(view.getContext(), LoginActivity.class);
        authorizationIntent.setAction("sa_action_login");
        ((Activity) view.getContext()).startActivityForResult(authorizationIntent, 4);
    }

    /**
     * Called when the activity is destroyed; it only asks the presenter to refresh.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyNavHeaderState() {
        trialPromoPresenter.refresh();
    }

    /**
     * Each resume drops the observers on the previous LiveData before observing a fresh one from
     * getAccountStatus, so repeated resumes do not stack observers that would call updateHeader
     * twice per change.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateNavHeaderState(LifecycleOwner lifecycleOwner) {
        Logger.debug("onResume", new Object[0]);
        LiveData<Account> liveData = stateLiveData;
        if (liveData != null) liveData.removeObservers(lifecycleOwner);
        stateLiveData = trialPromoPresenter.getAccountStatus();
        stateLiveData.observe(lifecycleOwner, (Account state) -> updateHeader(state));
    }

    /**
     * Sync counts as in progress if either the observed LiveData value or the "sync_in_progress"
     * preference is true. Otherwise a missing or empty "last_sync_datetime" shows the no-sync
     * text, and any other value is passed as the argument of the last_sync format.
     */
    private void updateSyncStatus() {
        boolean syncInProcess = AppSettings.getInstance().getPreferences().getBoolean("sync_in_progress", false);

        if ((syncing != null && syncing) || syncInProcess) {
            syncTitleView.setText(R.string.sync_in_prog);
            trialSyncTitleView.setText(R.string.sync_in_prog);
        } else {
            Context context = syncTitleView.getContext();
            String sync = AppSettings.getInstance().getPreferences().getString("last_sync_datetime", "");
            if (TextUtils.isEmpty(sync)) {
                syncTitleView.setText(context.getString(R.string.no_sync));
                trialSyncTitleView.setText(context.getString(R.string.no_sync));
            } else {
                syncTitleView.setText(context.getString(R.string.last_sync, sync));
                trialSyncTitleView.setText(context.getString(R.string.last_sync, sync));
            }
        }
    }

    /**
     * Does nothing when there is no API key, so the titles keep whatever text they held before.
     */
    private void showUsername() {
        if(AppSettings.getInstance().getApiKey() != null) {
            titleView.setText(AppSettings.getInstance().getApiKey().getUsername());
            subtitleView.setText("Loading...");
            trialTitleView.setText(AppSettings.getInstance().getApiKey().getUsername());
        }
    }

    /**
     * Layout for an active subscription: the expired subtitle, the reactivate line and the
     * expired-sync view are hidden, and only the sync line shows.
     */
    private void showSyncTitle() {
        subtitleView.setVisibility(View.GONE);
        reactivateTitleView.setVisibility(View.GONE);
        expiredSyncView.setVisibility(View.GONE);
        syncTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the visible header by the account's runtime type in this order: flag off, trial, paid
     * or team or flag on, student, flag default. A null account, or a type that matches none of
     * these, leaves every view unchanged. For example, an inactive PremiumAccount shows the
     * profile header with the expired subtitle and the reactivate line.
     */
    private void updateHeader(Account account) {
        // Signed-out state: only the promo header shows, and both sync lines are hidden.
        if (account instanceof AccountFlagOff) {
            profileHeader.setVisibility(View.GONE);
            trialHeader.setVisibility(View.GONE);
            showPromoHeader();
            syncTitleView.setVisibility(View.GONE);
            trialSyncTitleView.setVisibility(View.GONE);
        } else if (account instanceof TrialAccount) {
            showUsername();
            defaultHeader.setVisibility(View.GONE);
            promoHeader.setVisibility(View.GONE);
            profileHeader.setVisibility(View.GONE);
            showTrialHeader((TrialAccount) account);
            trialHeader.setVisibility(View.VISIBLE);
            updateSyncStatus();
            trialSyncTitleView.setVisibility(View.VISIBLE);
        } else if (account instanceof PremiumAccount ||
                account instanceof AccountFlagOn ||
                account instanceof TeamOwnerAccount ||
                account instanceof TeamMemberAccount) {
                showUsername();
                trialHeader.setVisibility(View.GONE);
                defaultHeader.setVisibility(View.GONE);
                promoHeader.setVisibility(View.GONE);
                profileHeader.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                // The subtitle is hidden first; showSubscriptionExpired shows it again only for an
                // inactive account.
                subtitleView.setVisibility(View.GONE);
                if (!account.isActive()) {
                    showSubscriptionExpired();
                } else {
                    showSyncTitle();
                }
                updateSyncStatus();
                syncTitleView.setVisibility(View.VISIBLE);
        } else if (account instanceof StudentAccount) {
            showUsername();
            defaultHeader.setVisibility(View.GONE);
            promoHeader.setVisibility(View.GONE);
            // An active student gets the same profile layout as a paid account, while an inactive
            // one is shown in the trial header with student wording.
            if (account.isActive()) {
                profileHeader.setVisibility(View.VISIBLE);
                trialSyncTitleView.setVisibility(View.GONE);
                trialHeader.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.GONE);
                showSyncTitle();
                updateSyncStatus();
                syncTitleView.setVisibility(View.VISIBLE);
            } else {
                profileHeader.setVisibility(View.GONE);
                trialSyncTitleView.setVisibility(View.VISIBLE);
                trialHeader.setVisibility(View.VISIBLE);
                updateSyncStatus();
                showStudentTrialHeader((StudentAccount) account);
            }
        } else if (account instanceof AccountFlagDefault) {
            showUsername();
            defaultHeader.setVisibility(View.GONE);
            promoHeader.setVisibility(View.GONE);
            profileHeader.setVisibility(View.VISIBLE);
            syncTitleView.setVisibility(View.GONE);
            trialSyncTitleView.setVisibility(View.GONE);
        }
    }

    private void showPromoHeader() {
        promoHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Maps whole days to renewal onto a subtitle: 1 gives the one-day text, 2 or 3 the
     * expiring-in-days text with the count, 0 or less the expired text, and 4 or more keeps the
     * default long text (for example, 10 days). The result goes through Html.fromHtml, so these
     * string resources may carry markup.
     */
    private void showStudentTrialHeader(StudentAccount account) {
        long timeToRenewal = account.getTimeToRenewal();
        String accountType = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_long_student, timeToRenewal);
        if (timeToRenewal == 1) {
            accountType = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_one_day_student);
        } else if (timeToRenewal > 0 && timeToRenewal < 4) {
            accountType = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_days_student, timeToRenewal);
        } else if (timeToRenewal <= 0) {
            accountType = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_your_trial_has_expired_student);
        }
        updateSyncStatus();
        trialLearnMoreView.setOnClickListener(view -> {
            TorsanoTrialExpiredActivity.Launcher.start(
                    view.getContext(),
                    false,
                    EventTracker.ChoosePlanSource.LEARN_MORE
            );
        });
        trialSubtitleView.setText(Html.fromHtml(accountType));
        trialSubtitleView.setOnClickListener(view -> {
            TorsanoTrialExpiredActivity.Launcher.start(
                    view.getContext(),
                    false,
                    EventTracker.ChoosePlanSource.LEARN_MORE
            );
        });
    }

    /**
     * Uses the same day mapping as the student header but with the trial strings: for example, 3
     * days takes the expiring-days text with 3 as its argument, and -2 takes the expired text.
     */
    private void showTrialHeader(TrialAccount account) {
        long timeToRenewal = account.getTimeToRenewal();
        String headerTrialSubtitle = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_long_trial, timeToRenewal);
        if (timeToRenewal == 1) {
            headerTrialSubtitle = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_one_day);
        } else if (timeToRenewal > 0 && timeToRenewal < 4) {
            headerTrialSubtitle = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_expiring_days, timeToRenewal);
        } else if (timeToRenewal <= 0) {
            headerTrialSubtitle = trialSubtitleView.getContext().getString(R.string.header_premium_subtitle_your_trial_has_expired);
        }
        updateSyncStatus();
        trialLearnMoreView.setOnClickListener(view -> {
            TorsanoTrialExpiredActivity.Launcher.start(
                    view.getContext(),
                    false,
                    EventTracker.ChoosePlanSource.LEARN_MORE
            );
        });
        trialSubtitleView.setText(Html.fromHtml(headerTrialSubtitle));
        trialSubtitleView.setOnClickListener(view -> {
            TorsanoTrialExpiredActivity.Launcher.start(
                    view.getContext(),
                    false,
                    EventTracker.ChoosePlanSource.LEARN_MORE
            );
        });
    }
}
