/*
 * Shows the sibling subsections of a parent section as tabs over a pager, with each page a
 * StoryListFragment. The activity is launched with a parent and a current section, and it opens on
 * the first sibling whose title matches the current one ignoring case, or the first tab when none
 * does. Page changes log subcategory analytics, may attempt an interstitial, and retarget the
 * banner for the newly shown section. A click inside a list either follows the section's route
 * through Navigator or opens another SubSectionsActivity nested under the current tab's section.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsTracker;
import app.config.AppConfigManager;
import app.res.ColorRes;
import app.res.DimenIds;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.ui.StoryListFragment;
import app.util.ColorUtils;
import weather.WeatherLoader;

import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FixedViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import navigation.Navigator;

public class SubSectionsActivity extends BaseActivity {

    /**
     * currentIndex starts at this value and is not set from the launch tab, so the first page
     * change after launch never attempts an interstitial.
     */
    private static int NO_POSITION = -1;

    private CustomTextView titleView;
    private ImageView iconView;

    private TabLayout tabLayout;
    private FixedViewPager pager;
    private SectionPagerAdapter adapter;

    private Section currentSection;
    private Section parentSection;

    private AppConfig appConfig;
    private int currentIndex = NO_POSITION;

    /**
     * Serves one StoryListFragment per section. getCount is at least 1, so with a null list the
     * pager still has a single page, served as an empty Fragment.
     */
    public class SectionPagerAdapter extends FragmentStatePagerAdapter {

        private List<Section> sections = null;

        public SectionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // For example, a null list gives max(0, 1) = 1, and five sections give 5.
            return Math.max(sections == null ? 0 : sections.size(), 1);
        }

        @Override
        public Fragment getItem(int index) {
            Section section = getSection(index);

            if (section == null) {
                // can't do anything here since the list is null
                return new Fragment();
            }

            return StoryListFragment.newInstance(section);
        }

        /**
         * Wiring the listener here rather than in getItem also covers fragments the adapter
         * returns without creating them, such as ones it already holds.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof StoryListFragment) {
                attachClickListener((StoryListFragment) item);
            }
            return item;
        }

        private void attachClickListener(StoryListFragment fragment) {
            fragment.setOnSectionClickListener(new StoryListFragment.SectionClickListener() {
                @Override
                public void onClick(Section section) {
                    // A section with a valid route is handed to Navigator and no new
                    // SubSectionsActivity starts.
                    if (section.hasValidRoute()) {
                        Navigator.INSTANCE.navigate(SubSectionsActivity.this, section.route,
                                section);
                    }
                    else {
                        // Without a route, the clicked section is opened as the current section
                        // under the shown tab's section, and only when that tab's section has
                        // subsections to page through.
                        Section current = adapter.getSection(pager.getCurrentItem());
                        List<Section> subsectionList = current.subsections;

                        if (subsectionList != null && subsectionList.size() > 0) {
                            Intent intent = SubSectionsActivity.newIntent(SubSectionsActivity.this,
                                    current, section);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null list or a null entry gives an empty tab title.
            Section section = sections == null ? null : sections.get(position);

            if (section == null) {
                return "";
            }

            return section.title;
        }

        @Override
        public int getItemPosition(Object object) {
            return sections == null ? POSITION_NONE : sections.indexOf(object);
        }

        public Section getSection(int index) {
            return sections == null ? null : sections.get(index);
        }

        public void setSections(List<Section> sections) {
            // Stores the caller's list reference rather than copying it, then refreshes the pager.
            this.sections = sections;
            notifyDataSetChanged();
        }
    }

    private void applyToolbarTheme(Toolbar toolbar) {
        // Depends on appConfig, titleView and tabLayout, so it runs at the end of onCreate after
        // all three are set; without brand customization nothing is themed.
        BrandCustomization customization = appConfig.brandCustomization;

        if (customization != null) {
            int backgroundColor = customization.primaryBackgroundColorInt;
            int foregroundColor = customization.primaryForegroundColorInt;

            titleView.setTextColor(foregroundColor);
            // Unselected tabs use the foreground colour at 70% alpha, and the selected tab uses it
            // fully.
            tabLayout.setTabTextColors(
                    ColorUtils.adjustAlpha(foregroundColor, 0.7f), foregroundColor);
            tabLayout.setBackgroundColor(backgroundColor);

            toolbar.getNavigationIcon().setColorFilter(foregroundColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void applyAdSettings(Section section) {
        // A section with ads off only hides the banner; otherwise the banner is shown, retargeted
        // to the section and reloaded.
        if (!section.showAds()) {
            setBannerVisible(false);
        }
        else {
            setBannerVisible(true);
            setBannerAdTarget(section.getAdTarget());
            reloadBannerAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        currentSection = intent.getParcelableExtra("arg_section");
        parentSection = intent.getParcelableExtra("arg_parent_section");

        List<Section> sections = parentSection.subsections;
        // Ad preference and banner target are set from the launch section before setContentView.
        applyAdsPreference(!currentSection.showAds());
        setBannerAdTarget(currentSection.getAdTarget());

        setContentView(LayoutRes.subSections);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        configureActionBar();

        iconView = (ImageView) toolbar.findViewById(ViewIds.weatherIcon);
        titleView = (CustomTextView) toolbar.findViewById(ViewIds.weatherText);

        CustomTextView sectionTitle = (CustomTextView) toolbar.findViewById(ViewIds.sectionTitle);
        int index = 0;
        sectionTitle.setText(parentSection.title);

        // Takes the first sibling whose title matches ignoring case. For example, siblings
        // ["News", "Sports"] with current "sports" give index 1, and no match leaves 0.
        for (int i = 0, count = sections.size(); i < count; i++) {
            Section section = sections.get(i);

            if (section.title.equalsIgnoreCase(currentSection.title)) {
                index = i;
                break;
            }
        }

        adapter = new SectionPagerAdapter(getSupportFragmentManager());
        adapter.setSections(sections);

        pager = (FixedViewPager) findViewById(ViewIds.viewPager);
        pager.setAdapter(adapter);
        // The start item is set before the listener is added at the next steps, so the initial
        // selection fires no analytics or ad change; onResume logs the launch section instead.
        pager.setCurrentItem(index);
        pager.setPageMargin(getResources().getDimensionPixelSize(DimenIds.pageMargin));
        pager.setPageMarginDrawable(ColorRes.pageMarginColor);
        pager.addOnPageChangeListener(new SectionPageListener());

        tabLayout = findViewById(ViewIds.tabLayout);
        // Tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(pager);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        appConfig = AppConfigManager.getInstance().getAppConfig();
        // Without brand customization the category pager counts as shown; the same flag drives
        // both tab visibility and the pager's paging.
        boolean showCategoryPager = appConfig.brandCustomization == null
                || appConfig.brandCustomization.showCategoryPager;
        tabLayout.setVisibility(showCategoryPager ? View.VISIBLE : View.GONE);
        pager.setPagingEnabled(showCategoryPager);

        applyToolbarTheme(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fills the toolbar's weather icon and text on each resume.
        WeatherLoader.getInstance().load(this, iconView, titleView);

        // Logs the launch section on every resume, not whichever tab is currently shown.
        AnalyticsTracker.instance.trackScreenViewSubcategory(parentSection.title, currentSection.title);
    }

    @Override
    protected InterstitialType getInterstitialType() {
        return InterstitialType.INTERSTITIAL_HAS_TAP_TRIGGER;
    }

    private class SectionPageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            Section section = adapter.getSection(position);

            AnalyticsTracker.instance.trackScreenViewSubcategory(parentSection.title, section.title);

            Advertising ads = AppConfigManager.getInstance().getAppConfig().advertising;

            // An interstitial is attempted only on a real change, and only after the first change
            // since launch.
            if (interstitialAds != null && ads.isInterstitialAdsEnabled() &&
                    currentIndex != position && currentIndex != NO_POSITION) {
                interstitialAds.attemptInterstitialAd(SubSectionsActivity.this,0);
            }

            currentIndex = position;

            // Banner settings follow the new section only when the position has a matching tab.
            if (position < tabLayout.getTabCount()) {
                tabLayout.getTabAt(position);
                applyAdSettings(section);
            }
        }
    }

    /**
     * The clicked section goes in as the current section and the given section as the parent whose
     * subsections become the tabs.
     */
    public static Intent newIntent(Context context, Section parent, Section section) {
        return new Intent(context, SubSectionsActivity.class)
                .putExtra("arg_section", section)
                .putExtra("arg_parent_section", parent);
    }
}
