package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Section;

import java.util.ArrayList;
import java.util.List;

import app.analytics.AnalyticsTracker;
import app.config.AppConfigManager;
import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * The main screen: toolbar with the region logo and the weather badge, and one tab per configured section that
 * is included in the pager (the home page always is).
 */
public class FranklyNewsActivity extends BaseActivity {
    private final List<Section> sections = new ArrayList<>();
    private View weatherBadge;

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

        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        for (Section section : appConfig.sections) {
            if (section.includeInPager) {
                sections.add(section);
            }
        }

        TabLayout tabs = findViewById(ViewIds.frn_tabs);
        for (Section section : sections) {
            tabs.addTab(tabs.newTab().setText(section.title));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection(sections.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (!sections.isEmpty()) {
            showSection(sections.get(0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadWeather(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.INSTANCE.trackScreenViewHome();
    }

    /** The toolbar's weather badge: shown only when the configuration has weather. */
    public void loadWeather(boolean force) {
        boolean weatherEnabled = AppConfigManager.getInstance().getAppConfig().weatherEnabled();
        weatherBadge.setVisibility(weatherEnabled ? View.VISIBLE : View.GONE);
    }

    private void showSection(Section section) {
        setBannerAdTarget(section.getAdTarget());
        reloadBannerAd();
    }
}
