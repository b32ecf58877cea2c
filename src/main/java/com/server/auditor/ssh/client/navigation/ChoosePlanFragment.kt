/*
 * Runs the plan-picking screen: a pager of plan pages under a tab strip, a colored header and a
 * bottom sheet whose visible button group changes with the selected plan. onViewCreated builds the
 * tab list first, then wires the pager, selects the initial page, observes the activity-scoped
 * ChoosePlanViewModel and only then creates the BillingHelper. When billing is usable,
 * onSubscriptionError formats the monthly and yearly prices and pushes them into the view model's
 * LiveData, which the observer classes read. selectPage remembers the six colors it last applied,
 * so each later page switch can animate from them. Billing callbacks are registered only while
 * started, and a ready subscription or a restored-subscription event finishes the host activity.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.billing.BillingHelper
import com.server.auditor.ssh.client.billing.BillingHelper.BillingListener
import com.server.auditor.ssh.client.billing.SubscriptionCallback
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Acts as the billing helper's state listener and as its registered callback target, so billing
 * results arrive back through the overridden methods below.
 */
class ChoosePlanFragment : Fragment(), SubscriptionCallback, BillingListener {
    /**
     * Taken from the activity scope in onCreateView; if the activity is null there it stays
     * uninitialized, and the first read throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ChoosePlanViewModel
    /**
     * Null until setupBillingHelper runs at the end of onViewCreated; onStart and onStop use safe
     * calls, so they do nothing before then.
     */
    var billingHelper: BillingHelper? = null
    var isSubscribed = false
    /**
     * When true, the premium page shows the restore button in place of the premium group, both in
     * the coroutine launched from onViewCreated and in showPremiumState.
     */
    var isRestoreFlow = false
    /**
     * Filled by initTabs with two or three entries whose order fixes the page indices; the same
     * list instance is handed to the pager adapter and the tab strip.
     */
    val pageTabs: ArrayList<PlanTab> = ArrayList()
    /**
     * Starts at -1 so the first selectPage call, with index 0 or 1, never matches and is never
     * skipped.
     */
    var currentPage = -1
    /**
     * The -1 starting values are only placeholders; the first selectPage call overwrites all six
     * before any animator reads them.
     */
    private var lastBackgroundColor = -1
    private var lastTextColor = -1
    private var lastShadowColor = -1
    private var lastPrimaryColor = -1
    private var lastAccentColor = -1
    private var lastHeaderColor = -1
    private var isFirstSelection = true

    /**
     * Returned by skuToPeriod for any sku it does not recognise.
     */
    val defaultPeriod = "old"
    private val parentJob = Job()
    /**
     * Coroutines launched here run on the main thread as children of parentJob.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main + parentJob)

    /**
     * Returns early unless a yearly formatted price exists; TextUtils.isEmpty treats null and ""
     * alike. It derives five strings from the two prices: with yearly 59.88 and monthly 9.99,
     * yearByMonth is 4.99 and monthOnYear is 119.88, each formatted in the yearly price's
     * currency.
     */
    override fun onSubscriptionError() {
        val billingHelper = billingHelper ?: return
        if (TextUtils.isEmpty(billingHelper.getFormattedPrice("yearly"))) {
            return
        }
        val monthPrice = billingHelper.getPriceInfo("monthly")
        val yearPrice = billingHelper.getPriceInfo("yearly")
        // Float division, so a yearly price such as 100.00 gives 8.333…, which the currency format
        // then rounds to the currency's fraction digits.
        val yearByMonth = yearPrice.price / 12f
        val monthOnYear = monthPrice.price * 12f

        val curr = Currency.getInstance(yearPrice.currencyCode)
        // API 24 and up take the symbol for the formatting locale; older versions use the default
        // locale.
        val symbol = curr.getSymbol(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Locale.getDefault(Locale.Category.FORMAT)
                else Locale.getDefault()
        )
        // Setting the currency also sets the number of fraction digits used when formatting, as
        // shown by the locale's currency format.
        val numFormat = NumberFormat.getCurrencyInstance()
        numFormat.currency = curr
        // Prices are shown without the currency sign, the symbol is published separately
        val decimalFormat = numFormat as DecimalFormat
        val decimalFormatSymbols = decimalFormat.decimalFormatSymbols
        decimalFormatSymbols.currencySymbol = ""
        // DecimalFormat hands out a copy of its symbols, so the edited copy must be set back or
        // the blank currency symbol would have no effect.
        decimalFormat.decimalFormatSymbols = decimalFormatSymbols
        Timber.d(curr.symbol)

        viewModel.titleLiveData.value = symbol
        // trim strips spacing left where the symbol used to be, as in locales that put the sign
        // after the number.
        viewModel.priceLiveData.value = numFormat.format(yearByMonth).trim()
        viewModel.labelLiveData.value = numFormat.format(yearPrice.price).trim()
        viewModel.subtitleLiveData.value = numFormat.format(monthPrice.price).trim()
        viewModel.buttonLiveData.value = numFormat.format(monthOnYear).trim()

        // Publishes the helper itself last, after every price value is already set.
        viewModel.billingStateLiveData.value = billingHelper
    }

    /**
     * Pages are built from pageTabs by reflection, so every targetClass needs a public no-argument
     * constructor. The count follows the list size, so the list must be filled before the adapter
     * is attached.
     */
    class PlanPagerAdapter(
            fragmentManager: FragmentManager,
            private val pageTabs: ArrayList<PlanTab>,
    ) : FragmentPagerAdapter(fragmentManager) {
        override fun getCount(): Int {
            return pageTabs.size
        }

        override fun getItem(position: Int): Fragment {
            return pageTabs[position].targetClass.newInstance() as Fragment
        }

        override fun getPageTitle(position: Int): CharSequence {
            return pageTabs[position].title
        }
    }

    /**
     * The view model comes from the activity, so any fragment of the same activity using
     * ChoosePlanViewModel shares its LiveData and isPremiumFirst value.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(ChoosePlanViewModel::class.java)
        }

        return inflater.inflate(R.layout.choose_plan_fragment_layout, container, false)
    }

    /**
     * A ready subscription ends the whole plan screen, not just this fragment.
     */
    override fun onSubscriptionReady() {
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: the adapter, the tab strip and getInitialPageIndex all depend on
        // pageTabs being filled.
        initTabs()
        // If the fragment manager is null, the tab strip and the pager are left without a model,
        // adapter, transformer or listener.
        fragmentManager?.let { _fragmentManager ->
            val adapter = PlanPagerAdapter(_fragmentManager, pageTabs)
            requireView().findViewById<TorsanoTabStrip>(ViewIds.tab_strip)!!.setTabModelList(pageTabs)
            requireView().findViewById<TorsanoTabStrip>(ViewIds.tab_strip)!!
                    .setCurrentIdx(getInitialPageIndex())
            requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)!!.adapter = adapter
            // A mutable float box starting at 0, handed to the page transformer so one value can
            // be shared across its calls.
            val lastPageOffset = Ref.FloatRef()
            lastPageOffset.element = 0f
            // On tablets the factor is divided by the tab count, for example 1/3 ≈ 0.333 with
            // three tabs; phones use 1.
            val modeCorrectionFactor = if (resources.getBoolean(R.bool.isTablet)) {
                1f / pageTabs.size
            } else {
                1f
            }
            requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)!!
                    .setPageTransformer(
                            false,
                            ChoosePlansPageTransformer(
                                    lastPageOffset,
                                    modeCorrectionFactor
                            )
                    )
            requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)!!
                    .addOnPageChangeListener(ChoosePlansPageChangeListener(adapter, this))
        }

        // Bottom-sheet size changes animate over 200 ms, while views leaving the layout and the
        // resulting layout changes are not animated.
        requireView().findViewById<ConstraintLayout>(ViewIds.bottom_sheet_container)!!.layoutTransition.apply {
            enableTransitionType(LayoutTransition.CHANGING)
            disableTransitionType(LayoutTransition.DISAPPEARING)
            disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
            setDuration(200)
        }

        // Runs before the page-index observer is attached, so the initial colors are applied
        // directly, without animation.
        selectPage(getInitialPageIndex())
        viewModel.pageIndexLiveData.observe(this@ChoosePlanFragment, ChoosePlanPageObserver(this@ChoosePlanFragment))
        if (!viewModel.isPremiumFirst) {
            requireView().findViewById<AppCompatTextView>(ViewIds.header_title)!!.text =
                    getString(R.string.choose_plans_alt_title)
        } else {
            // Dispatchers.Main posts this block, so the check runs after onViewCreated returns,
            // once setCurrentItem and setupBillingHelper have already run.
            coroutineScope.launch {
                // Switches the premium slide to the restore state when restoring applies
                if (isRestoreFlow && currentPage == getInitialPageIndex()) {
                    showRestoreState()
                }
            }
        }
        // Attached before setupBillingHelper, so prices published right away by
        // onSubscriptionError already have observers.
        viewModel.subtitleLiveData.observe(this@ChoosePlanFragment, ChoosePlanMonthlyPriceObserver(this@ChoosePlanFragment))
        viewModel.priceLiveData.observe(this@ChoosePlanFragment, ChoosePlanYearlyPriceObserver(this@ChoosePlanFragment))
        viewModel.labelLiveData.observe(this@ChoosePlanFragment, YearlyFooterObserver(this@ChoosePlanFragment))
        viewModel.buttonLiveData.observe(this@ChoosePlanFragment, MonthlyFooterObserver(this@ChoosePlanFragment))
        setupBillingHelper()
        // Moves the pager to the same index that selectPage and the tab strip were given above.
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)!!.setCurrentItem(getInitialPageIndex())
    }

    /**
     * The basic tab is added only when premium comes first. Premium-first gives three tabs (basic
     * 0, premium 1, team 2); otherwise there are two (premium 0, team 1). Each PlanTab carries
     * color resources, a flag, the page fragment class and a slide-update action.
     */
    private fun initTabs() {
        if (viewModel.isPremiumFirst) {
            pageTabs.add(
                    PlanTab(
                            getString(R.string.choose_plan_basic_tab_title),
                            R.drawable.ic_basic_plan,
                            R.color.primary_b45,
                            R.color.primary_light_b88,
                            R.color.primary_light_b73,
                            R.color.primary_light_b66,
                            R.color.primary_light_b93,
                            R.color.primary_light_b88,
                            R.color.primary_light_b73,
                            true,
                            BasicPricePlanNewDesignFragment::class.java,
                            BasicSlideUpdateReference(this@ChoosePlanFragment)
                    )
            )
        }
        pageTabs.add(
                PlanTab(
                        getString(R.string.choose_plan_premium_tab_title),
                        R.drawable.ic_premium_plan,
                        R.color.green_alpha_100,
                        R.color.primary_b20,
                        R.color.primary_b24,
                        R.color.primary_b45,
                        R.color.primary_b16,
                        R.color.primary_b20,
                        R.color.primary_b20,
                        false,
                        PremiumPricePlanNewDesignFragment::class.java,
                        PremiumSlideUpdateReference(this@ChoosePlanFragment)
                )
        )
        pageTabs.add(
                PlanTab(
                        getString(R.string.choose_plan_team_tab_title),
                        R.drawable.ic_team_plan,
                        R.color.blue_alpha_100,
                        R.color.primary_light_b98,
                        R.color.primary_light_b88,
                        R.color.primary_b16,
                        R.color.white_alpha_100,
                        R.color.white_alpha_100,
                        R.color.primary_light_b88,
                        true,
                        TeamPricePlanNewDesignFragment::class.java,
                        TeamSlideUpdateReference(this@ChoosePlanFragment)
                )
        )
    }

    fun setTabShadowColor(color: Int) {
        requireView().findViewById<TorsanoTabStrip>(ViewIds.tab_strip)!!.setShadowColor(color)
    }

    fun setHeaderTextColor(color: Int) {
        requireView().findViewById<AppCompatTextView>(ViewIds.header_title)!!.setTextColor(color)
    }

    /**
     * Ignores a repeat of the current page and any index at or past the end. If there is no
     * context, currentPage still changes but no colors are applied.
     */
    fun selectPage(page: Int) {
        if (currentPage == page || page >= pageTabs.size) return
        currentPage = page
        context?.let { context ->
            val backgroundColor = ContextCompat.getColor(context, pageTabs[page].descriptionRes)
            val textColor = ContextCompat.getColor(context, pageTabs[page].titleRes)
            val shadowColor = ContextCompat.getColor(context, pageTabs[page].subtitleRes)
            val primaryColor = ContextCompat.getColor(context, pageTabs[page].colorRes)
            val accentColor = ContextCompat.getColor(context, pageTabs[page].backgroundRes)
            val headerColor = ContextCompat.getColor(context, pageTabs[page].badgeRes)

            // The first selection applies every color at once, runs the tab's action and stores
            // the colors as the starting point for later animations.
            if (isFirstSelection) {
                applyThemeColor(backgroundColor)
                setLightStatusBar(pageTabs[page].isSelected)
                setTabShadowColor(textColor)
                setHeaderTextColor(shadowColor)
                setViewPagerBackgroundColor(primaryColor)
                setBottomSheetBackgroundColor(accentColor)
                setBottomSheetShadowColor(headerColor)
                pageTabs[page].action.invoke()
                isFirstSelection = false
                lastBackgroundColor = backgroundColor
                lastTextColor = textColor
                lastShadowColor = shadowColor
                lastPrimaryColor = primaryColor
                lastAccentColor = accentColor
                lastHeaderColor = headerColor
                return
            }

            // Later selections animate all six colors from the stored values over 300 ms together.
            // Each animator reports to its own listener class; the background animator also gets
            // the tab's flag through ChoosePlanAnimatorListener, and the set as a whole reports
            // the page to ChoosePlanFadeListener.
            ValueAnimator.ofObject(ArgbEvaluator(), lastBackgroundColor, backgroundColor)
                    .apply {
                        addUpdateListener(PlanAlphaUpdateListener(this@ChoosePlanFragment))
                        addListener(
                                ChoosePlanAnimatorListener(
                                        this@ChoosePlanFragment,
                                        pageTabs[page].isSelected
                                )
                        )
                    }.also { headerBackgroundColorAnimator ->
                        val shadowAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastShadowColor, shadowColor)
                        shadowAnimator.addUpdateListener(PlanFadeUpdateListener(this@ChoosePlanFragment))

                        val primaryAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastPrimaryColor, primaryColor)
                        primaryAnimator.addUpdateListener(PlanPagerUpdateListener(this@ChoosePlanFragment))

                        val textAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastTextColor, textColor)
                        textAnimator.addUpdateListener(PlanOffsetUpdateListener(this@ChoosePlanFragment))

                        val accentAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastAccentColor, accentColor)
                        accentAnimator.addUpdateListener(PlanSlideUpdateListener(this@ChoosePlanFragment))

                        val headerAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastHeaderColor, headerColor)
                        headerAnimator.addUpdateListener(PlanScaleUpdateListener(this@ChoosePlanFragment))

                        AnimatorSet().apply {
                            duration = 300
                            playTogether(headerBackgroundColorAnimator, shadowAnimator, primaryAnimator, textAnimator, accentAnimator, headerAnimator)
                            addListener(ChoosePlanFadeListener(this@ChoosePlanFragment, page))
                            start()
                        }
                    }
            // Stored as soon as the animation starts, so a selection made mid-animation starts its
            // animators from these target colors, not from the colors currently shown.
            lastBackgroundColor = backgroundColor
            lastTextColor = textColor
            lastShadowColor = shadowColor
            lastPrimaryColor = primaryColor
            lastAccentColor = accentColor
            lastHeaderColor = headerColor
        }
    }

    /**
     * Only API 21 and up; the status bar color takes effect only with
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
     */
    private fun setStatusBarColor(color: Int) {
        activity?.window?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarColor = color
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
    }

    fun setBottomSheetBackgroundColor(color: Int) {
        requireView().findViewById<ConstraintLayout>(ViewIds.bottom_sheet_container)!!.setBackgroundColor(color)
    }

    fun setBottomSheetShadowColor(color: Int) {
        requireView().findViewById<View>(ViewIds.bottom_sheet_container_shadow)!!.setBackgroundColor(color)
    }

    fun setViewPagerBackgroundColor(color: Int) {
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)!!.setBackgroundColor(color)
    }

    /**
     * The tab strip, the header background and the status bar all take the same color.
     */
    fun applyThemeColor(@ColorInt color: Int) {
        requireView().findViewById<TorsanoTabStrip>(ViewIds.tab_strip)!!.setBackgroundColor(color)
        requireView().findViewById<View>(ViewIds.header_background_view)!!.setBackgroundColor(color)
        setStatusBarColor(color)
    }

    /**
     * Only the three listed skus map to "monthly" or "yearly", the keys passed to billingHelper;
     * any other string, including an empty one, gives defaultPeriod.
     */
    fun skuToPeriod(sku: String): String {
        return when (sku) {
            "monthly_v5_9.99" -> "monthly"
            "annual_v5_99.00", "torsano_annual_59.88" -> "yearly"
            else -> defaultPeriod
        }
    }

    /**
     * A null price falls back to a string resource. With "9.99" (length 4), characters 0–4 get 18
     * dp; the second span runs from 4 to the end, so the newline and the per-month text get 12 dp.
     */
    fun setupMonthlyButton(price: String?) {
        val monthlyStrPrice = price ?: getString(R.string.premium_price_plan_monthly_button_text_price)
        val monthlyStrPeriod = resources.getString(R.string.premium_price_plan_button_per_month)
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(monthlyStrPrice)
                .append("\n")
        spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(18, true),
                0,
                monthlyStrPrice.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE,
        )
        spannableStringBuilder.append(monthlyStrPeriod)
        spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(12, true),
                monthlyStrPrice.length,
                spannableStringBuilder.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE,
        )
        requireView().findViewById<MaterialButton>(ViewIds.monthly_subscription)!!
                .setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        requireView().findViewById<MaterialButton>(ViewIds.monthly_subscription)!!
                .setOnClickListener(MonthlyPlanClickListener(this@ChoosePlanFragment))
    }

    /**
     * Same two-size layout as the monthly button, and it also uses the per-month period string.
     */
    fun setupYearlyButton(price: String?) {
        val yearlyStrPeriod = resources.getString(R.string.premium_price_plan_button_per_month)
        val yearlyStrPrice = price ?: getString(R.string.premium_price_plan_yearly_button_text_price)
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(yearlyStrPrice)
                .append("\n")
        spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(18, true),
                0,
                yearlyStrPrice.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE,
        )
        spannableStringBuilder.append(yearlyStrPeriod)
        spannableStringBuilder.setSpan(
                AbsoluteSizeSpan(12, true),
                yearlyStrPrice.length,
                spannableStringBuilder.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE,
        )
        requireView().findViewById<MaterialButton>(ViewIds.yearly_subscription)!!
                .setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        requireView().findViewById<MaterialButton>(ViewIds.yearly_subscription)!!
                .setOnClickListener(YearlyPlanClickListener(this@ChoosePlanFragment))
    }

    /**
     * No helper is made without an activity. If the service is already ready, prices are published
     * at once; otherwise nothing is published here.
     */
    private fun setupBillingHelper() {
        activity?.let { context ->
            billingHelper = BillingHelper(context).also { billingHelper ->
                billingHelper.setStateListener(this)
                this.billingHelper = billingHelper
                if (billingHelper.isServiceReady()) {
                    onSubscriptionError()
                }
            }
        }
    }

    /**
     * Only acts on API 23 and up. Clearing uses xor only when the flag is set, because xor on an
     * unset flag would set it.
     */
    fun setLightStatusBar(state: Boolean) {
        activity?.window?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    decorView.systemUiVisibility = decorView.systemUiVisibility.run {
                        if (state) this or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        else if ((this and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                            this xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        } else this
                    }
                }
            }
        }
    }

    /**
     * Hides the premium buttons and shows the restore button, whose click goes to
     * PurchaseClickListener.
     */
    fun showRestoreState() = with(requireView()) {
        findViewById<Group>(ViewIds.premium_plan_group)!!.visibility = View.INVISIBLE
        findViewById<Group>(ViewIds.premium_plan_group)!!.requestLayout()
        findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.visibility = View.VISIBLE
        findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.setOnClickListener(PurchaseClickListener(this@ChoosePlanFragment))
    }

    /**
     * The restore flow shows the same restore layout; otherwise the premium group is shown and the
     * restore button is hidden. Either way the back button is shown with a green tint.
     */
    fun showPremiumState() = with(requireView()) {
        if (isRestoreFlow) {
            findViewById<Group>(ViewIds.premium_plan_group)!!.visibility = View.INVISIBLE
            findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.visibility = View.VISIBLE
        } else {
            findViewById<Group>(ViewIds.premium_plan_group)!!.visibility = View.VISIBLE
            // The group is hidden and re-laid-out only when it was visible, so no layout pass runs
            // when nothing changes.
            if (findViewById<Group>(ViewIds.basic_plan_group)!!.visibility == View.VISIBLE) {
                findViewById<Group>(ViewIds.basic_plan_group)!!.visibility = View.INVISIBLE
                findViewById<Group>(ViewIds.basic_plan_group)!!.requestLayout()
            }
            if (findViewById<Group>(ViewIds.team_plan_group)!!.visibility == View.VISIBLE) {
                findViewById<Group>(ViewIds.team_plan_group)!!.visibility = View.INVISIBLE
                findViewById<Group>(ViewIds.team_plan_group)!!.requestLayout()
            }
            findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.visibility = View.INVISIBLE
        }
        findViewById<AppCompatImageView>(ViewIds.back_button)!!.setImageResource(
                if (!viewModel.isPremiumFirst) R.drawable.ic_close_black_24dp
                else R.drawable.ic_action_back,
        )
        findViewById<AppCompatImageView>(ViewIds.back_button)!!.supportImageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                        findViewById<AppCompatImageView>(ViewIds.back_button)!!.context,
                        R.color.green_alpha_100
                )
        )
        findViewById<AppCompatImageView>(ViewIds.back_button)!!.visibility = View.VISIBLE
        setupBackButton()
    }

    /**
     * The basic page hides the premium, team and restore controls, along with the back button.
     */
    fun showBasicState() = with(requireView()) {
        findViewById<Group>(ViewIds.basic_plan_group)!!.visibility = View.VISIBLE
        if (findViewById<Group>(ViewIds.premium_plan_group)!!.visibility == View.VISIBLE) {
            findViewById<Group>(ViewIds.premium_plan_group)!!.visibility = View.INVISIBLE
            findViewById<Group>(ViewIds.premium_plan_group)!!.requestLayout()
        }
        if (findViewById<Group>(ViewIds.team_plan_group)!!.visibility == View.VISIBLE) {
            findViewById<Group>(ViewIds.team_plan_group)!!.visibility = View.INVISIBLE
            findViewById<Group>(ViewIds.team_plan_group)!!.requestLayout()
        }
        findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(ViewIds.back_button)!!.visibility = View.INVISIBLE
        findViewById<MaterialButton>(ViewIds.basic_plan_button)!!.setOnClickListener(ChoosePlanCloseClickListener(this@ChoosePlanFragment))
    }

    /**
     * Mirrors showPremiumState for the team page, with a blue tint and its own create-team click
     * listener.
     */
    fun showTeamState() = with(requireView()) {
        findViewById<Group>(ViewIds.team_plan_group)!!.visibility = View.VISIBLE
        if (findViewById<Group>(ViewIds.basic_plan_group)!!.visibility == View.VISIBLE) {
            findViewById<Group>(ViewIds.basic_plan_group)!!.visibility = View.INVISIBLE
            findViewById<Group>(ViewIds.basic_plan_group)!!.requestLayout()
        }
        if (findViewById<Group>(ViewIds.premium_plan_group)!!.visibility == View.VISIBLE) {
            findViewById<Group>(ViewIds.premium_plan_group)!!.visibility = View.INVISIBLE
            findViewById<Group>(ViewIds.premium_plan_group)!!.requestLayout()
        }
        findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(ViewIds.back_button)!!.setImageResource(R.drawable.ic_action_back)
        findViewById<AppCompatImageView>(ViewIds.back_button)!!.supportImageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                        findViewById<AppCompatImageView>(ViewIds.back_button)!!.context,
                        R.color.blue_alpha_100
                )
        )
        findViewById<AppCompatImageView>(ViewIds.back_button)!!.visibility = View.VISIBLE
        setupBackButton()
        findViewById<MaterialButton>(ViewIds.team_plan_button)!!.setOnClickListener(ChoosePlanCreateTeamClickListener(this@ChoosePlanFragment))
    }

    /**
     * Every state that shows the back button routes its click to CounterClickListener.
     */
    private fun setupBackButton() {
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.setOnClickListener(
                CounterClickListener(this@ChoosePlanFragment)
        )
    }

    private fun getInitialPageIndex(): Int {
        // Premium-first with three tabs gives index 1 (premium); otherwise index 0, which is
        // premium in the two-tab list.
        return if(viewModel.isPremiumFirst && pageTabs.size >= 2) 1 else 0
    }

    /**
     * EventBus calls this on a SubscriptionRestoredEvent; like onSubscriptionReady, it finishes
     * the host activity.
     */
    @Subscribe
    override fun onSubscriptionUpdated(event: SubscriptionRestoredEvent) {
        activity?.finish()
    }

    /**
     * The billing listener is added here and removed in onStop(), so callbacks only arrive between
     * these two calls.
     */
    override fun onStart() {
        super.onStart()
        billingHelper?.register(this)
    }

    override fun onStop() {
        super.onStop()
        billingHelper?.unregister(this)
    }

}
