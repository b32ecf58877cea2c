/*
 * Shows the upgrade screen for one premium feature, and either sends the user into account
 * registration or lets them buy or restore a subscription. A caller launches it through start or
 * startWithAction, which store the feature code in the static featureType before the activity
 * exists. onCreate then binds that feature's text and image, picks a layout from the login state,
 * and creates the BillingHelper. Prices and purchase buttons are filled in through the
 * BillingListener callbacks. A restored subscription event, a ready subscription or a successful
 * trial registration each finish the activity, and results from the registration and trial login
 * screens arrive in onActivityResult under request codes 3 and 4.
 */
package com.server.auditor.ssh.client.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.account.AccountInfoPresenter;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.billing.SubscriptionCallback;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.TorsanoPremiumFeaturesListActivity;
import com.server.auditor.ssh.client.navigation.TorsanoTrialExpiredActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.utils.SnackbarUtils;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

import org.greenrobot.eventbus.Subscribe;

public class OnboardingActivity extends TransparentStatusBarActivity implements BillingHelper.BillingListener, SubscriptionCallback {

    /**
     * Feature code from the most recent startWithAction call. It is static, so it is set before
     * onCreate runs and is shared by every instance. bindFeatureContent reads it to choose
     * content, and the registration intent forwards it as the future_type extra.
     */
    public static int featureType;
    /**
     * Fallback plan id that mapSkuToPlan returns for unrecognised SKUs; restorePurchase restores
     * instead of buying when the mapped plan equals this value.
     */
    private String currentPlanId = "old";


    /**
     * Two alternative bottom panels; showSubscribeLayout and showCreateAccountLayout each leave
     * exactly one of them visible.
     */
    private ConstraintLayout createAccountLayout;
    private ConstraintLayout subscribeLayout;
    private MaterialButton monthlyButton;
    private MaterialButton yearlyButton;
    private MaterialButton restoreButton;
    private TextView saveTitle;
    private FrameLayout featureInfoContainer;

    /**
     * Created in initBilling during onCreate; onStart and onStop use it without a null check, so
     * it must exist before the activity starts.
     */
    private BillingHelper billingManager;


    /**
     * Analytics source set by bindFeatureContent and passed to the trial-expired screen; it stays
     * null when featureType matches no case.
     */
    private EventTracker.ChoosePlanSource featureScreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockPortraitOrientation();
        setContentView(R.layout.activity_onboarding);

        setupToolbar();


        ImageView bottomCenterImage = findViewById(R.id.bottom_center_image);
        ImageView iconImage = findViewById(R.id.bottom_center_image_icon);
        // Theme id 0 picks the _dark device artwork for both image views; any other id uses the
        // regular artwork.
        if (AppSettings.getInstance().getThemeId() == 0) {
            bottomCenterImage.setImageResource(R.drawable.ic_updated_devices_dark);
            iconImage.setImageResource(R.drawable.ic_updated_devices_dark);
        } else {
            bottomCenterImage.setImageResource(R.drawable.ic_updated_devices);
            iconImage.setImageResource(R.drawable.ic_updated_devices);
        }


        // These lookups must come before initBilling, because onSubscriptionError can write prices
        // into the buttons and saveTitle straight away.
        createAccountLayout = findViewById(R.id.dark_create_account_layout);
        subscribeLayout = findViewById(R.id.dark_subscribe_layout);

        monthlyButton = findViewById(R.id.monthly_subscription_button);
        yearlyButton = findViewById(R.id.yearly_subscription_button);
        restoreButton = findViewById(R.id.restore_subscription_button);
        saveTitle = findViewById(R.id.save_title);

        // setupViews sets featureScreen through bindFeatureContent, and checkTrialEligibility may
        // then replace the create-account click listener that setupViews installs.
        setupViews();
        checkTrialEligibility();
        initBilling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keep the screen content out of the recent apps preview while paused.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing FLAG_SECURE on resume allows screenshots again while the screen is in the
        // foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering with the billing helper is paired with unregistering in onStop, so the
        // activity listens only while it is started.
        billingManager.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        billingManager.unregister(this);
    }

    @Override
    @Subscribe
    public void onSubscriptionUpdated(SubscriptionRestoredEvent event) {
        // A restored subscription closes the screen and reports RESULT_OK to whoever launched it
        // with startActivityForResult.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's close icon behaves like the system back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Billing gets the result first, whatever the request code, but only once its service is
        // ready.
        if (billingManager != null && billingManager.isServiceReady()) {
            billingManager.forwardActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            // Request 3 is the registration screen started from the create-account button.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful registration records the trial-gift flag in preferences and
                    // closes the screen.
                    AppSettings.getInstance().getPreferences().edit().putBoolean("key_3.0.0v_trial_gifted", true).apply();
                    finish();
                    return;
                }

                // Result code 2 carries the chosen name and password in data, which is read
                // without a null check. They are handed to TrialLoginActivity under request 4
                // after onboarding is marked as done.
                if (resultCode == 2) {
                    Intent trialLoginIntent = new Intent(this, TrialLoginActivity.class);
                    trialLoginIntent.putExtra(TrialLoginActivity.nameExtra, data.getStringExtra(TrialLoginActivity.nameExtra));
                    trialLoginIntent.putExtra(TrialLoginActivity.passwordExtra, data.getStringExtra(TrialLoginActivity.passwordExtra));

                    AppSettings.getInstance().getPreferences().edit().putBoolean(WelcomeActivity.onboardingKey, true).apply();

                    startActivityForResult(trialLoginIntent, 4);
                }

                break;
            case 4:
                // TrialLoginActivity returns 1 for a non-trial login. The extras built above omit
                // isTrialExtra, so it reads false and its finishWithResult sets 1, which closes
                // this screen too; its trial result 3 is ignored here.
                if (resultCode == 1) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Launches without an action. The feature type doubles as the request code, so the caller's
     * onActivityResult sees it as requestCode.
     */
    public static void start(Activity activity, int type) {
        startWithAction(activity, null, type);
    }

    public static void startWithAction(Activity activity, String action, int type) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        // A null or empty action leaves the intent's action unset.
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        // Stored statically before launching, because the new activity reads featureType in
        // onCreate instead of from an intent extra.
        featureType = type;
        activity.startActivityForResult(intent, type);
    }

    private void lockPortraitOrientation() {
        // The portrait_only resource flag decides, per configuration, whether rotation is locked.
        boolean isPortraitOnly = getResources().getBoolean(R.bool.portrait_only);
        if (isPortraitOnly)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setupViews() {
        featureInfoContainer = findViewById(R.id.onboarding_feature_info);


        // Inflated with a null parent and then added, so the container sets its layout params.
        // Adding it before bindFeatureContent lets that method's findViewById calls search the new
        // views too.
        View featureView = LayoutInflater.from(this).inflate(
                R.layout.onboarding_dark_fragment_feature_item, null, false);

        featureInfoContainer.addView(featureView);

        bindFeatureContent();

        RelativeLayout fullFeatureLayout = findViewById(R.id.full_features_layout);
        // Pro users open the full feature list. Others go to the trial-expired screen, with
        // featureScreen, read at click time, as the analytics source.
        if (AppSettings.getInstance().isProMode()) {
            fullFeatureLayout.setOnClickListener(v ->
                    TorsanoPremiumFeaturesListActivity.start(v.getContext()));
        } else {
            fullFeatureLayout.setOnClickListener(v ->
                    TorsanoTrialExpiredActivity.Launcher.start(v.getContext(), false, featureScreen));
        }


        Button createAccountButton = findViewById(R.id.create_account_button);
        // When the user is not logged in, checkTrialEligibility calls showCreateAccountLayout
        // right after this, and its listener replaces this one, since a view keeps a single click
        // listener.
        createAccountButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction("sa_action_registration_for_trial");
            intent.putExtra("future_type", featureType);
            startActivityForResult(intent, 3);
            setResult(RESULT_OK);
            finish();
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout may lack a toolbar; in that case the action bar, if the theme provides one,
        // is still configured below.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ToolbarTinter.tintToolbar(
                    toolbar,
                    ThemeHelper.resolveThemeColor(this, R.attr.toolbarElementColor)
            );
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Up is shown as a close icon, with no title.
            actionBar.setHomeAsUpIndicator(R.drawable.close_white);
            actionBar.setTitle((CharSequence) null);
        }
    }

    private void initBilling() {
        billingManager = new BillingHelper(this);
        billingManager.setStateListener(this);

        // If billing is already usable at creation, onSubscriptionError is called directly to fill
        // in prices and attach the purchase listeners. Otherwise the buttons get their listeners
        // only when that callback arrives later.
        if (billingManager.isServiceReady()) {
            onSubscriptionError();
        }
    }

    /**
     * A purchase is attempted only when there is no existing purchase token and the monthly price
     * is known. An existing token shows a snackbar and swaps the price buttons for the restore
     * button; with no token and no price, the click does nothing.
     */
    private void onSubscriptionButtonClick(View view) {

        switch (view.getId()) {
            case R.id.yearly_subscription_button:
                if (billingManager != null && billingManager.isServiceReady()) {
                    if (TextUtils.isEmpty(billingManager.getPurchaseToken()) && !TextUtils.isEmpty(billingManager.getFormattedPrice("monthly"))) {
                        billingManager.purchase("yearly");
                    } else if (!TextUtils.isEmpty(billingManager.getPurchaseToken())) {
                        SnackbarUtils.make(this, subscribeLayout,
                                R.string.subscription_purchased_already, 0).show();
                        showRestoreButton();
                    }
                }
                break;
            case R.id.monthly_subscription_button:
                if (billingManager != null && billingManager.isServiceReady()) {
                    if (TextUtils.isEmpty(billingManager.getPurchaseToken()) && !TextUtils.isEmpty(billingManager.getFormattedPrice("monthly"))) {
                        billingManager.purchase("monthly");
                    } else if (!TextUtils.isEmpty(billingManager.getPurchaseToken())) {
                        SnackbarUtils.make(this, subscribeLayout,
                                R.string.subscription_purchased_already, 0).show();
                        showRestoreButton();
                    }
                }
                break;

        }
    }

    /**
     * Maps a store SKU to a plan id. For example, monthly_v5_9.99 gives monthly, either annual SKU
     * gives yearly, and any other SKU falls back to currentPlanId.
     */
    private String mapSkuToPlan(String sku) {
        String planId;
        switch (sku) {
            case "monthly_v5_9.99":
                planId = "monthly";
                break;
            case "annual_v5_99.00":
            case "torsano_annual_59.88":
                planId = "yearly";
                break;
            default: planId = currentPlanId;
        }
        return planId;
    }

    private void restorePurchase() {
        if (billingManager != null && billingManager.isServiceReady()) {
            String purchaseToken = billingManager.getPurchaseToken();
            String skuOfSubscription = billingManager.getSubscriptionSku();
            String planId = mapSkuToPlan(skuOfSubscription);
            // Needs both a token and a SKU; without either, a no-subscription snackbar is shown.
            if (!TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(skuOfSubscription) && planId != null) {
                // An unrecognised SKU maps to currentPlanId and is restored as it is. A known SKU
                // such as monthly_v5_9.99 maps to monthly, which differs, so that plan is
                // purchased instead.
                if (planId.equals(currentPlanId)) {
                    billingManager.restorePurchases();
                } else {
                    billingManager.purchase(planId);
                }

            } else {
                SnackbarUtils.make(this, subscribeLayout,
                        R.string.no_subscription_found_snackbar, 0).show();
            }
        }
    }

    @Override
    public void onSubscriptionReady() {
        // Closes without setting a result, so the caller receives the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onSubscriptionError() {
        // Prices and the savings label are written only when a yearly price is available; the
        // click listeners at the end are attached either way.
        if (billingManager != null && !TextUtils.isEmpty(billingManager.getFormattedPrice("yearly"))) {
            String monthlyPrice = billingManager.formatPrice("monthly");
            String yearlyPrice = billingManager.formatPrice("yearly");
            saveTitle.setText(billingManager.computeSavingsLabel(monthlyPrice, yearlyPrice));

            String perMonth = getString(R.string.premium_price_plan_button_per_month);
            String perYear = getString(R.string.premium_price_plan_button_per_year);

            // Sizes are in dp, because each AbsoluteSizeSpan is built with dip set to true.
            int biggerTextSize = 16;
            int smallerTextSize = 12;

            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString monthlySpannableTitle = new SpannableString(monthlyPrice);
            SpannableString monthlySpannableDescription = new SpannableString(perMonth);

            builder.append(monthlySpannableTitle).append("\n");
            // The price gets the large size, and everything from its end to the builder's end gets
            // the small size. For a price of length 5, the spans are 0 to 5 and 5 to the end,
            // which covers the newline and the per-month suffix.
            builder.setSpan(new AbsoluteSizeSpan(biggerTextSize, true), 0, monthlyPrice.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            builder.append(monthlySpannableDescription);
            builder.setSpan(new AbsoluteSizeSpan(smallerTextSize, true), monthlyPrice.length(),
                    builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            monthlyButton.setText(builder, TextView.BufferType.SPANNABLE);

            // The yearly button repeats the same two-line layout with a separate builder.
            SpannableStringBuilder builder1 = new SpannableStringBuilder();
            SpannableString annualSpannableTitle = new SpannableString(yearlyPrice);
            SpannableString annualSpannableDescription = new SpannableString(perYear);

            builder1.append(annualSpannableTitle).append("\n");
            builder1.setSpan(new AbsoluteSizeSpan(biggerTextSize, true), 0, yearlyPrice.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            builder1.append(annualSpannableDescription);
            builder1.setSpan(new AbsoluteSizeSpan(smallerTextSize, true), yearlyPrice.length(),
                    builder1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            yearlyButton.setText(builder1, TextView.BufferType.SPANNABLE);
        }
        yearlyButton.setOnClickListener(this::onSubscriptionButtonClick);
        monthlyButton.setOnClickListener(this::onSubscriptionButtonClick);
    }

    private void checkTrialEligibility() {
        // Logged-in users have their account status fetched and observed for this activity's
        // lifecycle, with OnboardingAccountObserver reacting to it. Logged-out users see the
        // create-account panel straight away.
        if (AppSettings.getInstance().isLoggedIn()) {
            AccountInfoPresenter accountInfoPresenter = new AccountInfoPresenter(
                    AppSettings.getInstance().getPreferences(),
                    AppSettings.getInstance().getKeyStorage(),
                    new OnboardingAuthCallback(this)
            );
            accountInfoPresenter.getAccountStatus().observe(this, new OnboardingAccountObserver(this));
        } else {
            showCreateAccountLayout();
        }
    }

    final void showSubscribeLayout() {
        createAccountLayout.setVisibility(View.GONE);
        subscribeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the registration panel and installs a listener that starts LoginActivity under request
     * 3 without finishing, so onActivityResult receives the registration result.
     */
    final void showCreateAccountLayout() {
        createAccountLayout.setVisibility(View.VISIBLE);
        subscribeLayout.setVisibility(View.GONE);

        Button createAccountButton = findViewById(R.id.create_account_button);
        createAccountButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction("sa_action_registration_for_trial");
            intent.putExtra("future_type", featureType);
            startActivityForResult(intent, 3);
        });
    }

    private void bindFeatureContent() {

        TextView titleTextView = findViewById(R.id.onboarding_title);
        TextView descriptionTextView = findViewById(R.id.onboarding_description);
        SimpleDraweeView imageView = findViewById(R.id.onboarding_image);


        ImageView mainImage = findViewById(R.id.right_arrow_icon);
        // Theme id 0 gets the blue arrow; other themes keep the layout's default icon.
        if (AppSettings.getInstance().getThemeId() == 0){
            mainImage.setImageResource(R.drawable.ic_right_arrow_premium_feature_list_blue);
        }

        // Each known feature code sets the analytics source, title, description and image
        // together. An unlisted code leaves the layout's defaults in place and featureScreen null.
        switch (featureType) {
            case 118:
                featureScreen = EventTracker.ChoosePlanSource.FINGERPRINT_GESTURES_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_fingerprint_gestures_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_fingerprint_gestures_description));
                imageView.setActualImageResource(R.drawable.fingerprint_gestures);
                break;
            case 106:
                featureScreen = EventTracker.ChoosePlanSource.FINGERPRINT_UNLOCK_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_fingerprint_unlock_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_fingerprint_unlock_description));
                imageView.setActualImageResource(R.drawable.fingerprint_unlock);
                break;
            case 107:
                featureScreen = EventTracker.ChoosePlanSource.ENVIRONMENT_VARIABLES_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_environment_variables_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_environment_variables_description));
                imageView.setActualImageResource(R.drawable.variables);
                break;
            case 100:
                featureScreen = EventTracker.ChoosePlanSource.SNIPPETS_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_snippets_title));
                descriptionTextView.setText(getString(R.string.onboarding_snippets_description));
                imageView.setActualImageResource(R.drawable.snippets);
                break;
            case 105:
                featureScreen = EventTracker.ChoosePlanSource.SYNCHRONIZATION_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_sync_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_sync_description));
                imageView.setActualImageResource(R.drawable.sync);
                break;
            case 112:
                featureScreen = EventTracker.ChoosePlanSource.PATTERN_LOCK_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_pattern_lock_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_pattern_lock_description));
                imageView.setActualImageResource(R.drawable.pattern_lock);
                break;
            case 108:
                featureScreen = EventTracker.ChoosePlanSource.AWS_DO_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_aws_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_aws_description));
                imageView.setActualImageResource(R.drawable.import_data);
                break;
            case 103:
                featureScreen = EventTracker.ChoosePlanSource.PROXIES_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_proxies_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_proxies_description));
                imageView.setActualImageResource(R.drawable.proxies);
                break;
            case 102:
                featureScreen = EventTracker.ChoosePlanSource.HOST_CHAINING_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_host_chaining_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_host_chaining_description));
                imageView.setActualImageResource(R.drawable.host_chaining);
                break;
            case 101:
                featureScreen = EventTracker.ChoosePlanSource.AGENT_FORWARDING_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_agent_forwarding_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_agent_forwarding_description));
                imageView.setActualImageResource(R.drawable.agent_forwarding);
                break;
            case 111:
                featureScreen = EventTracker.ChoosePlanSource.TRY_PREMIUM_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_full_set_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_full_set_description));
                imageView.setActualImageResource(R.drawable.terminal_tools);
                break;
        }
    }


    private void showRestoreButton() {
        // INVISIBLE keeps the hidden views' space in the layout, unlike GONE.
        monthlyButton.setVisibility(View.INVISIBLE);
        yearlyButton.setVisibility(View.INVISIBLE);
        saveTitle.setVisibility(View.INVISIBLE);
        restoreButton.setVisibility(View.VISIBLE);
        restoreButton.setOnClickListener(v -> restorePurchase());
    }

}
