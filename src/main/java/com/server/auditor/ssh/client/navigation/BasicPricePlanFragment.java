/*
 * Shows a static plan page: the fragment inflates one fixed layout and adds no behavior beyond
 * clearing a view cache once its view is destroyed.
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

public final class BasicPricePlanFragment extends Fragment {

    private HashMap viewCache;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Passing false leaves the inflated view unattached, because the fragment manager adds it
        // to the container itself.
        return layoutInflater.inflate(R.layout.basic_price_plan_fragment, viewGroup, false);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super ensures cached view lookups do not outlive the destroyed view.
        clearFindViewByIdCache();
    }

    public void clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
