/*
 * Shows a premium-features screen with a grid of feature rows, and offers either monthly and
 * yearly subscription buttons to logged-in users or a create-account button to everyone else.
 * onCreate reads an optional feature key from the launching intent, binds views, fills the feature
 * list, and then sets up the toolbar and billing in that order. Billing callbacks fill the price
 * buttons and attach their click handlers, and a ready subscription closes the screen. Results
 * from started activities are first forwarded to the billing helper; result code 2 opens trial
 * login and result code 1 finishes the screen.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.account.AccountInfoPresenter;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.billing.SubscriptionCallback;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.navigation.FeatureListAdapter.Feature;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives billing state through SubscriptionCallback; billingManager is the only source of prices
 * and purchase calls.
 */
public class TorsanoPremiumFeaturesListActivity extends TransparentStatusBarActivity implements SubscriptionCallback {

    private MaterialButton yearlyButton;
    private MaterialButton monthlyButton;
    private BillingHelper billingManager;
    private RecyclerView featuresRecyclerView;
    private Button createAccountButton;
    private TextView saveTitle;
    private TextView titleSubscribeNow;
    private TextView oneSubscriptionText;
    /**
     * Filled once in onCreate and handed to the adapter; populateItems only appends, so a second
     * call would duplicate every row.
     */
    private List<Feature> items = new ArrayList<>();
    /**
     * Attached in onCreate, detached and re-attached on each configuration change, and detached in
     * onDestroy.
     */
    private ResponsiveGridHelper columnLayoutHelper = new ResponsiveGridHelper();
    /**
     * Null means no feature was requested; it is set only from a non-zero intent extra and is
     * passed on as "future_type" when registration starts.
     */
    private Integer featureKey = null;
    /**
     * Holds the plan name ("monthly" or "yearly") most recently passed to purchase.
     */
    private String selectedPlan;

    /**
     * Passing null means no "request_feature_key" extra is added to the intent.
     */
    public static void start(Context context) {
        startWithFeature(context, null);
    }

    /**
     * A purchase starts only when the helper exists, its service is ready, getSubscriptionSku is
     * empty, and the chosen plan has a non-empty formatted price; otherwise the click does
     * nothing. The plan name is stored in selectedPlan before purchase is called.
     */
    private void onSubscriptionClick(View view) {
        switch (view.getId()) {
            case R.id.monthly_subscription_button:
                if (billingManager != null && billingManager.isServiceReady()
                        && TextUtils.isEmpty(billingManager.getSubscriptionSku())
                        && !TextUtils.isEmpty(billingManager.getFormattedPrice("monthly"))) {
                    selectedPlan = "monthly";
                    billingManager.purchase("monthly");
                }
                break;

            case R.id.yearly_subscription_button:
                if (billingManager != null && billingManager.isServiceReady()
                        && TextUtils.isEmpty(billingManager.getSubscriptionSku())
                        && !TextUtils.isEmpty(billingManager.getFormattedPrice("yearly"))) {
                    selectedPlan = "yearly";
                    billingManager.purchase("yearly");
                }
                break;
        }
    }

    /**
     * Tinting is skipped when the layout has no toolbar view, but the action bar is still
     * configured if the theme supplies one.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            int toolbarColor = ThemeHelper.resolveThemeColor(this, R.attr.toolbarElementColor);
            ToolbarTinter.tintToolbar(toolbar, toolbarColor);
        }

        // Account status is observed with this activity as the lifecycle owner, and
        // PremiumExpiredObserver receives the action bar so it can change it later; nothing is
        // observed when there is no action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.torsano_premium_features_action_bar_title_1);

            AppSettings appSettings = AppSettings.getInstance();
            AccountInfoPresenter presenter = new AccountInfoPresenter(appSettings.getPreferences(),
                    appSettings.getKeyStorage(), new PremiumFeaturesListener(this));
            presenter.getAccountStatus().observe(this, new PremiumExpiredObserver(this, actionBar));
        }
    }


    /**
     * The listener is registered before readiness is checked. If the service is already ready,
     * onSubscriptionError runs at once so the price buttons are filled and wired without waiting
     * for a callback.
     */
    private void setupBilling() {
        billingManager = new BillingHelper(this);
        billingManager.setStateListener(this);
        if (billingManager.isServiceReady()) {
            onSubscriptionError();
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * A ready subscription ends this screen.
     */
    @Override
    public void onSubscriptionReady() {
        closeScreen();
    }

    /**
     * Fills the buttons only when a yearly price is available, but the click listeners below are
     * attached in every case; clicks are still gated by the price checks in onSubscriptionClick.
     */
    @Override
    public void onSubscriptionError() {
        if (billingManager != null && !TextUtils.isEmpty(billingManager.getFormattedPrice("yearly"))) {
            String monthlyPrice = billingManager.getFormattedPrice("monthly");
            String yearPrice = billingManager.getFormattedPrice("yearly");
            // Both formatted prices go to the billing helper, which builds the savings text.
            saveTitle.setText(billingManager.computeSavingsLabel(monthlyPrice, yearPrice));
            String monthTitle = getString(R.string.premium_price_plan_button_per_month);
            String yearTitle = getString(R.string.premium_price_plan_button_per_year);
            // Each button gets two lines: the price at 16dp, then the period title at 12dp. For a
            // yearly price "$99.99" (6 chars), the 16dp span covers 0..6, and the 12dp span runs
            // from 6 to the end, covering the newline and the title.
            SpannableStringBuilder yearSpanBuilder = new SpannableStringBuilder();
            yearSpanBuilder.append(yearPrice).append("\n");
            yearSpanBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, yearPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            yearSpanBuilder.append(yearTitle);
            yearSpanBuilder.setSpan(new AbsoluteSizeSpan(12, true), yearPrice.length(), yearSpanBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            yearlyButton.setText(yearSpanBuilder, TextView.BufferType.SPANNABLE);

            SpannableStringBuilder monthSpanBuilder = new SpannableStringBuilder();
            monthSpanBuilder.append(monthlyPrice).append("\n");
            monthSpanBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, monthlyPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            monthSpanBuilder.append(monthTitle);
            monthSpanBuilder.setSpan(new AbsoluteSizeSpan(12, true), monthlyPrice.length(), monthSpanBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            monthlyButton.setText(monthSpanBuilder, TextView.BufferType.SPANNABLE);
        }

        // Attached even when no prices were set, so the buttons react once billing can purchase.
        yearlyButton.setOnClickListener(v -> onSubscriptionClick(v));
        monthlyButton.setOnClickListener(v -> onSubscriptionClick(v));
    }

    /**
     * Forwards to billing only when its service is ready. The two resultCode checks below run for
     * every requestCode, including 3 (registration) and 4 (trial login).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingManager != null && billingManager.isServiceReady()) {
            billingManager.forwardActivityResult(requestCode, resultCode, data);
        }
        // Copies the name and password extras from the returned intent into the trial-login
        // intent. The onboarding flag is saved before that activity is started with request code
        // 4.
        if (resultCode == 2) {
            Intent intent = new Intent(this, TrialLoginActivity.class);
            intent.putExtra(TrialLoginActivity.nameExtra, data.getStringExtra(TrialLoginActivity.nameExtra));
            intent.putExtra(TrialLoginActivity.passwordExtra, data.getStringExtra(TrialLoginActivity.passwordExtra));
            AppSettings.getInstance().getPreferences().edit().putBoolean(WelcomeActivity.onboardingKey, true).apply();
            startActivityForResult(intent, 4);
        }

        if (resultCode == 1) {
            finish();
        }
    }

    /**
     * Detach comes before attach so that the grid is rebuilt from the column-width dimension for
     * the new configuration instead of adding a second helper binding.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        columnLayoutHelper.detach();
        columnLayoutHelper.attachWithColumnWidth(this, featuresRecyclerView,
                getResources().getDimensionPixelSize(R.dimen.torsano_premium_features_promo_column_widdth));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torsano_premium_features_layout);
        // A zero extra counts as absent, so the field stays null; the local variable shadows the
        // field, which is why this.featureKey is assigned explicitly.
        int featureKey = getIntent().getIntExtra("request_feature_key", 0);
        if (featureKey != 0) {
            this.featureKey = featureKey;
        }
        featuresRecyclerView = (RecyclerView) findViewById(R.id.features_recycler_view);
        yearlyButton = findViewById(R.id.yearly_subscription_button);
        monthlyButton = findViewById(R.id.monthly_subscription_button);
        saveTitle = findViewById(R.id.save_title);
        ImageView bottomImage = findViewById(R.id.bottom_center_image);
        // Theme id 0 selects the dark variant of the bottom image.
        if (AppSettings.getInstance().getThemeId() == 0) {
            bottomImage.setImageResource(R.drawable.ic_updated_devices_dark);
        } else {
            bottomImage.setImageResource(R.drawable.ic_updated_devices);
        }
        // Logged-out users get the trial flow instead. The subscription buttons and savings title
        // become INVISIBLE (keeping their space), and the create-account button and texts are
        // looked up only in this branch, so those fields stay null for logged-in users.
        if (!AppSettings.getInstance().isLoggedIn()) {
            createAccountButton = (Button) findViewById(R.id.create_account_button);
            titleSubscribeNow = findViewById(R.id.title_subscribe_now);
            oneSubscriptionText = findViewById(R.id.one_subscription_text);
            monthlyButton.setVisibility(View.INVISIBLE);
            yearlyButton.setVisibility(View.INVISIBLE);
            saveTitle.setVisibility(View.INVISIBLE);
            createAccountButton.setVisibility(View.VISIBLE);
            titleSubscribeNow.setText(getString(R.string.torsano_try_now_title));
            oneSubscriptionText.setText(getString(R.string.access_all_features_trial));
            // Opens registration with the trial action and request code 3; the feature key is
            // attached only when one was requested.
            createAccountButton.setOnClickListener(v -> {
                Intent trialIntent = new Intent(this, LoginActivity.class);
                trialIntent.setAction("sa_action_registration_for_trial");
                if (this.featureKey != null) {
                    trialIntent.putExtra("future_type", this.featureKey);
                }
                startActivityForResult(trialIntent, 3);
            });
        }
        // Always builds the active variant of the headers and rows on this screen.
        populateItems(true);
        FeatureListAdapter adapter = new FeatureListAdapter(items);
        featuresRecyclerView.setAdapter(adapter);
        columnLayoutHelper.attachWithColumnWidth(this, featuresRecyclerView,
                getResources().getDimensionPixelSize(R.dimen.torsano_premium_features_promo_column_widdth));
        // Runs after all views are bound, because setupBilling may call onSubscriptionError at
        // once, and that method writes to saveTitle and both buttons.
        setupToolbar();
        setupBilling();
    }

    /**
     * The listener is cleared before destroy so billing callbacks no longer reach this activity.
     */
    @Override
    protected void onDestroy() {
        columnLayoutHelper.detach();
        billingManager.setStateListener((SubscriptionCallback) null);
        billingManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // FLAG_SECURE is set on pause and cleared again in onResume.
        super.onPause();
        // Hide the screen content from the recent apps preview while paused.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Up navigation behaves the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of this screen in the
     * task; the feature key extra is added only when it is non-null.
     */
    public static void startWithFeature(Context context, Integer featureKey) {
        Intent intent = new Intent(context, TorsanoPremiumFeaturesListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (featureKey != null) {
            intent.putExtra("request_feature_key", featureKey);
        }
        context.startActivity(intent);
    }

    /**
     * Appends a basic-features header, an empty spacer row, a premium header, and then 16 detail
     * rows, for 19 items in all. isActive picks the normal or expired header strings and is passed
     * to each detail row.
     */
    private void populateItems(boolean isActive) {
        if (isActive) {
            items.add(Feature.withTitle(this.getString(R.string.torsano_basic_features_header)));
        } else {
            items.add(Feature.withTitle(this.getString(R.string.torsano_basic_features_header_expired)));
        }
        items.add(Feature.createEmpty());
        if (isActive) {
            items.add(Feature.withTitle(this.getString(R.string.torsano_premium_features_header)));
        } else {
            items.add(Feature.withTitle(this.getString(R.string.torsano_premium_features_header_expired)));
        }
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_sync_title),
                this.getString(R.string.torsano_premium_features_sync_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_sftp_title),
                this.getString(R.string.torsano_premium_features_sftp_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_dns_discover_title),
                this.getString(R.string.torsano_premium_features_dns_discover_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_proxy_title),
                this.getString(R.string.torsano_premium_features_proxy_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_snippets_title),
                this.getString(R.string.torsano_premium_features_snippets_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_tabs_title),
                this.getString(R.string.torsano_premium_features_tabs_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_paste_pass_title),
                this.getString(R.string.torsano_premium_features_paste_pass_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_autocomplete_title),
                this.getString(R.string.torsano_premium_features_autocomplete_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_aws_import_title),
                this.getString(R.string.torsano_premium_features_aws_import_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_ssh_agent_title),
                this.getString(R.string.torsano_premium_features_ssh_agent_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_variables_title),
                this.getString(R.string.torsano_premium_features_variables_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_jump_host_title),
                this.getString(R.string.torsano_premium_features_jump_host_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_fingerprint_title),
                this.getString(R.string.torsano_premium_features_fingerprint_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_lock_pattern_title),
                this.getString(R.string.torsano_premium_features_lock_pattern_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_widget_title),
                this.getString(R.string.torsano_premium_features_widget_subtitle),
                isActive));
        items.add(Feature.withDetails(this.getString(R.string.torsano_premium_features_cli_title),
                this.getString(R.string.torsano_premium_features_cli_subtitle),
                isActive));
    }
}
