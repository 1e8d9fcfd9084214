/*
 * Opens a screen that shows one link in a WebFragment under a toolbar titled with a
 * caller-supplied string. Callers build the launch Intent with newInstance, and onCreate reads the
 * same three extras back: it passes the ad flag to applyAdsPreference, with false when the extra
 * is absent, inflates the layout, sets the title, hands the link to the fragment and reports the
 * open to analytics.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;

import app.res.LayoutRes;
import app.res.ViewIds;

import app.ui.WebFragment;

public final class WebActivity extends BaseActivity {

  private static final String ARG_TITLE = "arg_title";
  private static final String ARG_LINK = "arg_link";
  private static final String ARG_AD_SUPPRESSED = "arg_ad_suppressed";

  /**
   * The extra keys must match those read in onCreate. A null title or link is stored as-is and
   * read back as null.
   */
  public static Intent newInstance(Context context, String title, String link, boolean adSuppressed) {
    return new Intent(context, WebActivity.class)
        .putExtra(ARG_TITLE, title)
        .putExtra(ARG_LINK, link)
        .putExtra(ARG_AD_SUPPRESSED, adSuppressed);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // load intent data and set options
    Intent intent = getIntent();
    applyAdsPreference(intent.getBooleanExtra(ARG_AD_SUPPRESSED, false));
    setContentView(LayoutRes.activityWeb);
    setSupportActionBar(findViewById(ViewIds.toolbar));
    configureActionBar();

    // set action bar title
    String title = intent.getStringExtra(ARG_TITLE);
    setActionBarTitle(title);

    // set up and add web fragment
    String link = intent.getStringExtra(ARG_LINK);
    Bundle args = new Bundle();
    Fragment webFragment = new WebFragment();
    args.putString("link", link);
    webFragment.setArguments(args);
    // The fragment is added only on first creation. After recreation the fragment manager restores
    // the fragment it already holds, so adding it again would stack a second copy.
    if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
        .add(app.res.ViewIds.fragmentContainer, webFragment)
        .commit();

    // analytics
    AnalyticsTracker.instance.trackWebViewOpenInternal(TextUtils.isEmpty(title) || title.equalsIgnoreCase("default") ? "unknown" : title);
  }
}
