/*
 * Shows a paged plan picker (Basic, Premium, Team) after a trial ends, with a tab strip, a view
 * pager and a bottom sheet whose content changes per plan. onCreateView must run first because it
 * fills the lateinit viewModel. onViewCreated then builds pageTabs, which the pager adapter and
 * tab strip share, selects the first page and registers LiveData observers. Each selectPage call
 * recolours the header, status bar, pager and bottom sheet, animating from the colours stored in
 * the last* fields. BillingHelper price data is formatted into viewModel LiveData for the
 * observers to render, and the hosting activity is finished once a subscription becomes ready or
 * is restored.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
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
import com.server.auditor.ssh.client.billing.SubscriptionCallback
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Receives billing state through the two interfaces. The fragment hands itself to BillingHelper
 * via setStateListener and register/unregister.
 */
class TorsanoTrialExpiredFragment : Fragment(), SubscriptionCallback,
    BillingHelper.BillingListener {
    
    /**
     * Parent Job of coroutineScope, so every coroutine launched on that scope shares one
     * cancellation handle.
     */
    private val job = Job()
    /**
     * Runs on the main dispatcher, so launched work such as PriceLoadCoroutine can touch views and
     * set LiveData values directly.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Despite its name, this publishes formatted prices: it reads the yearly and monthly price
     * info, derives two comparison amounts, formats all four without a currency symbol and pushes
     * them, plus the symbol and the helper, into viewModel LiveData.
     */
    override fun onSubscriptionError() {
        // With no helper yet there is nothing to read, so nothing is published.
        val helper = billingHelper ?: return

        // An empty yearly price string is taken to mean prices are not loaded yet, and every
        // LiveData is left untouched.
        if (TextUtils.isEmpty(helper.getFormattedPrice("yearly"))) {
            return
        }

        val priceInfoMonthly = helper.getPriceInfo("monthly")
        val priceInfoYearly = helper.getPriceInfo("yearly")

        // Calculate prices for different time periods
        val pricePerMonth = priceInfoYearly.price / 12.0
        // For example, a yearly price of 59.88 gives 4.99 per month, and a monthly price of 9.99
        // gives 119.88 per year at the monthly rate.
        val pricePerYearWithMonthlyRate = priceInfoMonthly.price * 12.0

        // Get currency information
        val currency = Currency.getInstance(priceInfoYearly.currencyCode)
        // The symbol is looked up for the FORMAT locale category on API 24+, where that category
        // exists, and for the plain default locale below that.
        val symbol = currency.getSymbol(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Locale.getDefault(Locale.Category.FORMAT) else Locale.getDefault())

        // Uses the default locale's currency format with the plan's currency, so the fraction
        // digits follow that currency.
        val formatter = NumberFormat.getCurrencyInstance()
        formatter.currency = currency
        // Relies on getCurrencyInstance returning a DecimalFormat; the cast throws
        // ClassCastException otherwise.
        val decimalFormat = formatter as DecimalFormat
        // getDecimalFormatSymbols returns a copy, so the edited symbols only take effect once they
        // are assigned back on the next lines.
        val symbols = decimalFormat.decimalFormatSymbols
        // Blanking the symbol leaves only the digits; the symbol is published separately through
        // titleLiveData. The trim calls below remove any spacing the locale puts next to the
        // now-empty symbol.
        symbols.currencySymbol = ""
        decimalFormat.decimalFormatSymbols = symbols
        Timber.d(currency.symbol)

        // Mapping: title is the symbol, price is yearly per month, label is the full yearly price,
        // subtitle is the monthly price, button is monthly times twelve. The observers registered
        // in onViewCreated consume these.
        viewModel.titleLiveData.value = symbol
        viewModel.priceLiveData.value = formatter.format(pricePerMonth).trim()
        viewModel.labelLiveData.value = formatter.format(priceInfoYearly.price).trim()
        viewModel.subtitleLiveData.value = formatter.format(priceInfoMonthly.price).trim()
        viewModel.buttonLiveData.value = formatter.format(pricePerYearWithMonthlyRate).trim()
        // The helper itself is published after all the price values are set.
        viewModel.billingStateLiveData.value = helper
    }

    /**
     * A ready subscription ends the whole screen. activity is null when the fragment is detached,
     * so the call is then skipped.
     */
    override fun onSubscriptionReady() {
        activity?.finish()
    }

    /**
     * Order matters: tabs are built before the adapter and tab strip use them, the first page is
     * coloured before the observers attach, and billing is connected after the observers exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Appends to pageTabs, which the adapter and tab strip below read by index.
        initPlanTabs()
        // The pager gets an adapter and the tab strip gets its tabs only when a fragment manager
        // is available.
        val manager = fragmentManager
        if (manager != null) {
            // The adapter keeps a reference to the same pageTabs list, so pager positions and tab
            // indexes match.
            val adapter = PlanPagerAdapter(manager, pageTabs)

            // Setup tab strip
            requireView().findViewById<TorsanoTabStrip>(ViewIds.tab_strip)!!.setTabModelList(pageTabs)
            requireView().findViewById<TorsanoTabStrip>(ViewIds.tab_strip)!!.setCurrentIdx(getInitialPageIndex())

            // Setup view pager
            requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)!!.adapter = adapter
            requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)!!.setPageTransformer(false, PageTransformers.INSTANCE)
            // The page change listener gets both the adapter and this fragment.
            requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)!!.addOnPageChangeListener(PageChangeListener(adapter, this))
        }
        
        // Setup bottom sheet container transitions
        val bottomSheetContainer = requireView().findViewById<ConstraintLayout>(ViewIds.bottom_sheet_container)!!
        // Bottom sheet content changes animate in over 400 ms when views appear, while
        // disappearing views and the layout changes they cause happen instantly.
        bottomSheetContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING)
        bottomSheetContainer.layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
        bottomSheetContainer.layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
        bottomSheetContainer.layoutTransition.setDuration(400)
        
        // Select initial page
        selectPage(getInitialPageIndex())
        
        // Setup observers
        viewModel.pageIndexLiveData.observe(this, TrialExpiredPagerObserver(this))
        // Prices are loaded asynchronously only in premium-first mode; otherwise the header shows
        // the alternate title instead.
        if (viewModel.isPremiumFirst()) {
            coroutineScope.launch {
                PriceLoadCoroutine(this@TorsanoTrialExpiredFragment).load()
            }
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.header_title)!!.text = getString(R.string.choose_plans_alt_title)
        }

        // Each observer renders one of the price LiveData values that onSubscriptionError fills.
        viewModel.subtitleLiveData.observe(this,  MonthlyPriceObserver(this))

        viewModel.priceLiveData.observe(this, YearlyPriceObserver(this))
        viewModel.labelLiveData.observe(this, YearlyFooterObserver2(this))
        viewModel.buttonLiveData.observe(this, MonthlyFooterObserver2(this))
        
        // Connect billing
        prepareBillingHelper()
        
        // Set initial page
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)!!.currentItem = getInitialPageIndex()
    }
    
    /**
     * Basic is added only in premium-first mode, which shifts the indexes: premium-first gives
     * Basic 0, Premium 1, Team 2; otherwise Premium 0, Team 1. getInitialPageIndex relies on this
     * order.
     */
    private fun initPlanTabs() {
        if (viewModel.isPremiumFirst()) {
            // Each PlanTab carries a title, an icon, colour resources read by selectPage, a flag,
            // the page fragment class instantiated by PlanPagerAdapter and a factory bound to this
            // fragment.
            pageTabs.add(PlanTab(getString(R.string.choose_plan_basic_tab_title), 
                    R.drawable.ic_basic_plan,
                    R.color.primary_b45,
                    R.color.primary_light_b88,
                    R.color.primary_light_b73,
                    R.color.primary_light_b66,
                    R.color.primary_light_b93,
                    R.color.primary_light_b88,
                    R.color.primary_light_b73,
                    true,
                    BasicPricePlanFragment::class.java,
                    BasicPlanTabFactory(this)))
        }
        
        pageTabs.add(PlanTab(getString(R.string.choose_plan_premium_tab_title),
                R.drawable.ic_premium_plan,
                R.color.green_alpha_100,
                R.color.primary_b20,
                R.color.primary_b24,
                R.color.primary_b45,
                R.color.primary_b16,
                R.color.primary_b20,
                R.color.primary_b20,
                false,
                PremiumPricePlanFragment::class.java,
                PremiumPlanTabFactory(this)))
        
        pageTabs.add(PlanTab(getString(R.string.choose_plan_team_tab_title),
                R.drawable.ic_team_plan,
                R.color.blue_alpha_100,
                R.color.primary_light_b98,
                R.color.primary_light_b88,
                R.color.primary_b16,
                R.color.white_alpha_100,
                R.color.white_alpha_100,
                R.color.primary_light_b88,
                true,
                TeamPricePlanFragment::class.java,
                TeamPlanTabFactory(this)))
    }
    
    /**
     * Shows only the Team group and wires the Team button. The back control becomes a blue-tinted
     * back arrow, and the restore button and bottom gradient are hidden.
     */
    fun showTeamPlanLayout() {
        requireView().findViewById<Group>(ViewIds.team_plan_group)!!.visibility = View.VISIBLE
        // Only a VISIBLE group is switched to GONE, so a group that is INVISIBLE stays INVISIBLE.
        if (requireView().findViewById<Group>(ViewIds.basic_plan_group)!!.visibility == View.VISIBLE) {
            requireView().findViewById<Group>(ViewIds.basic_plan_group)!!.visibility = View.GONE
        }
        
        if (requireView().findViewById<Group>(ViewIds.premium_plan_group)!!.visibility == View.VISIBLE) {
            requireView().findViewById<Group>(ViewIds.premium_plan_group)!!.visibility = View.GONE
        }
        
        requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.setImageResource(R.drawable.ic_action_back)
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.setSupportImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.context, R.color.blue_alpha_100)))
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.visibility = View.VISIBLE
        // Replaces any earlier back-button listener with a fresh one.
        setupBackButton()
        
        requireView().findViewById<View>(ViewIds.bottom_semitransparent_gradient)!!.visibility = View.GONE
        requireView().findViewById<MaterialButton>(ViewIds.team_plan_button)!!.setOnClickListener(TrialExpiredTeamCreateClickListener(this))
    }

    /**
     * With an active premium subscription the premium group is hidden and the restore button
     * shown; otherwise the premium group is the only plan group shown. Either way the back control
     * is set up with a green tint.
     */
    fun showPremiumPlanLayout() {
        if (isPremiumActive) {
            requireView().findViewById<Group>(ViewIds.premium_plan_group)!!.visibility = View.GONE
            requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<Group>(ViewIds.premium_plan_group)!!.visibility = View.VISIBLE
                if (requireView().findViewById<Group>(ViewIds.basic_plan_group)!!.visibility == View.VISIBLE) {
                    requireView().findViewById<Group>(ViewIds.basic_plan_group)!!.visibility = View.GONE
                }

                if (requireView().findViewById<Group>(ViewIds.team_plan_group)!!.visibility == View.VISIBLE) {
                    requireView().findViewById<Group>(ViewIds.team_plan_group)!!.visibility = View.GONE
                }

                requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.visibility = View.GONE
        }

        // Setup back button
        val backButton = requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!
        // In premium-first mode Basic sits before Premium, so a back arrow is shown; otherwise
        // Premium is the first page and a close icon is shown.
        if (viewModel.isPremiumFirst()) {
            backButton.setImageResource(R.drawable.ic_action_back)
        } else {
            backButton.setImageResource(R.drawable.ic_close_black_24dp)
        }
        backButton.setSupportImageTintList(ColorStateList.valueOf(ContextCompat.getColor(backButton.context, R.color.green_alpha_100)))
        backButton.visibility = View.VISIBLE
        setupBackButton()

        // This is the only layout that shows the gradient; selectPage hides it again on every page
        // change.
        requireView().findViewById<View>(ViewIds.bottom_semitransparent_gradient)!!.visibility = View.VISIBLE
    }
    
    /**
     * Shows only the Basic group, hides the back control and the restore button, and makes the
     * Basic button dismiss through DismissClickListener.
     */
    fun showBasicPlanLayout() {
        requireView().findViewById<Group>(ViewIds.basic_plan_group)!!.visibility = View.VISIBLE
        if (requireView().findViewById<Group>(ViewIds.premium_plan_group)!!.visibility == View.VISIBLE) {
            requireView().findViewById<Group>(ViewIds.premium_plan_group)!!.visibility = View.GONE
        }

        if (requireView().findViewById<Group>(ViewIds.team_plan_group)!!.visibility == View.VISIBLE) {
            requireView().findViewById<Group>(ViewIds.team_plan_group)!!.visibility = View.GONE
        }


        requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.visibility = View.GONE

        requireView().findViewById<MaterialButton>(ViewIds.basic_plan_button)!!.setOnClickListener(DismissClickListener(this))
    }
    
    /**
     * Unlike the other layouts, this touches only the premium group and the restore button; the
     * Basic and Team groups keep their visibility.
     */
    fun showRestorePlanLayout() {
        requireView().findViewById<Group>(ViewIds.premium_plan_group)!!.visibility = View.GONE
        requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.visibility = View.VISIBLE

        requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button)!!.setOnClickListener(SubscribeClickListener(this))
    }
    
    private fun setupBackButton() {
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.setOnClickListener(CounterClickListener2(this))
    }
    
    /**
     * statusBarColor and the system-bar flag exist from API 21 on, so older devices and a detached
     * fragment are left unchanged. The flag lets the window paint the status bar background in
     * this colour.
     */
    private fun setStatusBarColor(color: Int) {
        activity?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = it.window
                window.statusBarColor = color
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
    }
    
    /**
     * The light-status-bar flag exists only from API 23 on. Setting it gives dark status bar icons
     * and clearing it restores light ones; the or/and-inverse keeps every other visibility flag as
     * it was.
     */
    fun setLightStatusBar(isLight: Boolean) {
        activity?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = it.window
                val decorView = window.decorView
                var flags = decorView.systemUiVisibility
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags = if (isLight) {
                        flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }

                    window.decorView.systemUiVisibility = flags
                }
            }
        }
    }
    
    /**
     * Starting at -1 means the first selectPage call, including index 0, is never skipped as a
     * repeat.
     */
    var currentPage = -1
    /**
     * The last* fields hold the colours applied by the previous selection and are the start values
     * of the next animation; all start as white.
     */
    private var lastHeaderColor = Color.WHITE
    private var lastTabStripColor = Color.WHITE
    private var lastTabTextColor = Color.WHITE
    private var lastTabIconColor = Color.WHITE
    private var lastTabShadowColor = Color.WHITE
    private var lastBackgroundColor = Color.WHITE
    val pageTabs = ArrayList<PlanTab>()
    /**
     * True until the first page is coloured, which applies colours instantly and runs the tab
     * action once.
     */
    private var isFirstPageSelection = true
    
    /**
     * Returns early for the page already shown and for an index past the last tab. currentPage is
     * stored before the context check, so without a context the index is recorded but no colours
     * change.
     */
    fun selectPage(pageIdx: Int) {
        if (currentPage == pageIdx) {
            return
        }
        
        if (pageIdx >= pageTabs.size) {
            return
        }

        currentPage = pageIdx
        
        context?.let {
            requireView().findViewById<View>(ViewIds.bottom_semitransparent_gradient)!!.visibility = View.GONE
            
            val planTab = pageTabs[pageIdx]
            // Resolves the tab's colour resources to ARGB ints, which both the instant path and
            // the animators need.
            val headerColor = ContextCompat.getColor(it, planTab.descriptionRes)
            val tabStripColor = ContextCompat.getColor(it, planTab.titleRes)
            val headerTitleColor = ContextCompat.getColor(it, planTab.subtitleRes)
            val iconColor = ContextCompat.getColor(it, planTab.colorRes)
            val textColor = ContextCompat.getColor(it, planTab.backgroundRes)
            val bgColor = ContextCompat.getColor(it, planTab.badgeRes)

            // The first selection sets everything directly and runs the tab's action; later
            // selections animate from the last* colours to the new ones instead.
            if (isFirstPageSelection) {
                applyHeaderBackgroundColor(headerColor)
                setLightStatusBar(planTab.isSelected)
                setTabStripShadowColor(tabStripColor)
                setHeaderTitleColor(headerTitleColor)
                setViewPagerBackgroundColor(iconColor)
                setBottomSheetBackground(textColor)
                setBottomSheetShadowBackground(bgColor)
                planTab.action.invoke()
                
                isFirstPageSelection = false
            } else {
                // For example, moving from Premium to Team fades the header from Premium's header
                // colour, kept in lastHeaderColor, to Team's.
                val headerColorAnimator =
                        ValueAnimator.ofObject(ArgbEvaluator(), lastHeaderColor, headerColor)
                val tabStripColorAnimator =
                        ValueAnimator.ofObject(ArgbEvaluator(), lastTabStripColor, tabStripColor)
                val headerTitleAnimator =
                        ValueAnimator.ofObject(ArgbEvaluator(), lastTabTextColor, headerTitleColor)
                val iconAnimator =
                        ValueAnimator.ofObject(ArgbEvaluator(), lastTabIconColor, iconColor)
                val textAnimator =
                        ValueAnimator.ofObject(ArgbEvaluator(), lastTabShadowColor, textColor)
                val bgAnimator =
                        ValueAnimator.ofObject(ArgbEvaluator(), lastBackgroundColor, bgColor)

                headerColorAnimator.addUpdateListener(HeaderColorListener(this))
                // Only the header animator carries an end listener; it receives the tab's flag,
                // while the set-level listener below receives pageIdx.
                headerColorAnimator.addListener(FragmentAnimationEndListener(this, planTab.isSelected))

                tabStripColorAnimator.addUpdateListener(TabTextColorListener(this))
                headerTitleAnimator.addUpdateListener(TabIconColorListener(this))
                iconAnimator.addUpdateListener(TabStripColorListener(this))
                textAnimator.addUpdateListener(TabBackgroundColorListener(this))
                bgAnimator.addUpdateListener(ViewPagerColorListener(this))

                // The six animators run in parallel, and the 300 ms set on the AnimatorSet applies
                // to each of them.
                val colorAnimator = AnimatorSet()
                colorAnimator.playTogether(
                        headerColorAnimator,
                        headerTitleAnimator,
                        iconAnimator,
                        tabStripColorAnimator,
                        textAnimator,
                        bgAnimator
                )

                colorAnimator.addListener(TrialExpiredAnimatorListener(this, pageIdx))
                colorAnimator.duration = 300
                colorAnimator.start()
            }

            // The targets are stored at once, not when the animation ends, so a quick second page
            // change starts from these targets rather than from the mid-animation colours.
            lastHeaderColor = headerColor
            lastTabStripColor = tabStripColor
            lastTabTextColor = headerTitleColor
            lastTabIconColor = iconColor
            lastTabShadowColor = textColor
            lastBackgroundColor = bgColor
        }
    }
    
    /**
     * One colour is applied to the tab strip, the header view and the status bar, so they read as
     * one band.
     */
    fun applyHeaderBackgroundColor(backgroundColor: Int) {
        requireView().findViewById<TorsanoTabStrip>(ViewIds.tab_strip)!!.setBackgroundColor(backgroundColor)
        requireView().findViewById<View>(ViewIds.header_background_view)!!.setBackgroundColor(backgroundColor)
        setStatusBarColor(backgroundColor)
    }
    
    fun setViewPagerBackgroundColor(color: Int) {
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)!!.setBackgroundColor(color)
    }
    
    fun setBottomSheetBackground(color: Int) {
        requireView().findViewById<ConstraintLayout>(ViewIds.bottom_sheet_container)!!.setBackgroundColor(color)
    }
    
    fun setBottomSheetShadowBackground(color: Int) {
        requireView().findViewById<View>(ViewIds.bottom_sheet_container_shadow)!!.setBackgroundColor(color)
    }
    
    fun setHeaderTitleColor(color: Int) {
        requireView().findViewById<AppCompatTextView>(ViewIds.header_title)!!.setTextColor(color)
    }
    
    fun setTabStripShadowColor(color: Int) {
        requireView().findViewById<TorsanoTabStrip>(ViewIds.tab_strip)!!.setShadowColor(color)
    }
    
    /**
     * Maps a known SKU id to the period key used with getPriceInfo; for example "monthly_v5_9.99"
     * gives "monthly". Any other id falls back to defaultPlanType.
     */
    fun prepareMonthlyPeriod(skuId: String): String {
        return when (skuId) {
            "annual_v5_99.00" -> "yearly"
            "monthly_v5_9.99" -> "monthly"
            "torsano_annual_59.88" -> "yearly"
            else -> defaultPlanType
        }
    }
    
    /**
     * Set by prepareBillingHelper; stays null while no activity was available.
     */
    var billingHelper: BillingHelper? = null
    var defaultPlanType = "old"
    /**
     * Read by showPremiumPlanLayout to choose between the plan offer and the restore button.
     */
    var isPremiumActive = false
    var isPriceLoaded = false
    
    /**
     * A helper is built only when the fragment is attached to an activity. This fragment becomes
     * its state listener, and the helper is stored for onStart/onStop registration and for
     * onSubscriptionError.
     */
    private fun prepareBillingHelper() {
        activity?.let {
            val helper = BillingHelper(it)
            helper.setStateListener(this)
            if (helper.isServiceReady) {
                onSubscriptionError()
            }
            billingHelper = helper
        }
    }

    /**
     * Builds a two-line button: the price at 18 dp, then the per-month label at 12 dp. For a price
     * of "9.99", the first span covers characters 0-4 and the second runs from 4 to the end,
     * including the newline. A null price falls back to a string resource.
     */
    fun setupMonthlyButton(price: String?) {
        val monthlyPrice = price ?: getString(R.string.premium_price_plan_monthly_button_text_price)
        val periodPrice = getString(R.string.premium_price_plan_button_per_month)
        val spannableBuilder = SpannableStringBuilder()
        spannableBuilder.append(monthlyPrice).append("\n")
        spannableBuilder.setSpan(AbsoluteSizeSpan(18, true), 0, monthlyPrice.length, 18)
        spannableBuilder.append(periodPrice)
        spannableBuilder.setSpan(AbsoluteSizeSpan(12, true), monthlyPrice.length, spannableBuilder.length, 18)
        requireView().findViewById<MaterialButton>(ViewIds.monthly_subscription)!!.setText(spannableBuilder, TextView.BufferType.SPANNABLE)
        requireView().findViewById<MaterialButton>(ViewIds.monthly_subscription)!!.setOnClickListener(SubscriptionPurchasedClickListener(this))
    }

    /**
     * Same layout as the monthly button, reusing the per-month label string for the second line,
     * with a purchase click listener.
     */
    fun setupYearlyButton(price: String?) {
        val yearlyPrice = getString(R.string.premium_price_plan_button_per_month)
        val price2 = price ?: getString(R.string.premium_price_plan_yearly_button_text_price)
        val spannableBuilder = SpannableStringBuilder()
        spannableBuilder.append(price2).append("\n")
        spannableBuilder.setSpan(AbsoluteSizeSpan(18, true), 0, price2.length, 18)
        spannableBuilder.append(yearlyPrice)
        spannableBuilder.setSpan(AbsoluteSizeSpan(12, true), price2.length, spannableBuilder.length, 18)
        requireView().findViewById<MaterialButton>(ViewIds.yearly_subscription)!!.setText(spannableBuilder, TextView.BufferType.SPANNABLE)
        requireView().findViewById<MaterialButton>(ViewIds.yearly_subscription)!!.setOnClickListener(TrialExpiredPurchaseClickListener(this))
    }

    /**
     * The view model is scoped to the activity, so fragments of the same activity share it. If
     * activity is null, viewModel stays uninitialized and later reads throw
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        activity?.let {
            viewModel = ViewModelProviders.of(it).get(ChoosePlanViewModel::class.java)
        }
        return inflater.inflate(R.layout.torsano_trial_expired_fragment_layout, container, false)
    }

    /**
     * In premium-first mode with Basic at 0, index 1 is Premium; otherwise Premium is already at
     * 0. The size check keeps the index inside pageTabs.
     */
    private fun getInitialPageIndex(): Int {
        return if (viewModel.isPremiumFirst() && pageTabs.size >= 2) {
            1
        } else {
            0
        }
    }
    
    /**
     * Marked as an EventBus subscriber; a restored subscription closes the screen the same way a
     * ready one does.
     */
    @Subscribe
    override fun onSubscriptionUpdated(event: SubscriptionRestoredEvent) {
        activity?.finish()
    }

    /**
     * Paired with onStop, so the helper holds this fragment as a listener only while the fragment
     * is started.
     */
    override fun onStart() {
        super.onStart()
        billingHelper?.register(this)
    }

    override fun onStop() {
        super.onStop()
        billingHelper?.unregister(this)
    }

    /**
     * Filled in onCreateView and read from onViewCreated onward.
     */
    lateinit var viewModel: ChoosePlanViewModel

    /**
     * Creates each page by reflection from the tab's fragment class, which therefore needs a
     * public no-argument constructor or newInstance throws. The page count and titles come from
     * the same shared list.
     */
    class PlanPagerAdapter(fragmentManager: FragmentManager, private val pageTabs: ArrayList<PlanTab>) : FragmentPagerAdapter(fragmentManager) {
        override fun getCount(): Int = pageTabs.size

        override fun getItem(position: Int): Fragment {
            return pageTabs[position].targetClass.newInstance() as Fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return pageTabs[position].title
        }
    }
}
