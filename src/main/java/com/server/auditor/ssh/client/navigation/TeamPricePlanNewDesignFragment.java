/*
 * Inflates the new-design team price plan layout with no further setup. onDestroyView empties its
 * view-cache map when one exists; the map stays null until created.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class TeamPricePlanNewDesignFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // The base result is ignored; the layout is inflated with attachToRoot false, since the
        // fragment manager adds the fragment's view to container.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.team_price_plan_new_design_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }

    private HashMap viewCache;

}
