/*
 * Shows severe weather alerts for one location as four swipeable pages (warning, watch, advisory,
 * other), each paired with a tab. The launch intent carries the location and the category to open
 * first. onCreate builds the pager from CATEGORIES, binds the TabLayout to it, and then replaces
 * each tab's view with a label that shows an alert icon only when that category has alerts. The
 * page and tab listeners keep label colours and analytics in step with the current page.
 */
package com.sydania.news.activity

import app.analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sydania.news.widget.CustomTextView
import com.google.android.material.tabs.TabLayout
import app.config.AppConfigManager
import app.res.Drawable2
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.WeatherAlertFragment
import app.util.ColorUtils

class SevereWeatherAlertActivity : BaseActivity() {
    private lateinit var mToolbar: Toolbar
    private lateinit var mTabLayout: TabLayout
    private lateinit var mViewPager: ViewPager
    private lateinit var mLocation: String
    private lateinit var mAlertType: String

    private fun applyToolbarTheme(toolbar: Toolbar) {
        // If the brand has no customization, both the tab strip and the navigation icon keep their
        // layout defaults. mTabLayout must already be assigned before this call, or the lateinit
        // access throws.
        val brandConfig = AppConfigManager.getInstance().appConfig.brandCustomization ?: return

        val bgColor = brandConfig.primaryBackgroundColorInt
        val fgColor = brandConfig.primaryForegroundColorInt

        toolbar.apply {
            mTabLayout.setBackgroundColor(bgColor)
            navigationIcon?.setColorFilter(fgColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    private fun createTintedIcon(color: Int?): Drawable? {
        // A null colour means the category has no alerts, so the tab gets no icon at all rather
        // than an untinted one.
        if (color != null) {
            return ContextCompat.getDrawable(this, Drawable2.alertIcon)?.apply {
                setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val w = AppConfigManager.getInstance().appConfig.weather
        applyAdsPreference(w.adsDisabled)
        setBannerAdTarget(w.adTarget)

        setContentView(LayoutRes.severeWeatherAlert)

        setTitle(StringRes.weatherAlertsTitle)

        val bundle = intent
        // A missing extra becomes the literal text "null", not an empty string. That text falls to
        // the else branch of categoryIndex, so the pager opens on the "other" page (index 3).
        mAlertType = bundle.getStringExtra("alert_title").toString()
        mLocation = bundle.getStringExtra("location").toString()

        mToolbar = findViewById(ViewIds.frn_toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        mViewPager = findViewById(ViewIds.frn_viewpager)
        setupPager(mViewPager)
        mViewPager.setCurrentItem(categoryIndex(mAlertType))

        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                onPageChanged()

                // Position maps straight into CATEGORIES, so the page order in setupPager must
                // match this array.
                val pageTitle = CATEGORIES[position]
                AnalyticsTracker.trackScreenViewWeatherAlertDetail(pageTitle)
            }
        })

        mTabLayout = findViewById(ViewIds.frn_tabs)
        mTabLayout.apply {
            setSelectedTabIndicatorColor(Color.WHITE)
            // setupWithViewPager rebuilds the tabs from the adapter, which is why setupTabs runs
            // afterwards to add the custom label views.
            setupWithViewPager(mViewPager)
            addOnTabSelectedListener(TabSelectedListener())
        }

        setupTabs()

        // The current tab is already selected, so this triggers onTabReselected, which brightens
        // its label; without it every label would stay dimmed.
        mTabLayout.getTabAt(mViewPager.currentItem)?.select()

        applyToolbarTheme(mToolbar)

        AnalyticsTracker.trackScreenViewWeatherAlertDetail(mAlertType)
    }

    private fun setupTabs() {
        // Each category's colour is set only if at least one alert has that category. For example,
        // alerts with categories warning and other give icons on tabs 0 and 3 and none on tabs 1
        // and 2.
        val weatherAlerts = WeatherAlertFragment.getWeatherAlerts(mLocation)
        var warningColor: Int? = null
        var watchColor: Int? = null
        var advisoryColor: Int? = null
        var othersColor: Int? = null

        if (weatherAlerts != null) {
            val config = AppConfigManager.getInstance().appConfig.weather
            for (alert in weatherAlerts) {
                var color: Int? = null
                // Alerts with a null category are skipped; any other unknown category matches no
                // branch, so it sets no colour.
                val category = alert.category ?: continue

                when (category) {
                    "warning" -> color = config.warningColor
                    "watch" -> color = config.watchColor
                    "advisory" -> color = config.advisoryColor
                    "other" -> color = config.advisoryColor
                }

                when (category) {
                    "warning" -> warningColor = color
                    "watch" -> watchColor = color
                    "advisory" -> advisoryColor = color
                    "other" -> othersColor = color
                }
            }
        }

        val inflater = LayoutInflater.from(this)

        // The tab_label layout root must be a CustomTextView, because TabSelectedListener casts
        // each custom view to that type.
        var warningTab = inflater.inflate(LayoutRes.tabLabel, null) as TextView
        warningTab.text = getString(StringRes.warningTab)
        warningTab.setTextColor(SevereWeatherAlertActivity.UNSELECTED_TAB_COLOR)
        warningTab.setCompoundDrawablesWithIntrinsicBounds(null, null, createTintedIcon(warningColor), null)
        // Tab indices 0 to 3 follow CATEGORIES order. A null tab is skipped without error.
        mTabLayout.getTabAt(0)?.customView = warningTab

        var watchTab = LayoutInflater.from(this).inflate(LayoutRes.tabLabel, null) as TextView
        watchTab.text = getString(StringRes.watchTab)
        watchTab.setTextColor(SevereWeatherAlertActivity.UNSELECTED_TAB_COLOR)
        watchTab.setCompoundDrawablesWithIntrinsicBounds(null, null, createTintedIcon(watchColor), null)
        mTabLayout.getTabAt(1)?.customView = watchTab

        var advisoryTab = LayoutInflater.from(this).inflate(LayoutRes.tabLabel, null) as TextView
        advisoryTab.text = getString(StringRes.advisoryTab)
        val d = createTintedIcon(advisoryColor)
        advisoryTab.setTextColor(SevereWeatherAlertActivity.UNSELECTED_TAB_COLOR)
        advisoryTab.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
        mTabLayout.getTabAt(2)?.customView = advisoryTab

        var othersTab = LayoutInflater.from(this).inflate(LayoutRes.tabLabel, null) as TextView
        othersTab.text = getString(StringRes.otherTab)
        othersTab.setTextColor(SevereWeatherAlertActivity.UNSELECTED_TAB_COLOR)
        othersTab.setCompoundDrawablesWithIntrinsicBounds(null, null, createTintedIcon(othersColor), null)
        mTabLayout.getTabAt(3)?.customView = othersTab
    }

    private fun setupPager(pager: ViewPager) {
        val fm = supportFragmentManager
        val adapter = AlertPagerAdapter(fm)

        // Each fragment is built with the same location and its own category, in CATEGORIES order.
        adapter.addFragment(WeatherAlertFragment.newInstance(mLocation, CATEGORIES[0]))
        adapter.addFragment(WeatherAlertFragment.newInstance(mLocation, CATEGORIES[1]))
        adapter.addFragment(WeatherAlertFragment.newInstance(mLocation, CATEGORIES[2]))
        adapter.addFragment(WeatherAlertFragment.newInstance(mLocation, CATEGORIES[3]))
        pager.setAdapter(adapter)
    }

    /**
     * Any text other than the first three categories, including "other" itself, maps to page 3.
     */
    private fun categoryIndex(category: String): Int {
        return when (category) {
            "warning" -> 0
            "watch" -> 1
            "advisory" -> 2
            else -> 3
        }
    }

    class AlertPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<WeatherAlertFragment>()

        fun addFragment(fragment: Fragment) {
            // Only WeatherAlertFragment instances are accepted; any other Fragment throws
            // ClassCastException here.
            mFragmentList.add(fragment as WeatherAlertFragment)
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Titles are empty because each tab shows its own custom view instead.
            return ""
        }
    }

    class TabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {
            // Reselection is handled like selection so that the programmatic select in onCreate
            // still highlights the label.
            selectTab(tab)
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            selectTab(tab)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            val textView: CustomTextView = tab.customView as CustomTextView
            textView.setTextColor(SevereWeatherAlertActivity.UNSELECTED_TAB_COLOR)
        }

        fun selectTab(tab: TabLayout.Tab) {
            val textView: CustomTextView = tab.customView as CustomTextView
            textView.setTextColor(SevereWeatherAlertActivity.SELECTED_TAB_COLOR)
        }
    }

    companion object {
        /**
         * This order fixes the page index, the tab index and the analytics name for every
         * category.
         */
        private val CATEGORIES = arrayOf<String>("warning", "watch", "advisory", "other")

        @JvmField
        val SELECTED_TAB_COLOR: Int = ColorUtils.adjustColorBrightness(Color.WHITE, 1.0f)

        @JvmField
        val UNSELECTED_TAB_COLOR: Int = ColorUtils.adjustColorBrightness(Color.WHITE, 0.75f)

        @JvmStatic
        fun newInstance(context: Context, location: String, alertTitle: String): Intent {
            val intent: Intent = Intent(context, SevereWeatherAlertActivity::class.java)
            intent.putExtra("alert_title", alertTitle)
            intent.putExtra("location", location)
            return intent
        }
    }
}
