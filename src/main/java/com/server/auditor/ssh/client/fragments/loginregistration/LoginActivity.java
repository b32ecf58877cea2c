/*
 * Hosts the login or registration screen, chosen from the launching intent's action. onCreate
 * reads the action and the optional future_type extra, loads a stored purchase token and
 * subscription SKU from preferences, then sets the toolbar title and places the matching fragment
 * in the container. The title and the fragment are picked by the same conditions, so they match.
 * If the action is not login, the user is logged in and both purchase values are present, the
 * activity asks the sync helper to update the subscription and finishes without showing a
 * fragment. While alive it listens on the event bus for EmailEvent and then switches to a
 * pre-filled login screen.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends SshBaseFragmentActivity {
    private String action;
    private Integer futureType;
    private androidx.appcompat.app.ActionBar actionBar;
    private LoginViewModel viewModel;
    private LoginBaseFragment fragment;
    private String purchaseToken;
    private String subscriptionSku;

    /**
     * Login action gives LoginFragment. Otherwise a logged-in user with both purchase values skips
     * the UI. Otherwise the trial-registration action builds a trial RegistrationFragment with
     * futureType, which is null if the extra was absent. Any other action builds a non-trial one.
     */
    private void addFragment() {
        if (action.equals("sa_action_login")) {
            fragment = LoginFragment.newInstance();
        } else {
            if (AppSettings.getInstance().isLoggedIn() && !TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(subscriptionSku)) {
                AdapterRegistry.getInstance().getSyncServiceHelper().updateSubscription(this, purchaseToken, subscriptionSku);
                // Returning here leaves fragment null, so no transaction is committed.
                finish();
                return;
            } else {
                if (action.equals("sa_action_registration_for_trial")) {
                    fragment = RegistrationFragment.newInstance(true, futureType);
                } else {
                    fragment = RegistrationFragment.newInstance(false, null);
                }
            }
        }

        if (fragment != null) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.container, fragment);
            fm.commit();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        if ("sa_action_login".equals(action)) {
            actionBar.setTitle(R.string.login_screen);
        } else if (AppSettings.getInstance().isLoggedIn() && !TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(subscriptionSku)) {
            actionBar.setTitle(R.string.update_subscription_screen);
        } else {
            actionBar.setTitle(R.string.registration_screen);
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        ToolbarTinter.tintToolbar(toolbar, ThemeHelper.resolveThemeColor(this, R.attr.toolbarElementColor));
    }

    @Override
    protected void inflateIntoContainer(int viewId) {
        // Sets the shared toolbar container as content, inflates the requested layout into its
        // content_frame, and hands both views to attachContentView.
        setContentView(R.layout.login_flat_toolbar_scroll_activity_container);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        View.inflate(this, viewId, contentFrame);
        attachContentView(findViewById(R.id.rootContentView), contentFrame);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the hosted fragment, where LoginBaseFragment handles the
        // credential-read request code 2. fragment is set only when addFragment created one.
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateIntoContainer(R.layout.fragment_container);
        // Registered here and unregistered in onDestroy, so onRegistrationFaild receives
        // EmailEvent only during that span.
        EventBusProvider.getBus().register(this);
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);

        Intent intent = getIntent();

        if (intent != null) {
            action = intent.getAction();
            // futureType stays null when the extra is absent, and RegistrationFragment receives it
            // as is.
            if (intent.hasExtra("future_type")) {
                futureType = intent.getIntExtra("future_type", 109);
            }
        }

        // Missing keys yield empty strings, which the TextUtils.isEmpty checks treat as no pending
        // purchase.
        purchaseToken = AppSettings.getInstance().getPreferences().getString("sa_pro_purchase_tooken", "");
        subscriptionSku = AppSettings.getInstance().getPreferences().getString("sa_pro_subscription_sku", "");
        // setupToolbar assigns actionBar, which onRegistrationFaild later uses to retitle the
        // screen.
        setupToolbar();
        addFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusProvider.getBus().unregister(this);
    }

    /**
     * Replaces the current fragment with a login fragment pre-filled with the event's email. The
     * transaction goes on the back stack, so Back returns to the previous fragment.
     */
    @Subscribe
    public void onRegistrationFaild(EmailEvent event) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, LoginFragment.newInstanceWithEmail(event.getEmail()));
        ft.addToBackStack((String) null);
        ft.commit();
        actionBar.setTitle(R.string.login_screen);
    }
}
