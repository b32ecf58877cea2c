/*
 * Shows the plan-choice screen after a trial ends. Companion.start launches it only when a static
 * flag is clear and debug mode is off, and sets the flag so repeat calls do nothing until
 * onDestroy clears it. The intent carries a show-basic-plan flag and a Firebase Remote Config
 * design variant. onCreate copies both into a ChoosePlanViewModel and then picks one of two
 * layouts by that variant. onActivityResult finishes on one successful request and forwards
 * another to the view model's billing helper.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.migration.ChoosePlanExperimentHelper;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TorsanoTrialExpiredActivity extends TransparentStatusBarActivity {
    /**
     * Shares the static flag with the second instance, Launcher, so calls through either see the
     * same state.
     */
    public static final Companion companion = new Companion(null);

    private static boolean trialExpired = false;

    private ChoosePlanViewModel viewModel;

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void setTrialExpired(boolean z) {
            TorsanoTrialExpiredActivity.trialExpired = z;
        }

        public final boolean isTrialExpired() {
            return TorsanoTrialExpiredActivity.trialExpired;
        }

        public final void start(Context context, boolean showBasicPlan, EventTracker.ChoosePlanSource choosePlanSource) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(choosePlanSource, "choosePlanSource");
            // Example: a second call before the screen is destroyed finds the flag true and
            // returns without starting anything.
            if (!isTrialExpired() && !TorsanoApplication.isDebugMode()) {
                setTrialExpired(true);
                Intent intent = new Intent(context, TorsanoTrialExpiredActivity.class);
                intent.putExtra("show_basic_plan", showBasicPlan);
                // The variant always goes into the intent; only the launcher call below receives
                // "" when showBasicPlan is false.
                String directComparisonExperimentVariant = FirebaseRemoteConfig.getInstance().getString("choose_plan_direct_comparison_group");
                intent.putExtra("design_variant", directComparisonExperimentVariant);
                context.startActivity(intent);
                ChoosePlanExperimentHelper.ChoosePlanExperimentLauncher launcher = ChoosePlanExperimentHelper.launcher;
                if (!showBasicPlan) {
                    directComparisonExperimentVariant = "";
                }
                Intrinsics.checkNotNullExpressionValue(directComparisonExperimentVariant, "if (showBasicPlan) choos\u2026ExperimentVariant else \"\"");
                launcher.launchChoosePlan(choosePlanSource, directComparisonExperimentVariant);
            }
        }
    }


    private void lockPortraitOnPhones() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // 1 is the portrait orientation constant; tablets keep free rotation.
            setRequestedOrientation(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        boolean canForward = true;
        // -1 is RESULT_OK, so only a successful result for request 6273 finishes this screen;
        // codes other than 6273 and 32459 are ignored.
        if (requestCode == 6273 && resultCode == -1) {
            finish();
        } else if (requestCode == 32459) {
            ChoosePlanViewModel choosePlanViewModel = this.viewModel;
            if (choosePlanViewModel != null) {
                BillingHelper billingHelper = choosePlanViewModel.getBillingStateLiveData().getValue();
                // Forwarding needs both a billing helper in the live data and a result intent;
                // otherwise the result is dropped.
                if (billingHelper == null || intent == null) {
                    canForward = false;
                }
                if (canForward) {
                    billingHelper.forwardActivityResult(requestCode, resultCode, intent);
                    return;
                }
                return;
            }
            // Reached only if viewModel was never assigned, and the Kotlin check turns that into
            // an exception.
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back never closes this screen. It only moves the page index on
        // by one, for example from 2 to 3, or sets 0 when none is stored.
        Integer value = viewModel.getPageIndexLiveData().getValue();
        if (value != null) {
            viewModel.getPageIndexLiveData().setValue(value + 1);
        } else {
            viewModel.getPageIndexLiveData().setValue(0);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Theme and orientation are set before super.onCreate so they apply when the window is set
        // up; the base onCreate then applies its own theme and status bar.
        AppSettings instance = AppSettings.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "TorsanoStorage.getInstance()");
        ThemeHelper.applyTheme(this, instance.getThemeId());
        lockPortraitOnPhones();
        super.onCreate(bundle);
        ViewModel viewModel = ViewModelProviders.of(this).get(ChoosePlanViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(th\u2026redViewModel::class.java)");
        this.viewModel = (ChoosePlanViewModel) viewModel;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing show_basic_plan extra defaults to true.
            this.viewModel.setPremiumFirst(intent.getBooleanExtra("show_basic_plan", true));
            ChoosePlanViewModel choosePlanViewModel = this.viewModel;
            if (choosePlanViewModel != null) {
                String stringExtra = intent.getStringExtra("design_variant");
                // design_variant must be present, since checkNotNullExpressionValue throws on
                // null.
                Intrinsics.checkNotNullExpressionValue(stringExtra, "it.getStringExtra(ARG_DESIGN_VARIANT)");
                choosePlanViewModel.setSelectedPeriod(stringExtra);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
        }
        // Only the exact value DirectComparisonExperimentNewDesign selects the choose-plan layout;
        // anything else uses the trial-expired layout.
        if (Intrinsics.areEqual(this.viewModel.getSelectedPeriod(), "DirectComparisonExperimentNewDesign")) {
            setContentView(R.layout.choose_plan_activity_layout);
        } else {
            setContentView(R.layout.torsano_trial_expired_activity_layout);
        }
    }


    @Override
    protected void onDestroy() {
        // Clearing the flag lets a later start call launch the screen again; debug mode is also
        // switched off.
        TorsanoApplication.setDebugMode(false);
        trialExpired = false;
        super.onDestroy();
    }

    public static final Companion Launcher = new Companion(null);
}
