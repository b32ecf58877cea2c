/*
 * Fades plan pages as the pager moves. Each call divides the position by the page width, stores
 * the result in a shared float holder that the creator can read, sets visibility and alpha from
 * that value, and then offsets the view horizontally.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

final class ChoosePlansPageTransformer implements ViewPager.PageTransformer {

    final Ref.FloatRef state;
    final float pageWidth;

    ChoosePlansPageTransformer(Ref.FloatRef floatRef, float f) {
        this.state = floatRef;
        this.pageWidth = f;
    }

    public final void transformPage(View view, float f) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // Example: a position of 150 with a page width of 300 gives 0.5, so the page is visible at
        // alpha 0.5; 300 or more gives 1 and hides it.
        this.state.element = f / this.pageWidth;
        float f2 = this.state.element;
        // Pages fade out as they move away from the center and stay in place instead of sliding.
        if (f2 <= -1.0f || f2 >= 1.0f) {
            view.setAlpha(0.0f);
            view.setVisibility(4);
        } else if (f2 == 0.0f) {
            view.setAlpha(1.0f);
            view.setVisibility(0);
        } else {
            view.setVisibility(0);
            view.setAlpha(1.0f - Math.abs(this.state.element));
        }
        // This offset uses the raw position, not the value divided by the page width.
        view.setTranslationX(((float) view.getWidth()) * (-f));
    }
}
