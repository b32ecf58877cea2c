/*
 * Hosts the user profile fragment and a billing helper. onCreate applies the theme before super,
 * gets both view models, builds the helper with this activity as its subscription callback,
 * inflates the layout, adds the fragment, sets up the toolbar from it, and restores the saved sync
 * flag. The helper is registered in onStart, unregistered in onStop and destroyed in onDestroy.
 * Subscription readiness sets the premium loading state, and a subscription error publishes the
 * helper through ServiceConnectionViewModel. The window is marked secure while paused and cleared
 * on resume.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.billing.PremiumViewModel;
import com.server.auditor.ssh.client.billing.SubscriptionCallback;
import com.server.auditor.ssh.client.navigation.TeamSubscriptionExpiredActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

import org.greenrobot.eventbus.Subscribe;

public class UserProfileActivity extends TransparentStatusBarActivity implements SubscriptionCallback, BillingHelper.BillingListener {
    private BillingHelper serviceConnector;
    private PremiumViewModel syncViewModel;
    private ServiceConnectionViewModel viewModel;
    UserProfileFragment userProfileFragment;


    /**
     * Holds the billing helper as LiveData; it starts as null and is set only when a subscription
     * error is reported.
     */
    public static class ServiceConnectionViewModel extends ViewModel {
        private MutableLiveData<BillingHelper> connectionLiveData = new MutableLiveData<>();

        public ServiceConnectionViewModel() {
            connectionLiveData.setValue((BillingHelper) null);
        }

        public MutableLiveData<BillingHelper> getConnectionLiveData() {
            return connectionLiveData;
        }
    }

    private void restoreSyncState() {
        // Copies the persisted flag, false when absent, into the shared live sync state.
        boolean state = AppSettings.getInstance().getPreferences().getBoolean("sync_in_progress", false);
        AppSettings.getInstance().getSyncInProgressState().setValue(Boolean.valueOf(state));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // Needs userProfileFragment, so it must run after showProfileFragment; the title is the
        // string resource the fragment returns.
        toolbar.setTitle(userProfileFragment.getCount());
        toolbar.setNavigationIcon(R.drawable.arrow_left_float_light);
        this.setSupportActionBar(toolbar);
        ToolbarTinter.tintToolbar(toolbar, ThemeHelper.resolveThemeColor(this, R.attr.toolbarElementColor));
    }

    private void showProfileFragment() {
        // Each onCreate creates a new fragment, and replace swaps out whatever the container
        // already holds.
        this.userProfileFragment = new UserProfileFragment();
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, userProfileFragment);
        transaction.commit();
    }

    @Override
    public void onSubscriptionReady() {
        // Marks the premium view model as loading once the subscription is ready.
        this.syncViewModel.getLoadingState().setValue(Boolean.valueOf(true));
    }

    @Override
    public void onSubscriptionError() {
        // Publishes the helper so observers of the connection LiveData can act on the error.
        this.viewModel.getConnectionLiveData().setValue(serviceConnector);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results of the connector's own request are passed on.
        if (requestCode == 32459
                && serviceConnector != null &&
                data != null) {
            this.serviceConnector.forwardActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the views inflated afterwards use it.
        ThemeHelper.applyTheme(this, AppSettings.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
        this.viewModel = ViewModelProviders.of(this).get(ServiceConnectionViewModel.class);
        this.syncViewModel = ViewModelProviders.of(this).get(PremiumViewModel.class);

        this.serviceConnector = new BillingHelper(this);
        // Must happen before onStart registers the helper as a billing listener.
        serviceConnector.setStateListener((SubscriptionCallback) this);
        this.setContentView(R.layout.user_profile_activity);
        // Creating the fragment here, before setupToolbar, gives the toolbar its title source.
        showProfileFragment();
        setupToolbar();
        restoreSyncState();
    }

    @Override
    protected void onDestroy() {
        // Null-checked because destroy is reached only if onCreate ran far enough to build the
        // helper.
        if (this.serviceConnector != null) {
            this.serviceConnector.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // FLAG_SECURE keeps the profile out of screenshots and the recents preview.
        this.getWindow().setFlags(8192, 8192);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the secure flag on resume, so it is set only while the activity is paused.
        this.getWindow().clearFlags(8192);
        TeamSubscriptionExpiredActivity.shouldRedirect(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the activity is a billing listener only while
        // started.
        serviceConnector.register((BillingHelper.BillingListener) this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        serviceConnector.unregister(this);
    }

    @Override
    @Subscribe
    public void onSubscriptionUpdated(SubscriptionRestoredEvent event) {
        // Receives the restored-subscription event and relies on the fragment created in onCreate.
        userProfileFragment.showRestoredMessage();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like back; returning true marks it handled.
        this.onBackPressed();
        return true;
    }
}
