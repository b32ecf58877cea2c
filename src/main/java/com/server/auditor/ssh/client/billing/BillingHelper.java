/*
 * Screen-level front for subscriptions, built on the BillingController from
 * BillingProviderFactory. purchase and restorePurchases first check readiness. When ready, they
 * either resume a purchase the provider already holds (both token and SKU present) or start a
 * monthly or yearly flow after a network check; when not ready, they open a subscription web page
 * in the browser. A resumed purchase goes to the sync service for logged-in users, or is saved in
 * preferences before registration opens. Bus events arrive only between register and unregister.
 */
package com.server.auditor.ssh.client.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

import org.greenrobot.eventbus.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class BillingHelper {


    private Activity activity;
    private BillingController provider;

    public BillingHelper(Activity activity) {
        provider = BillingProviderFactory.create(activity);
        this.activity = activity;
    }


    /**
     * purchase("monthly") runs only when the check reports a connection; otherwise a toast is
     * shown and nothing else happens.
     */
    private void subscribeMonthlyAfterNetworkCheck() {
        ConnectionCheckKt.checkConnection(activity, isConnected -> {
            if (isConnected) {
                provider.purchase("monthly");
            } else {
                showToast(activity.getString(R.string.toast_internet_available));
            }
            return null;
        });
    }

    private void subscribeYearlyAfterNetworkCheck() {
        ConnectionCheckKt.checkConnection(activity, isConnected -> {
            if (isConnected) {
                provider.purchase("yearly");
            } else {
                showToast(activity.getString(R.string.toast_internet_available));
            }
            return null;
        });
    }

    /**
     * There are three outcomes. A ready service with both token and SKU goes to startPurchaseFlow,
     * and a ready service with an empty token starts the yearly flow. A token with an empty SKU,
     * or a service that is not ready, does nothing.
     */
    private void resumePendingPurchase() {
        if (provider.isServiceReady() &&
                !TextUtils.isEmpty(provider.getToken())
                && !TextUtils.isEmpty(provider.getSku())) {
            startPurchaseFlow(provider.getToken(), provider.getSku());
        } else if (provider.isServiceReady() && TextUtils.isEmpty(provider.getToken())) {
            startPlanFlow("yearly");
        }
    }

    /**
     * Ready means both connected and subscribed; any other state sends purchase and restore to the
     * web page.
     */
    private boolean isBillingReady() {
        return provider.isConnected() && provider.isSubscribed();
    }

    public String getSubscriptionSku() {
        return provider.getSku();
    }

    public String getPurchaseToken() {
        return provider.getToken();
    }

    /**
     * Takes the symbol from the default locale and the digits from a currency formatter whose own
     * symbol is blanked, then joins them. For example, USD 4.99 in a US locale gives "$" + "4.99"
     * = "$4.99", and in a German locale it gives "$4,99", with the symbol placed in front
     * regardless of locale. The provider must return a PriceInfo with a valid ISO currency code,
     * or Currency.getInstance throws.
     */
    public String formatPrice(String sku) {
        PriceInfo priceDetails = getPriceInfo(sku);
        Currency currency = Currency.getInstance(priceDetails.getCurrencyCode());
        // Locale.Category.FORMAT exists only from API 24 (N); older releases use the plain default
        // locale.
        String currencySymbol = currency.getSymbol(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Locale.getDefault(Locale.Category.FORMAT) : Locale.getDefault());
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();

        numberFormat.setCurrency(currency);
        DecimalFormat df = (DecimalFormat) numberFormat;
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();

        // Blanking the formatter's symbol keeps it from appearing twice next to the prefix added
        // below.
        symbols.setCurrencySymbol("");
        df.setDecimalFormatSymbols(symbols);
        String priceLabel = currencySymbol + numberFormat.format(priceDetails.getPrice()).trim();
        return priceLabel;
    }

    /**
     * The period is tracked before any readiness check, so it is recorded even when the user is
     * sent to the web page. Plans other than monthly and yearly are neither tracked nor started.
     */
    public void purchase(String plan) {
        switch (plan) {
            case "monthly":
                ActiveSessions.getInstance().trackPurchasePeriod(EventTracker.PurchasePeriod.MONTHLY);
                break;
            case "yearly":
                ActiveSessions.getInstance().trackPurchasePeriod(EventTracker.PurchasePeriod.YEARLY);
                break;
        }
        if (isBillingReady()) {
            // An existing token and SKU take precedence over the requested plan, so the held
            // purchase is resumed instead of starting a new one.
            if (!TextUtils.isEmpty(provider.getToken()) &&
                    !TextUtils.isEmpty(provider.getSku())) {
                resumePendingPurchase();
            } else {
                startPlanFlow(plan);
            }
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/subscription"));
            activity.startActivity(browserIntent);
        }
    }

    /**
     * When billing is ready but the token or SKU is empty, nothing happens: no toast and no flow.
     */
    public void restorePurchases() {
        if (isBillingReady()) {
            if (!TextUtils.isEmpty(provider.getToken()) &&
                    !TextUtils.isEmpty(provider.getSku())) {
                resumePendingPurchase();
            }
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/subscription"));
            activity.startActivity(browserIntent);
        }
    }

    @Subscribe
    public void onAmazonTokenUpdate(AmazonToken token) {
        token.getToken();
        throw null;
    }

    @Subscribe
    public void onSubscriptionNotUpdated(SubscriptionNotRestoredEvent event) {
        Toast.makeText(activity, R.string.error_restore_subscription, Toast.LENGTH_LONG).show();
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public PriceInfo getPriceInfo(String sku) {
        return provider.getPriceDetails(sku);
    }

    public String getFormattedPrice(String sku) {
        return provider.getPriceLabel(sku);
    }


    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        provider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Puts both the host listener and this helper on the shared bus. Pair each call with
     * unregister, since greenrobot EventBus rejects a subscriber that is already registered.
     */
    public void register(BillingListener hostActivity) {
        EventBusProvider.getBus().register(hostActivity);
        EventBusProvider.getBus().register(this);
    }

    public void unregister(BillingListener hostActivity) {
        EventBusProvider.getBus().unregister(hostActivity);
        EventBusProvider.getBus().unregister(this);
    }

    /**
     * For logged-in users, the token and SKU go to the server through the sync service helper.
     * Otherwise the pair is saved under sa_pro_purchase_tooken and sa_pro_subscription_sku and the
     * registration action of LoginActivity is started.
     */
    private void startPurchaseFlow(String token, String sku) {
        if (AppSettings.getInstance().isLoggedIn()) {
            AdapterRegistry
                    .getInstance()
                    .getSyncServiceHelper()
                    .updateSubscription(activity, token, sku);
        } else {
            if (activity instanceof FragmentActivity) {
                // The ViewModel is scoped to the activity, so its fragments see the same loading
                // flag switch to true.
                ViewModelProviders.of((FragmentActivity) activity).get(PremiumViewModel.class).getLoadingState().setValue(true);
            }
            AppSettings
                    .getInstance()
                    .getPreferences()
                    .edit()
                    .putString("sa_pro_purchase_tooken", token)
                    .putString("sa_pro_subscription_sku", sku)
                    .apply();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setAction("sa_action_registration");
            activity.startActivity(intent);
        }
    }

    public void setStateListener(SubscriptionCallback callback) {
        provider.setStateListener(callback);
    }

    private void startPlanFlow(String plan) {
        switch (plan) {
            case "monthly":
                subscribeMonthlyAfterNetworkCheck();
                break;
            case "yearly":
                subscribeYearlyAfterNetworkCheck();
                break;
        }
    }

    /**
     * Strips every non-digit from both labels, compares the yearly price with twelve monthly ones
     * and truncates. For example, "$4.99" and "$39.99" become 499 and 3999: 3999 / 5988 ≈ 0.6678,
     * and 100 − 66.78 = 33.22 gives "SAVE 33%". Both labels need the same number of decimals,
     * because "$5" against "$39.99" compares 5 with 3999.
     */
    public String computeSavingsLabel(String priceMonth, String priceYear) {
        String priceInMonth = priceMonth.replaceAll("\\D+", "");
        String priceInYear = priceYear.replaceAll("\\D+", "");

        if (!TextUtils.isEmpty(priceInMonth) && !TextUtils.isEmpty(priceInYear)) {
            double monthPrice = Double.valueOf(priceInMonth);
            double annualPrice = Double.valueOf(priceInYear);
            double priceForMonth = monthPrice * 12;

            int savePercent = (int) (100 - (annualPrice / priceForMonth) * 100);
            return "SAVE " + savePercent + "%";
        } else {
            return "SAVE %";
        }
    }

    /**
     * Releases only the provider; leaving the bus still requires unregister.
     */
    public void destroy() {
        provider.onDestroy();
    }

    public boolean isServiceReady() {
        return provider != null && provider.isServiceReady();
    }

    /**
     * Implemented by host activities passed to register, which subscribes them to
     * SubscriptionRestoredEvent on the shared bus.
     */
    public interface BillingListener {
        @Subscribe
        void onSubscriptionUpdated(SubscriptionRestoredEvent event);
    }
}
