/*
 * Hosts a LinkFragment showing the URL passed in the intent under the standard branded toolbar,
 * and reports the open to analytics by title or, failing that, by URL.
 */
package com.sydania.news.activity;

import app.analytics.AnalyticsTracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.res.LayoutRes;
import app.res.ViewIds;

import app.ui.LinkFragment;

/**
 * @description: This Activity opens external links  within the app(like contactUs, and all Remote Details)
 */
public final class LinkActivity extends BaseActivity {

  /**
   * Both extras are read back in onCreate under the same keys.
   */
  public static Intent newInstance(final Context context, final String title,
                                   final String url) {
    return new Intent(context, LinkActivity.class)
        .putExtra("arg_link", url)
        .putExtra("arg_title", title);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutRes.link);

    Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
    ImageView toolbarIcon = (ImageView) findViewById(ViewIds.toolbarLogo);
    setSupportActionBar(toolbar);
    loadRegionLogo(toolbarIcon);
    configureActionBar();
    Intent intent = getIntent();

    Bundle args = new Bundle();
    LinkFragment linkFragment = new LinkFragment();
    String title = null;
    String url = intent.getStringExtra("arg_link");
    String linkType = null;

    title = intent.getStringExtra("arg_title");

    // The fragment always gets isDefault true and a null type.
    args.putBoolean("isDefault", true);
    args.putString("link", url);
    args.putString("type", linkType);
    linkFragment.setArguments(args);
    // On recreation the fragment manager restores the existing fragment, so the freshly built one
    // and its args are discarded.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(ViewIds.mainContent, linkFragment).commit();
    }

    AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    //Track the title, falling back to the url when the title is empty or "default".
    String trackingTitle;
    // Example: a title of "Default" or an empty title tracks the URL instead.
    if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase("default")) {
      trackingTitle = title;
    } else {
      trackingTitle = url;
    }
    tracker.trackWebViewOpenExternal(trackingTitle);
  }
}
