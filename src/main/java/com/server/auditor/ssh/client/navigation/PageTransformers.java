/*
 * Fades each pager page by its distance from the centre, using the single shared INSTANCE.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.internal.Intrinsics;

final class PageTransformers implements ViewPager.PageTransformer {
    public static final PageTransformers INSTANCE = new PageTransformers();

    private PageTransformers() {
    }

    @Override
    public final void transformPage(View view, float position) {
        float alpha;
        Intrinsics.checkNotNullParameter(view, "view");
        float transformPos = Math.abs(position);
        // Distance is capped at 0.3, so alpha runs from 1 at the centre down to 1 − 0.3/0.42 ≈
        // 0.29; at 0.15 it is about 0.64.
        if (transformPos > 0.3f) {
            transformPos = 0.3f;
        }
        alpha = 1.0f;
        alpha -= transformPos / 0.42f;
        view.setAlpha(alpha);
    }
}
