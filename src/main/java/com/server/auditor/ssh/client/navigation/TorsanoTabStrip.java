/*
 * Draws the page titles of its parent ViewPager as a row of tabs that slide horizontally with page
 * scrolling, with a shadow strip along the bottom edge. On attach it registers one PagerObserver
 * as the pager's page-change listener and adapter-change listener, and as the adapter's data-set
 * observer. Adapter changes and data changes call populateFromAdapter, which creates any missing
 * tab views, sets their texts and colours, measures them and lays them out. Scroll events update
 * currentIdx and call layoutTabs, which places each tab from the fractional page position. The
 * populating flag suppresses requestLayout while texts change, and layingOut stops
 * populateFromAdapter from laying out again from inside layoutTabs.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The DecorView annotation makes ViewPager treat this strip as decoration rather than as a page.
 */
@ViewPager.DecorView
public class TorsanoTabStrip extends ViewGroup {

    /**
     * Passed to obtainStyledAttributes; the constructor reads the textAppearance resource at index
     * 0.
     */
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[]{
            android.R.attr.textAppearance,
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.gravity
    };

    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow.
     */
    ViewPager pager;

    /**
     * Index of the highlighted tab; onPageScrolled rounds the scroll position into it.
     */
    private int currentIdx = 0;
    /**
     * Only grows: createTabs adds views starting from the current size and never removes any.
     */
    private ArrayList<AppCompatTextView> tabViews = new ArrayList<>();
    /**
     * When present, entry i replaces the adapter title for tab i and supplies its colour and icon.
     */
    private List<PlanTab> tabModels = new ArrayList<>();
    /**
     * Held weakly so that the adapter seen before a re-attach can be unregistered in
     * onAdapterChanged.
     */
    private WeakReference<PagerAdapter> adapterRef;

    /**
     * Stays -1 until createTabs loads the dimension; layoutTabs spaces tabs by maxTabWidth divided
     * by the tab count.
     */
    private int maxTabWidth = -1;
    private View shadowView;
    /**
     * Shadow height in pixels, used both for measuring and for the shadow view's layout params.
     */
    private int elevation = 0;
    private final PagerObserver pageListener = new PagerObserver();

    private boolean populating;
    private int textAppearanceRes;
    /**
     * lastPosition and lastOffset record the position last laid out; layoutTabs skips work when
     * the offset is unchanged and the layout is not forced.
     */
    private int lastPosition = currentIdx;
    float lastOffset = currentIdx;
    private boolean layingOut;

    public TorsanoTabStrip(Context context) {
        this(context, null);
    }

    public int getCurrentIdx() {
        return currentIdx;
    }

    /**
     * getIntrinsicHeight returns -1 for drawables without a size; onMeasure takes the max with the
     * tab height, so that value never wins over a measured tab.
     */
    int getMinHeight() {
        Drawable background = getBackground();
        return background != null ? background.getIntrinsicHeight() : 0;
    }

    public TorsanoTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.shadowView = new View(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, TEXT_APPEARANCE_ATTRS);
        this.textAppearanceRes = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        elevation = getResources().getDimensionPixelSize(R.dimen.choose_purchase_plans_tabs_elevation);

    }

    /**
     * Throws unless the direct parent is a ViewPager, then hooks pageListener in both listener
     * roles and builds tabs if an adapter is already set.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (!(parent instanceof ViewPager)) {
            throw new IllegalStateException("PagerTitleStrip must be a direct child of a ViewPager.");
        }

        ViewPager viewPager = (ViewPager) parent;
        PagerAdapter adapter = viewPager.getAdapter();

        viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) pageListener);
        viewPager.addOnAdapterChangeListener((ViewPager.OnAdapterChangeListener) pageListener);
        pager = viewPager;
        if (adapter != null) {
            // Missing tabs are created from the current count. A later growth in page count adds
            // tabs when the strip is populated again.
            createTabs(adapter.getCount());
            // The previous adapter from the weak reference is passed as old so that its observer
            // registration is removed first.
            onAdapterChanged(adapterRef != null ? adapterRef.get() : null, adapter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pager != null) {
            pager.removeOnAdapterChangeListener((ViewPager.OnAdapterChangeListener) pageListener);
            pager = null;
        }
    }

    /**
     * Ignores the given bounds and re-places the children from the last scroll position, clamping
     * a negative offset to 0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pager != null) {
            float pageOffset = lastOffset >= 0 ? lastOffset : 0;
            layoutTabs(lastPosition, pageOffset, true);
        }
    }

    /**
     * Width must be EXACTLY. The shadow is measured at full width and elevation height, and tabs
     * wrap their content. Without an exact height, the result is the larger of the background's
     * intrinsic height and the current tab's height; for example, 48 and 56 give 56.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        if (modeWidth != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Must measure with an exact width");
        }

        int widthPadding = getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT);
        int heightShadowPadding = getChildMeasureSpec(heightMeasureSpec, 0, elevation);
        shadowView.measure(widthPadding, heightShadowPadding);

        int heightPadding = getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        widthPadding = getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.WRAP_CONTENT);

        for (TextView textView : tabViews) {
            textView.measure(widthPadding, heightPadding);
        }

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int finalHeight;
        if (modeHeight == MeasureSpec.EXACTLY) {
            finalHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Relies on currentIdx being a valid index into tabViews whenever tabs exist.
            int minHeight = tabViews.isEmpty() ? 0 : tabViews.get(currentIdx).getMeasuredHeight();
            finalHeight = Math.max(getMinHeight(), minHeight);
        }

        int vgroupHeight = View.resolveSizeAndState(finalHeight, heightMeasureSpec,
                tabViews.isEmpty() ? 0 : tabViews.get(currentIdx).getMeasuredState() << MEASURED_HEIGHT_STATE_SHIFT);
        setMeasuredDimension(widthSize, vgroupHeight);
    }

    /**
     * Suppressed while populating, so text and colour changes made during population do not each
     * trigger a layout pass.
     */
    @Override
    public void requestLayout() {
        if (!populating) {
            super.requestLayout();
        }
    }

    /**
     * Only stores the index; colours and layout change at the next population or scroll.
     */
    public void setCurrentIdx(int position) {
        this.currentIdx = position;
    }

    public void setShadowColor(int backgroundColor) {
        if (shadowView != null) {
            shadowView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * The new models take effect on the next updateTabTexts call.
     */
    public void setTabModelList(List<PlanTab> planTabs) {
        tabModels.clear();
        tabModels.addAll(planTabs);
    }

    private class PagerObserver extends DataSetObserver
            implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
        private int scrollState;

        PagerObserver() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Rounds half up: position 1 with offset 0.6 gives (int) 2.1 = 2, while offset 0.4
            // gives 1.9 = 1, so the highlight switches past the halfway point.
            currentIdx = (int) (position + positionOffset + 0.5);
            layoutTabs(position, positionOffset, false);
            int count = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
            // populating is left true here; only populateFromAdapter sets it back to false, so
            // requestLayout stays suppressed until then.
            populating = true;
            updateTabTexts(pager.getAdapter(), count);
        }

        @Override
        public void onPageSelected(int position) {
            // Acts only when the pager is idle; while dragging or settling, onPageScrolled updates
            // the tabs instead.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentIdx = position;
                populateFromAdapter(pager.getAdapter());
                float offset = lastOffset >= 0 ? lastOffset : 0;
                layoutTabs(pager.getCurrentItem(), offset, true);
            }
        }

        @Override
        public void onChanged() {
            populateFromAdapter(pager.getAdapter());
            float offset = lastOffset >= 0 ? lastOffset : 0;
            layoutTabs(pager.getCurrentItem(), offset, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            TorsanoTabStrip.this.onAdapterChanged(oldAdapter, newAdapter);
        }
    }

    /**
     * Adds one text view per missing index up to tabsCount; each tab moves the pager to its own
     * index when clicked. The shadow view is added only once. When a text appearance was given, it
     * is applied to every tab, and then the fixed 20sp size and font override it.
     */
    private void createTabs(int tabsCount) {
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.circularstd_medium);
        maxTabWidth = getResources().getDimensionPixelSize(R.dimen.choose_purchase_plans_tabs_maximum_width);
        for (int i = tabViews.size(); i < tabsCount; i++) {
            AppCompatTextView textView = new AppCompatTextView(getContext());
            int drawablePadding = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.choose_purchase_plans_tabs_drawable_padding);
            textView.setCompoundDrawablePadding(drawablePadding);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            tabViews.add(textView);
            addView(textView);
            int finalI = i;
            textView.setOnClickListener(view -> {
                pager.setCurrentItem(finalI);
            });

        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, elevation);
        if (shadowView.getParent() == null) {
            addView(shadowView, params);
        }
        if (textAppearanceRes != 0) {
            for (AppCompatTextView textView : tabViews) {
                TextViewCompat.setTextAppearance(textView, textAppearanceRes);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * Swaps the observer registration to the new adapter, then, if attached, resets the scroll
     * position to currentIdx with offset 0 and repopulates.
     */
    void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(pageListener);
            adapterRef = null;
        }
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(pageListener);
            adapterRef = new WeakReference<>(newAdapter);
        }
        if (pager != null) {
            lastPosition = currentIdx;
            lastOffset = 0;
            populateFromAdapter(newAdapter);
            requestLayout();
        }
    }

    /**
     * Each tab is measured AT_MOST 80% of the inner width. For example, width 1000 with 20px
     * padding on each side gives (960 × 0.8) = 768.
     */
    void populateFromAdapter(PagerAdapter adapter) {
        int count = 0;
        if (adapter != null) {
            count = adapter.getCount();
        }
        createTabs(count);
        populating = true;
        updateTabTexts(adapter, count);
        int width = getWidth();
        int height = getHeight();
        // Tabs may take at most this share of the available width.
        float portion = 0.8f;
        int vgroupWidth = Math.max(0, (int) ((width - getPaddingLeft() - getPaddingRight()) * portion));
        vgroupWidth = MeasureSpec.makeMeasureSpec(vgroupWidth, MeasureSpec.AT_MOST);
        int vgroupHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()),
                MeasureSpec.AT_MOST);
        for (int i = 0; i < count; i++) {
            TextView tab = tabViews.get(i);
            tab.measure(vgroupWidth, vgroupHeight);
        }
        // Skipped when this call happens during layoutTabs, to avoid nested layout.
        if (!layingOut) {
            layoutTabs(lastPosition, lastOffset, false);
        }
        populating = false;
    }

    /**
     * The adapter must be non-null whenever count > 0. Tabs that have a model take its title,
     * colour and icon; tabs other than the current one get primary_light text and a primary_light
     * icon tint.
     */
    private void updateTabTexts(PagerAdapter adapter, int count) {
        for (int i = 0; i < count; i++) {
            TextView textView = tabViews.get(i);
            CharSequence charSequence = adapter.getPageTitle(i);
            if (tabModels.size() > i) {
                PlanTab tabModel = tabModels.get(i);
                charSequence = tabModel.getTitle();

                textView.setTextColor(ContextCompat.getColor(textView.getContext(),
                        tabModel.getBadgeCount()));

                if (tabModel.getIconRes() != 0) {
                    Drawable drawable = ContextCompat
                            .getDrawable(textView.getContext(),
                                    tabModel.getIconRes());
                    // Tabs other than the current one get a dimmed icon.
                    if (i != currentIdx && drawable != null) {
                        // mutate keeps the colour filter from reaching other drawables loaded from
                        // the same resource.
                        drawable = drawable.mutate();
                        drawable.setColorFilter(ContextCompat.getColor(textView.getContext(),
                                R.color.primary_light), PorterDuff.Mode.SRC_IN);
                    }
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

                if (i != currentIdx) {
                    textView.setTextColor(ContextCompat.getColor(textView.getContext(),
                            R.color.primary_light));
                }
            }
            textView.setText(charSequence);
        }
    }

    /**
     * Does nothing unless forced or the offset changed. Each tab's left edge is centre − half its
     * width + (i − pos) × spacing. For example, with width 1000, maxTabWidth 600 and 3 tabs
     * (spacing 200) at pos 1.0, a 100px-wide tab 1 lands at 450, so it is centred, and tab 0 lands
     * at 250.
     */
    void layoutTabs(int curItem, float offset, boolean forceLayout) {
        float pos = curItem + offset;
        if (forceLayout || offset != lastOffset) {
            Timber.d("---BadMagic pos=%d; offs=%f",
                    curItem, offset);

            layingOut = true;

            final int width = getWidth();
            final int height = getHeight();
            int centerWidth = width / 2;
            // Tabs are centred and shifted horizontally by the current scroll position.
            for (int i = 0; i < tabViews.size(); ++i) {
                TextView textView = tabViews.get(i);
                int halfTextWidth = textView.getMeasuredWidth() / 2;

                int measuredHeight = textView.getMeasuredHeight();
                int halfTextHeight = measuredHeight / 2;

                // The division happens inside the loop, so an empty tab list never divides by
                // zero.
                int tabStripPadding = maxTabWidth / tabViews.size();
                int left = centerWidth - halfTextWidth + i * tabStripPadding - (int) (tabStripPadding * pos);
                int top = height / 2 - halfTextHeight;
                tabViews.get(i).layout(left, top, left + textView.getMeasuredWidth(), top + measuredHeight);
            }

            // The shadow sits flush with the bottom edge at its measured height.
            int heightShadow = shadowView.getMeasuredHeight();
            int width2Shadow = shadowView.getMeasuredWidth();
            shadowView.layout(0, height - heightShadow, width2Shadow, height);

            lastPosition = curItem;
            lastOffset = offset;

            layingOut = false;
        }
    }
}
