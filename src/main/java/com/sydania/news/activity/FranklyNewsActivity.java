package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.urbanairship.messagecenter.MessageCenter;
import com.sydania.news.NavigationMenuView;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Region;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import app.analytics.AnalyticsTracker;
import app.config.AppConfigManager;
import app.res.Drawable2;
import app.res.LayoutRes;
import app.res.R;
import app.res.StringRes;
import app.res.ViewIds;
import app.ui.MultiLayoutStoryListFragment;
import app.ui.StoryListFragment;
import navigation.Navigator;
import weather.WeatherLoader;

/**
 * The main screen: toolbar with the region logo and the weather badge, and one tab per configured section that
 * is included in the pager (the home page always is).
 */
public class FranklyNewsActivity extends BaseActivity implements NavigationMenuView.MenuListener {
    /**
     * Only the sections with includeInPager, in config order. Tab i shows sections.get(i), so the
     * tabs must be added in this same order.
     */
    private final List<Section> sections = new ArrayList<>();
    private ImageView weatherBadge;
    private CustomTextView weatherText;
    private TabLayout tabs;
    private DrawerLayout drawerLayout;
    private NavigationMenuView navigationMenu;

    public static Intent newIntent(Context context) {
        return new Intent(context, FranklyNewsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyAdsPreference(false);
        setContentView(LayoutRes.activityFranklyNews);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        loadRegionLogo((ImageView) findViewById(ViewIds.toolbarLogo));
        weatherBadge = findViewById(ViewIds.weatherIcon);
        weatherText = findViewById(ViewIds.weatherText);

        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        // The drawer still lists every config section; only this list feeds the tabs.
        for (Section section : appConfig.sections) {
            if (section.includeInPager) {
                sections.add(section);
            }
        }

        tabs = findViewById(ViewIds.frn_tabs);
        for (Section section : sections) {
            tabs.addTab(tabs.newTab().setText(section.title));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions index into sections, which holds because the tabs were added from
                // that list in order.
                showSection(sections.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab replaces its fragment again, which reloads the section.
                showSection(sections.get(tab.getPosition()));
            }
        });
        // With no pager sections there are no tabs and no initial fragment.
        if (!sections.isEmpty()) {
            showSection(sections.get(0));
        }

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationMenu = findViewById(R.id.navigationMenu);
        // navigationMenu must be assigned before populateMenu, which uses it.
        navigationMenu.setEventListener(this);
        populateMenu();
        toolbar.setNavigationIcon(Drawable2.iconCollapsed);
        toolbar.setNavigationContentDescription(StringRes.cd_menu);
        toolbar.setNavigationOnClickListener(v -> {
            drawerLayout.openDrawer(GravityCompat.START);
            AnalyticsTracker.INSTANCE.trackScreenViewMainMenu();
        });

        handlePushExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePushExtras(intent);
    }

    /** A push opened the app: its route (or else its story URL) goes to the Navigator. */
    private void handlePushExtras(Intent intent) {
        // Only intents marked as push are handled. Removing the flag keeps the same intent from
        // navigating again, for example when recreate() delivers it to the new instance.
        if (!intent.getBooleanExtra("push_intent", false)) {
            return;
        }
        intent.removeExtra("push_intent");
        String route = intent.getStringExtra("navigation_route");
        // A missing route is passed as an empty string, with the story URL alongside.
        Navigator.INSTANCE.navigate(this, route != null ? route : "", null, intent.getStringExtra("story_url"));
    }

    /** The drawer: region switch, the sections, then weather, radar, traffic, search, inbox and settings as configured. */
    private void populateMenu() {
        AppConfigManager manager = AppConfigManager.getInstance();
        AppConfig appConfig = manager.getAppConfig();
        ArrayList<NavigationMenuView.MenuItem> items = new ArrayList<>();
        // item types of NavigationMenuView: 1 divider, 2 parent (region header), 3 fixed item, 5 inbox, 6 section
        Region selectedRegion = manager.getSelectedRegion();
        // The region header and its divider appear only with a selected region, which makes the
        // header item 0 (see setRegionIndex below).
        if (selectedRegion != null) {
            List<Object> regionNames = new ArrayList<>();
            for (Region region : manager.getRegions()) {
                regionNames.add(region.name);
            }
            items.add(new NavigationMenuView.MenuItem(selectedRegion.name, 0, 2, 0, false, "", regionNames, null,
                    Drawable2.iconCollapsed, -1, items.size(), null));
            items.add(new NavigationMenuView.MenuItem("", 0, 1));
        }
        for (Section section : appConfig.sections) {
            boolean hasSubsections = section.subsections != null && !section.subsections.isEmpty();
            // All config sections are listed here, so a drawer position is not a tab position;
            // getSectionPosition maps between them.
            items.add(new NavigationMenuView.MenuItem(section.title, 0, 6, 1, false, "", null, section,
                    hasSubsections ? Drawable2.iconCollapsed : 0, -1, items.size(), section));
        }
        items.add(new NavigationMenuView.MenuItem("", 0, 1));
        if (appConfig.weatherEnabled()) {
            items.add(new NavigationMenuView.MenuItem(getString(StringRes.weather), 0, 3));
            items.add(new NavigationMenuView.MenuItem(getString(StringRes.radar), 0, 3));
        }
        if (appConfig.trafficEnabled()) {
            items.add(new NavigationMenuView.MenuItem(getString(StringRes.traffic), 0, 3));
        }
        if (appConfig.search != null) {
            items.add(new NavigationMenuView.MenuItem(getString(StringRes.search), 0, 3));
        }
        // This is the same condition onResume uses before setting the inbox count.
        if (appConfig.pushBehavior != null && appConfig.pushBehavior.inboxEnabled()) {
            items.add(new NavigationMenuView.MenuItem(getString(StringRes.inbox), 0, 5));
        }
        items.add(new NavigationMenuView.MenuItem(getString(StringRes.settings), 0, 3));
        // 0 is the region header added first; -1 means there is none.
        navigationMenu.setRegionIndex(selectedRegion != null ? 0 : -1);
        navigationMenu.setNavigationMenuItems(items);
        navigationMenu.bindMenu();
    }

    @Override
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public int getSectionPosition(Section section) {
        // Returns -1 for a section that is not in the pager.
        return sections.indexOf(section);
    }

    @Override
    public void loadSectionFragment(Section section) {
        showSection(section);
    }

    @Override
    public void needPopulateMenu() {
        populateMenu();
    }

    @Override
    public void regionChanged(Region region) {
        // Rebuilds the tabs, menu and weather from the new region's config.
        recreate();
    }

    @Override
    public void sectionChanged(Section section) {
    }

    @Override
    public void setCurrentItem(int position) {
        // position must be an existing tab, because getTabAt returns null otherwise.
        tabs.getTabAt(position).select();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadWeather(false);
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        if (appConfig.pushBehavior != null && appConfig.pushBehavior.inboxEnabled()) {
            // The unread count is refreshed on each resume, so it reflects messages read
            // elsewhere.
            navigationMenu.setInboxCount(MessageCenter.shared().getInbox().getUnreadCount());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.INSTANCE.trackScreenViewHome();
    }

    /** The toolbar's weather badge: the current conditions, shown only when the configuration has weather. */
    public void loadWeather(boolean force) {
        boolean weatherEnabled = AppConfigManager.getInstance().getAppConfig().weatherEnabled();
        // With weather off, both views are hidden and the loader is never called.
        weatherBadge.setVisibility(weatherEnabled ? View.VISIBLE : View.GONE);
        weatherText.setVisibility(weatherEnabled ? View.VISIBLE : View.GONE);
        if (weatherEnabled) {
            WeatherLoader.getInstance().load(this, weatherBadge, weatherText, force);
        }
    }

    /** The home page's blocks, or a section's stories, below the tabs. */
    private void showSection(Section section) {
        setBannerVisible(section.showAds()); // as SubSectionsActivity does for its tabs
        setBannerAdTarget(section.getAdTarget());
        reloadBannerAd();
        Fragment fragment;
        if (section.isHomepage()) {
            // A home page section must have non-null subsections, because copying a null list
            // throws.
            fragment = MultiLayoutStoryListFragment.newInstance(new ArrayList<>(section.subsections), true);
        } else {
            StoryListFragment list = StoryListFragment.newInstance(section);
            // a subsection's header: its route, else the section's subsections as tabs (as in SectionActivity)
            list.setOnSectionClickListener(clicked -> {
                if (clicked.hasValidRoute()) {
                    Navigator.INSTANCE.navigate(this, clicked.route, clicked);
                } else {
                    startActivity(SubSectionsActivity.newIntent(this, section, clicked));
                }
            });
            fragment = list;
        }
        // Unlike commit(), this does not throw when the state is already saved. The cost is that
        // such a replacement can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.mainContent, fragment).commitAllowingStateLoss();
    }
}
