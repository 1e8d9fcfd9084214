/*
 * Shows a Section passed as a parcelable extra, using StoryListFragment for its subsections or its
 * stories, under a toolbar with a title and weather view. A click on a section uses Navigator when
 * that section has a valid route. Otherwise it opens SubSectionsActivity with the current and
 * clicked sections. onStart records a subcategory view when a parent title was given, otherwise a
 * category view.
 */
package com.sydania.news.activity;

import app.analytics.AnalyticsTracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.sydania.news.model.config.Section;
import com.sydania.news.widget.CustomTextView;

import navigation.Navigator;

import app.res.LayoutRes;
import app.res.ViewIds;

import app.ui.StoryListFragment;

import weather.WeatherLoader;

/**
 * Shows a {@link com.sydania.news.model.config.Section} with its stories or subsections.
 */
public final class SectionActivity extends BaseActivity {
  /**
   * A non-empty value marks this screen as a subcategory for analytics.
   */
  private String parentTitle;
  private Section section;
  /**
   * Both weather views are filled by WeatherLoader on every resume.
   */
  private ImageView toolbarIcon;
  private CustomTextView toolbarTitle;


  /**
   * Factory method for creating new {@link SectionActivity}s.
   *
   * @param sections the {@link Section} for the activity to display
   * @param parentSection the title of the parent section, or null
   *
   * @return a new intent for an {@link SectionActivity}
   */
  public static Intent newIntent(final Context context,
                                 final Section sections, final String parentSection) {
    // Section is put in and read back as a Parcelable; parent_title may be null.
    return new Intent(context, SectionActivity.class)
        .putExtra("section", sections).putExtra("parent_title",parentSection);
  }
    public static Intent newIntent(final Context context, final Section sections) {
    return newIntent(context, sections, null);

  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    section =
            getIntent().getParcelableExtra("section");


    parentTitle = getIntent().getStringExtra("parent_title");

    // The section extra must be present, since it is used without a null check; the negation of
    // showAds goes to applyAdsPreference.
    applyAdsPreference(!section.showAds());
    setBannerAdTarget(section.getAdTarget());

    setContentView(LayoutRes.section);

    Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
    setSupportActionBar(toolbar);
    configureActionBar();

    toolbarIcon = (ImageView) toolbar.findViewById(ViewIds.weatherIcon);
    toolbarTitle = (CustomTextView) toolbar.findViewById(ViewIds.weatherText);

    CustomTextView customTextView = (CustomTextView) toolbar.findViewById(ViewIds.toolbarTitle);
    // A title of "default" shows as empty text.
    customTextView.setText(section.title.equals("default") ? "" : section.title);

    StoryListFragment fragment =
            (StoryListFragment) getSupportFragmentManager().findFragmentById(ViewIds.mainContent);
    if (fragment == null) {
      // A non-empty subsection list wins over the section's own stories.
      if (section.subsections.size() > 0) {
        fragment = StoryListFragment.newInstance(section.subsections);
      } else {
        fragment = StoryListFragment.newInstance(section);
      }
      getSupportFragmentManager().beginTransaction().add(ViewIds.mainContent, fragment).commitAllowingStateLoss();
    }
     // passing the listener
    fragment.setOnSectionClickListener(new StoryListFragment.SectionClickListener() {
      @Override
      public void onClick(Section clickedSection) {

        if(clickedSection.hasValidRoute()) {
          Navigator.INSTANCE.navigate(SectionActivity.this, clickedSection.route,clickedSection);
        }
        else {
             //intent to new Activity
          final Intent intent = SubSectionsActivity.newIntent(SectionActivity.this, section, clickedSection);

          startActivity(intent);
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    //load the weather view
    WeatherLoader.getInstance().load(this, toolbarIcon, toolbarTitle);
  }

  @Override
  protected void onStart() {
    super.onStart();
    AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    //track screen view depending on whether the section is for a category or a subcategory
    if (parentTitle != null && parentTitle.length() > 0) {
      tracker.trackScreenViewSubcategory(parentTitle, section.title);
    } else {
      tracker.trackScreenViewCategory(section.title);
    }
  }

  @Override
  protected InterstitialType getInterstitialType() {
    return InterstitialType.INTERSTITIAL_HAS_TAP_TRIGGER;
  }
}
