/*
 * Hosts the settings preference screen as a child fragment inside a scrolling layout with a
 * background, and reports the child's count.
 */
package com.server.auditor.ssh.client.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.layout.base.BaseScrollWithBgFragment;

public class SettingsContainerFragment extends BaseScrollWithBgFragment implements Countable {

    /**
     * One instance is kept for this container's lifetime and reused whenever the view is
     * recreated.
     */
    private SettingsFragment settingsFragment = new SettingsFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(container.getContext());
        return wrapInLayoutWithMargin(view, R.layout.base_scroll_fragment_with_bg, R.dimen.layout_util_no_top_margin);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Replacing rather than adding leaves a single settings fragment in content_frame each
        // time the view is created.
        fragmentTransaction.replace(R.id.content_frame, settingsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public int getCount() {
        // Passes on the child's value, which is a string resource id.
        return settingsFragment.getCount();
    }
}
