/*
 * Advances the choose-plan page index on each click. The view model's index LiveData goes up by
 * one, or starts at zero when it holds no value yet.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

final class CounterClickListener implements View.OnClickListener {
    final ChoosePlanFragment fragment;

    @Override
    public final void onClick(View view) {
        Integer value = (Integer) fragment.getViewModel().getPageIndexLiveData().getValue();
        if (value != null) {
            // No upper bound is applied here; for example, 2 becomes 3. setValue must run on the
            // main thread, which is where click callbacks are delivered.
            fragment.getViewModel().getPageIndexLiveData().setValue(Integer.valueOf(value.intValue() + 1));
        } else {
            fragment.getViewModel().getPageIndexLiveData().setValue(Integer.valueOf(0));
        }
    }

    CounterClickListener(ChoosePlanFragment choosePlanFragment) {
        this.fragment = choosePlanFragment;
    }
}
