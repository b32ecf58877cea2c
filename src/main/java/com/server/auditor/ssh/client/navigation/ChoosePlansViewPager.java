/*
 * A ViewPager whose measured size can be capped by maximum width and height attributes, and which
 * can set a negative page margin so that adjacent pages overlap the current one. Control flows
 * from onMeasure, which clamps the spec sizes, into applyPageMargin. That method acts only while
 * pendingLayout is set. Construction and size changes set the flag, and a successful margin update
 * clears it and requests a new layout. Child clipping is turned off, so content drawn outside a
 * page's bounds stays visible.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.StyleableIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ChoosePlansViewPager extends ViewPager {
    public static final Companion Companion = new Companion(null);
    /**
     * Scratch points reused on every measure pass: one holds the spec sizes and one holds the
     * limits.
     */
    private final Point clampedSize = new Point();
    /**
     * -1 means no limit in that dimension. The value comes from the styled attributes and stays -1
     * when the attribute is absent.
     */
    private int maxHeight = -1;
    private int maxWidth = -1;
    private final Point measuredSize = new Point();
    /**
     * Only checked for being non-zero; zero turns off the margin adjustment entirely.
     */
    private int matchWidthChildResId;
    /**
     * True while the page margin still has to be recomputed on a later measure pass.
     */
    private boolean pendingLayout;

    /**
     * Kotlin default-argument constructor: when the value 2 is set in the mask, the attribute set
     * is replaced by null. The one-argument constructor passes 2, so it always builds without
     * attributes.
     */
    public ChoosePlansViewPager(Context context, AttributeSet attributeSet, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i & 2) != 0 ? null : attributeSet);
    }

    public ChoosePlansViewPager(Context context) {
        this(context, null, 2, null);
    }

    public ChoosePlansViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setClipChildren(false);
        // Attribute indices 0, 1 and 2 feed maxWidth, maxHeight and the match-width resource id.
        // The TypedArray is recycled afterwards, so it must not be read later.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableIds.ChoosePlansViewPager);
        this.maxWidth = obtainStyledAttributes.getDimensionPixelSize(0, -1);
        this.maxHeight = obtainStyledAttributes.getDimensionPixelSize(1, -1);
        // Going through the setter also raises pendingLayout, so the first measure attempts the
        // margin setup.
        setMatchWidthChildResId(obtainStyledAttributes.getResourceId(2, 0));
        obtainStyledAttributes.recycle();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // Shrinks size to maxSize in each dimension whose limit is not negative
        private final void clampSize(Point point, Point point2) {
            int i = point2.x;
            if (i >= 0 && point.x > i) {
                point.x = i;
            }
            int i2 = point2.y;
            if (i2 >= 0 && point.y > i2) {
                point.y = i2;
            }
        }
    }

    /**
     * Measure-time setup: it needs a non-zero resource id, at least one child and a positive
     * measured width. Until all three hold, pendingLayout stays set and the next measure tries
     * again. The one exception is a zero resource id, which clears the flag at once.
     */
    private final void applyPageMargin() {
        int i;
        if (this.pendingLayout) {
            int i2 = this.matchWidthChildResId;
            if (i2 == 0) {
                this.pendingLayout = false;
            } else if (getChildCount() > 0) {
                int measuredWidth = getMeasuredWidth();
                if (getResources().getBoolean(com.server.auditor.ssh.client.R.bool.isTablet)) {
                    // On tablets the page width is a fixed dimension plus 100 pixels. On phones it
                    // equals the full measured width, which gives a zero margin.
                    i = getResources().getDimensionPixelSize(com.server.auditor.ssh.client.R.dimen.common_tablet_maximum_width) + 100;
                } else {
                    i = measuredWidth;
                }
                if (measuredWidth > 0) {
                    this.pendingLayout = false;
                    // Example: measured width 1200 and page width 800 give a margin of -400. The
                    // offscreen limit becomes ceil(1200/800)+1 = 3.
                    setPageMargin(-(measuredWidth - i));
                    setOffscreenPageLimit(((int) Math.ceil(((float) measuredWidth) / ((float) i))) + 1);
                    // The flag is cleared before requestLayout, so the follow-up measure pass does
                    // not repeat this work.
                    requestLayout();
                }
            }
        }
    }

    private final void setMatchWidthChildResId(int i) {
        this.matchWidthChildResId = i;
        this.pendingLayout = true;
    }

    @Override
    protected void onMeasure(int i, int i2) {
        this.measuredSize.set(View.MeasureSpec.getSize(i), View.MeasureSpec.getSize(i2));
        // If either limit is set, both dimensions are forced to EXACTLY. For example, specs of
        // 1000x2000 with maxWidth 600 and no height limit become exactly 600x2000, even if the
        // incoming mode was AT_MOST.
        if (this.maxWidth >= 0 || this.maxHeight >= 0) {
            this.clampedSize.set(this.maxWidth, this.maxHeight);
            Companion.clampSize(this.measuredSize, this.clampedSize);
            i = View.MeasureSpec.makeMeasureSpec(this.measuredSize.x, View.MeasureSpec.EXACTLY);
            i2 = View.MeasureSpec.makeMeasureSpec(this.measuredSize.y, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(i, i2);
        // Runs after super.onMeasure, so getMeasuredWidth reflects this pass.
        applyPageMargin();
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // A new size makes the previous margin stale, so the next measure recomputes it.
        this.pendingLayout = true;
    }
}
