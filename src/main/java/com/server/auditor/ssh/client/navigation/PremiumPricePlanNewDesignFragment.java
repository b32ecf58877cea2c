/*
 * Shows a premium plan price split over two views, a major part and a minor part, with values from
 * an activity-scoped view model. onCreateView gets the view model and inflates the layout;
 * onViewCreated attaches a text watcher to the major price view, then observes price and title.
 * Price values reach formatPrice through setPrice, title values set the currency sign, and the
 * watcher keeps the sign at half the major price's text size.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

public final class PremiumPricePlanNewDesignFragment extends Fragment {
    private HashMap _$_findViewCache;
    /**
     * Shared with other fragments of the same activity; stays null if no activity was attached at
     * creation.
     */
    private ChoosePlanViewModel viewModel;

    private final void attachPriceWatcher() {
        ((AppCompatTextView) _$_findCachedViewById(ViewIds.premium_adv_price)).addTextChangedListener(new NewDesignPriceTextWatcher(this));
    }

    // Splits the price after the last non-digit character into a major and a minor part.
    private final void formatPrice(String str) {
        StringBuilder stringBuilder = new StringBuilder(str);
        String stringBuilder2 = stringBuilder.toString();
        // Walks back from the end to the last non-digit; if none is found, length ends at -1.
        int length = stringBuilder2.length() - 1;
        while (true) {
            if (length < 0) {
                length = -1;
                break;
            } else if (!Character.isDigit(stringBuilder.toString().charAt(length))) {
                break;
            } else {
                length--;
            }
        }
        TextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.premium_adv_price);
        // The split point is one past that character: "4.99" gives "4." and "99", while "499"
        // gives i = 0, an empty major part and "499" as the minor part.
        int i = length + 1;
        appCompatTextView.setText(stringBuilder.substring(0, i));
        appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.premium_adv_price_minor);
        appCompatTextView.setText(stringBuilder.substring(i, stringBuilder.length()));
    }

    private final void observeViewModel() {
        ChoosePlanViewModel choosePlanViewModel = this.viewModel;
        choosePlanViewModel.getPriceLiveData().observe(this, new NewDesignPriceObserver(this));
        ChoosePlanViewModel choosePlanViewModel2 = this.viewModel;
        choosePlanViewModel2.getTitleLiveData().observe(this, new NewDesignCurrencySignObserver(this));
    }

    public static final void setPrice(PremiumPricePlanNewDesignFragment premiumPricePlanNewDesignFragment, String str) {
        premiumPricePlanNewDesignFragment.formatPrice(str);
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        View findViewById = rootView.findViewById(i);
        // A null result is stored but reads back as a miss, so the lookup repeats on the next
        // call.
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            this.viewModel = (ChoosePlanViewModel) ViewModelProviders.of(activity).get(ChoosePlanViewModel.class);
        }
        return layoutInflater.inflate(R.layout.premium_price_plan_new_design_fragment, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing stops cached views from a destroyed hierarchy being returned after the view is
        // recreated.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Observers come after the watcher so price text they write also resizes the currency
        // sign.
        attachPriceWatcher();
        observeViewModel();
    }
}
