package com.server.auditor.ssh.client.ssh.terminal.quickconnect;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.utils.EventBusProvider;

/**
 * Quick connect fragment used inside the terminal side panel. It always shows suggestions, never
 * pops up the keyboard on its own, and hides the tab layout while it is on screen.
 */
public class TerminalQuickConnectFragment extends QuickConnectFragment {

    private boolean firstLaunch = true;

    @Override
    protected void postVisibility(boolean show) {
        // Don't touch background
    }

    @Override
    protected boolean shouldShowSuggestions() {
        // The super call is kept for any side effects it has; its result is ignored.
        super.shouldShowSuggestions();
        return true;
    }

    @Override
    protected boolean shouldAutoShowKeyboard() {
        super.shouldAutoShowKeyboard();
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (inputField != null) {
            inputField.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The progress view and ConnectInitialEvent happen only on the first pass through onResume();
        // firstLaunch is cleared after every call.
        if (firstLaunch) {
            View progressLayout = getView().findViewById(R.id.quick_connect_initial_progress_view);
            progressLayout.setVisibility(View.VISIBLE);
            EventBusProvider.getBus().post(new TerminalActivity.ConnectInitialEvent());
        }
        firstLaunch = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the tab layout here; onStop() shows it again before calling super, so the two calls
        // must stay paired.
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
        super.onStop();
    }

}
