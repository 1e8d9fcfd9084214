/*
 * Shows the closings screen for an optional Section passed as a parcelable extra. The section's ad
 * switch and ad target are applied before the layout is set, so the inherited banner logic sees
 * them. The toolbar title comes from the section or from a default string. Weather is loaded into
 * the toolbar views on each resume, and a screen view is tracked on each start.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.sydania.news.model.config.Section;
import com.sydania.news.widget.CustomTextView;

import app.analytics.AnalyticsTracker;

import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import weather.WeatherLoader;

public class ClosingActivity extends BaseActivity
{
    private static final String ARG_CLOSING_SECTION = "section";

    private ImageView logoImage;
    private CustomTextView titleText;

    public static Intent newIntent(Context callingActivity, Section section)
    {
        Intent intent = new Intent(callingActivity, ClosingActivity.class);
        intent.putExtra(ARG_CLOSING_SECTION, section);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Null when the activity was launched without the extra. Ads then follow only the user
        // preference, no ad target is set, and the title falls back to the closings string.
        Section closingSection = getIntent().getParcelableExtra(ARG_CLOSING_SECTION);
        if (closingSection != null)
        {
            boolean adDisabled = !closingSection.showAds();
            applyAdsPreference(adDisabled);
            setBannerAdTarget(closingSection.getAdTarget());
        }
        else
        {
            applyAdsPreference(false);
        }

        // Must come after applyAdsPreference and setBannerAdTarget, because the banner is built
        // here from those values.
        setContentView(LayoutRes.activityClosing);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        // Must precede configureActionBar(), which needs the stored toolbar.
        this.setSupportActionBar(toolbar);
        configureActionBar();

        logoImage = toolbar.findViewById(ViewIds.toolbarImage);
        titleText = toolbar.findViewById(ViewIds.toolbarText);
        final CustomTextView fragmentTitleText = toolbar.findViewById(ViewIds.toolbarTitle);

        final String titleString = (closingSection != null) ? closingSection.title : this.getString(StringRes.closings);

        fragmentTitleText.setText(titleString);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the toolbar logo and title are refreshed each time the screen
        // returns.
        WeatherLoader.getInstance().load(this, logoImage, titleText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AnalyticsTracker.INSTANCE.trackScreenViewClosings();
    }
}
