/*
 * Shows a premium plan price from an activity-scoped view model with its tail at half size.
 * onCreateView gets the view model and inflates the layout; onViewCreated adds a text watcher to
 * the price view, then observes price and title. Price values reach formatPrice through setPrice,
 * title values set the currency sign, and the watcher sizes that sign at half the price text.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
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

public final class PremiumPricePlanFragment extends Fragment {
    private HashMap _$_findViewCache;
    /**
     * Shared with other fragments of the same activity; stays null if no activity was attached at
     * creation.
     */
    private ChoosePlanViewModel viewModel;

    private final void attachPriceWatcher() {
        ((AppCompatTextView) _$_findCachedViewById(ViewIds.premium_adv_price)).addTextChangedListener(new PremiumPriceTextWatcher(this));
    }

    // Shows the part from the last non-digit character onwards at half size.
    private final void formatPrice(String str) {
        int i;
        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        // Scans backwards from the last character for the first non-digit; for example "4.99"
        // stops at the dot, index 1, so ".99" is halved. All digits or an empty string leave i at
        // -1 and add no span.
        int length = spannable.toString().length() - 1;
        while (true) {
            if (length < 0) {
                i = -1;
                break;
            } else if (!Character.isDigit(spannable.toString().charAt(length))) {
                i = length;
                break;
            } else {
                length--;
            }
        }
        if (i != -1) {
            spannable.setSpan(new RelativeSizeSpan(.5f), i, spannable.length(), 33);
        }
        ((AppCompatTextView) _$_findCachedViewById(ViewIds.premium_adv_price)).setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private final void observeViewModel() {
        ChoosePlanViewModel choosePlanViewModel = this.viewModel;
        choosePlanViewModel.getPriceLiveData().observe(this, new PremiumPriceObserver(this));
        ChoosePlanViewModel choosePlanViewModel2 = this.viewModel;
        choosePlanViewModel2.getTitleLiveData().observe(this, new CurrencySignObserver(this));
    }

    /**
     * Static entry point that lets the observer classes reach the private formatter.
     */
    public static final void setPrice(PremiumPricePlanFragment premiumPricePlanFragment, String str) {
        premiumPricePlanFragment.formatPrice(str);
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
        // A null result is stored but reads back as a miss, so the lookup is repeated on the next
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
        return layoutInflater.inflate(R.layout.premium_price_plan_fragment, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops the cache handing out views of a destroyed hierarchy after the view
        // is recreated.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The watcher goes on first so price text written by the observers also resizes the
        // currency sign.
        attachPriceWatcher();
        observeViewModel();
    }
}
