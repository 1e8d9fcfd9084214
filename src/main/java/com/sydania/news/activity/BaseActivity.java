/*
 * Base for the app's screens. It applies the saved locale, shows a toast when connectivity drops
 * while the screen is started, and manages ads. Inside setContentView it inflates a banner ad into
 * a ViewStub, then drives the banner through the activity lifecycle and fullscreen toggling. An
 * interstitial is prepared according to the type a subclass returns. Subclasses must call
 * applyAdsPreference and setBannerAdTarget before setContentView, because the banner is built
 * there from those fields. They must also call setSupportActionBar before any toolbar method,
 * because that is the only place the toolbar field is set. bannerVisibility records the chosen
 * banner state so that leaving fullscreen can restore it.
 */
package com.sydania.news.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydania.news.App;
import com.sydania.news.ads.banner.BorderAdUnit;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.squareup.picasso.Picasso;

import ads.AdManager;

import app.config.AppConfigManager;

import app.locale.LocaleUtils;

import app.push.PushProvider;
import app.push.PushProviderManager;

import app.res.Drawable2;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import tracking.Analytics;

import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.NetworkUtils;
import app.util.Prefs;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Subclasses choose a value by overriding getInterstitialType(). NO_INTERSTITIAL skips
     * preparation in onCreate and the attempt in onResume; only INTERSTITIAL_HAS_TAP_TRIGGER arms
     * the one-shot attempt on the next resume.
     */
    protected enum InterstitialType
    {
        NO_INTERSTITIAL,
        INTERSTITIALS_SWIPE_ONLY,
        INTERSTITIAL_HAS_TAP_TRIGGER
    }

    /**
     * Shows the offline toast only between onStart and onStop, so a stopped activity stays silent.
     */
    private class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ((BaseActivity.this).started && !NetworkUtils.isNetworkConnected())
            {
                Toast.makeText(App.getContext(), StringRes.noNetworkConnection, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Set through setBannerAdTarget and copied into the banner by setContentView and
     * reloadBannerAd. The content URL is also passed to interstitial preparation.
     */
    private Advertising.AdTarget adTarget;
    private String adContentUrl;

    private Toolbar toolbar;

    private BorderAdUnit bannerAdUnit;

    private ImageView logoView;

    /**
     * Assigned only when ads and interstitials are both enabled. onResume uses it only when
     * interstitialOnResume is true, and that flag is set only right after this field is assigned.
     */
    protected AdManager interstitialAds;
    public boolean fullscreen = false;

    private ConnectivityReceiver connectivityReceiver = null;

    /**
     * Starts true, so the first showPendingInterstitial() call prepares once;
     * resetInterstitialAd() sets it again.
     */
    private boolean interstitialPending = true;

    /**
     * Read by setContentView, so it must be decided through applyAdsPreference before the layout
     * is set.
     */
    private boolean adsDisabled = false;

    private boolean started = false;

    private boolean firstStart = true;

    /**
     * The banner visibility chosen through setBannerVisible. It stays as chosen while fullscreen
     * hides the view, which lets leaving fullscreen restore it.
     */
    private int bannerVisibility = View.GONE;

    private boolean interstitialOnResume = false;


    /**
     * Called only after the banner has been inflated, and needs a non-null app config. When ads
     * are disabled in the config it drops the reference, so every later null check skips the
     * banner, though the inflated view stays in the layout.
     */
    private void configureBannerAd()
    {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        Advertising adBehavior = appConfig.advertising;

        if (AppUtils.isAdEnabled(adBehavior))
        {
            bannerAdUnit.setAdBehavior(adBehavior);
            bannerAdUnit.setOrientation(getResources().getConfiguration().orientation);
        }
        else
        {
            bannerAdUnit = null;
        }
    }

    private void prepareInterstitial()
    {
        AppConfigManager manager = AppConfigManager.getInstance();
        AppConfig appConfig = manager.getAppConfig();
        Advertising adBehavior = appConfig.advertising;
        // Interstitials need ads enabled overall and the interstitial switch on.
        if (AppUtils.isAdEnabled(adBehavior) && adBehavior.isInterstitialAdsEnabled())
        {
            interstitialAds = AdManager.getInstance(this.getBaseContext(), adBehavior);
            interstitialAds.prepareInterstitialAds(this, adContentUrl);
            // For the tap-trigger type, the first attempt is deferred to the next onResume.
            if (getInterstitialType() == InterstitialType.INTERSTITIAL_HAS_TAP_TRIGGER)
                interstitialOnResume = true;
        }
    }

    /**
     * The user preference "enable_ads", which defaults to true, wins over the caller. If the
     * preference is false, ads are disabled whatever is passed. If it is true, the argument
     * decides; for example, passing false enables ads.
     */
    protected void applyAdsPreference(boolean adDisabled)
    {
        boolean adDisabledByPreference = !Prefs.getPref("enable_ads", true);
        if (adDisabledByPreference)
        {
            this.adsDisabled = true;
        }
        else
        {
            this.adsDisabled = adDisabled;
        }
    }

    /**
     * True only when push is enabled in the config and the default provider's id is exactly
     * "urbanAirship" and that provider reports itself enabled.
     */
    protected boolean isUrbanAirshipEnabled()
    {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        if (appConfig != null && appConfig.pushEnabled())
        {
            PushProvider provider = PushProviderManager.getInstance(this).getDefaultProvider();
            if (provider != null)
            {
                String providerName = provider.getId();
                boolean providerEnabled = providerName.equals("urbanAirship") && provider.isEnabled();
                return providerEnabled;
            }
        }
        return false;
    }

    /**
     * Sets or clears fullscreen and keep-screen-on together, matches the system UI flag, and hides
     * or shows the toolbar, so the toolbar must already be set.
     */
    public void activateFragmentFullscreen(boolean activate)
    {
        final Window window = getWindow();
        if (activate)
        {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(attrs);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            fullscreen = true;
            hideToolbar();
        }
        else
        {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(attrs);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            fullscreen = false;
            showToolbar();
        }

        int visibility = (activate) ? View.GONE : View.VISIBLE;
        // The banner shows only if it was chosen visible and fullscreen is off. For example,
        // leaving fullscreen with bannerVisibility VISIBLE gives VISIBLE. Entering fullscreen
        // gives GONE. If the banner was hidden through setBannerVisible(false), leaving fullscreen
        // keeps it GONE.
        int newVisibility = (bannerVisibility == View.VISIBLE && visibility == View.VISIBLE) ? View.VISIBLE : View.GONE;

        if (bannerAdUnit != null)
            bannerAdUnit.setVisibility(newVisibility);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(LocaleUtils.INSTANCE.setLocale(base));
    }

    /**
     * Returns null when no banner was inflated or the config disabled ads.
     */
    public View getBannerAdView()
    {
        return bannerAdUnit;
    }

    /**
     * Requires setSupportActionBar to have been called, since the toolbar field is dereferenced
     * directly.
     */
    protected void hideToolbar()
    {
        toolbar.setVisibility(View.GONE);
        ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar)
            actionBar.hide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Reloads the logo so a region logo set earlier survives the configuration change.
        if (null != logoView)
            loadRegionLogo(logoView);

        // The orientation is not pushed to the banner while fullscreen.
        if (bannerAdUnit != null && !fullscreen)
            bannerAdUnit.setOrientation(this.getResources().getConfiguration().orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The receiver is registered once per instance and unregistered in onDestroy.
        if (connectivityReceiver == null)
        {
            connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        // StoryActivity is left out of preparation at creation; it can still call
        // showPendingInterstitial() itself.
        if (this.getInterstitialType() != InterstitialType.NO_INTERSTITIAL && !(this instanceof StoryActivity))
        {
            prepareInterstitial();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (bannerAdUnit != null)
            bannerAdUnit.destroy();

        if (connectivityReceiver != null)
        {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (bannerAdUnit != null)
            bannerAdUnit.pause();

        // Paired with trackAppActivation in onResume, so each visible period is reported as one
        // activation and one deactivation.
        Analytics.getInstance().trackAppDeactivation(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (null != logoView)
            loadRegionLogo(logoView);

        if (bannerAdUnit != null)
            bannerAdUnit.resume();

        // A one-shot attempt: clearing the flag stops later resumes from retrying until
        // prepareInterstitial() arms it again.
        if (this.getInterstitialType() != InterstitialType.NO_INTERSTITIAL && interstitialOnResume)
        {
            interstitialAds.attemptInterstitialAd(this, 1);
            interstitialOnResume = false;
        }

        Analytics.getInstance().trackAppActivation(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        started = true;

        // The first start skips the reload; setContentView already loads the banner ad
        if (!firstStart)
            reloadBannerAd();
        else
            firstStart = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Stops the connectivity toast while the activity is not visible.
        started = false;
    }

    protected void applyToolbarTheme()
    {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        applyToolbarColors(appConfig);
    }

    /**
     * Requires a non-null config and does nothing without brand customization. The toolbar gets
     * the brand background and title colors. On Lollipop and later, the status bar color is
     * derived from the background through ColorUtils.adjustColorBrightness with a factor of 0.8,
     * and the recents entry is tinted with the background without a label or icon.
     */
    protected void applyToolbarColors(AppConfig config)
    {
        BrandCustomization bc = config.brandCustomization;
        if (bc != null)
        {
            Integer brandBackgroundColor = bc.primaryBackgroundColorInt;
            ViewGroup toolbar = this.toolbar;
            if (null != toolbar)
            {
                toolbar.setBackgroundColor(brandBackgroundColor);
                this.toolbar.setTitleTextColor(bc.primaryForegroundColorInt);
            }

            // The status bar color and TaskDescription APIs exist only from Lollipop, API 21, on.
            if (AppUtils.hasLollipopApi())
            {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ColorUtils.adjustColorBrightness(brandBackgroundColor, 0.8f));

                ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, null, brandBackgroundColor);
                setTaskDescription(td);
            }
        }
    }

    /**
     * Requires setSupportActionBar to have run first, because the action bar, the toolbar and its
     * navigation and overflow icons are all dereferenced without checks. The icons are tinted with
     * MULTIPLY in the brand foreground color.
     */
    protected void configureActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        AppConfigManager instance = AppConfigManager.getInstance();
        AppConfig appConfig = instance.getAppConfig();

        BrandCustomization bc = appConfig.brandCustomization;
        if (bc != null)
        {
            int brandForegroundColor = bc.primaryForegroundColorInt;
            toolbar.getNavigationIcon().setColorFilter(brandForegroundColor, PorterDuff.Mode.MULTIPLY);
            toolbar.getOverflowIcon().setColorFilter(brandForegroundColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);

        // A banner is inflated only when ads are not disabled for this screen, the layout has a
        // banner stub, and the config enables both ads and banners.
        if (!adsDisabled)
        {
            final ViewStub adSpot = findViewById(ViewIds.bannerAdStub);

            if (adSpot != null)
            {
                AppConfigManager instance = AppConfigManager.getInstance();
                AppConfig appConfig = instance.getAppConfig();
                Advertising adBehavior = appConfig.advertising;

                if (AppUtils.isAdEnabled(adBehavior) && adBehavior.isBannerAdEnabled())
                {
                    adSpot.setLayoutResource(LayoutRes.bannerAdUnit);
                    bannerAdUnit = (BorderAdUnit) adSpot.inflate();
                }
            }

            if (bannerAdUnit != null)
            {
                configureBannerAd();

                // Checked again because configureBannerAd() may have cleared the reference.
                if (bannerAdUnit != null)
                {
                    bannerAdUnit.setAdTarget(adTarget);
                    bannerAdUnit.setAdContentUrl(adContentUrl);
                    bannerAdUnit.reloadNetworkAd();

                    // Resumes the banner and records VISIBLE in bannerVisibility.
                    setBannerVisible(true);
                }
            }
        }
    }

    /**
     * Stores the toolbar that hideToolbar, showToolbar and configureActionBar depend on, and
     * applies the brand theme right away.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar)
    {
        super.setSupportActionBar(toolbar);
        this.toolbar = toolbar;
        this.toolbar.setNavigationContentDescription(this.getString(StringRes.navigateUp));
        this.applyToolbarTheme();
    }

    protected void showToolbar()
    {
        toolbar.setVisibility(View.VISIBLE);
        ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar)
            actionBar.show();
    }

    protected InterstitialType getInterstitialType()
    {
        return InterstitialType.NO_INTERSTITIAL;
    }

    /**
     * Pushes the current target and content URL before reloading, so a value changed through
     * setBannerAdTarget takes effect. It runs on every start after the first and on every page
     * change.
     */
    protected void reloadBannerAd()
    {
        if (bannerAdUnit != null)
        {
            bannerAdUnit.setAdTarget(adTarget);
            bannerAdUnit.setAdContentUrl(adContentUrl);
            bannerAdUnit.reloadNetworkAd();
        }
    }

    /**
     * Prepares at most once until resetInterstitialAd() re-arms it.
     */
    protected void showPendingInterstitial()
    {
        if (interstitialPending)
        {
            interstitialPending = false;
            prepareInterstitial();
        }
    }

    /**
     * With no banner, nothing happens and bannerVisibility keeps its old value.
     */
    protected void setBannerVisible(boolean visible)
    {
        if (null != bannerAdUnit)
        {
            if (visible)
            {
                bannerAdUnit.resume();
                bannerAdUnit.setVisibility(View.VISIBLE);
                bannerVisibility = View.VISIBLE;
            }
            else
            {
                bannerAdUnit.pause();
                bannerAdUnit.setVisibility(View.GONE);
                bannerVisibility = View.GONE;
            }
        }
    }

    /**
     * Remembers the view so onResume and onConfigurationChanged can reload it, and hides the
     * action bar title. The default logo is used when no regions exist or the selected region has
     * an empty logo URL. Picasso falls back to the default logo if the download fails.
     */
    protected void loadRegionLogo(ImageView imageView)
    {
        this.logoView = imageView;

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        Drawable defaultLogo = getResources().getDrawable(Drawable2.defaultLogo);
        if (AppConfigManager.getInstance().areRegionsAvailable())
        {
            final String logoUrl = AppConfigManager.getInstance().getSelectedRegion().logoUrl;

            if (!TextUtils.isEmpty(logoUrl))
            {
                Picasso picasso = Picasso.get();
                picasso.load(logoUrl).error(defaultLogo).into(imageView);
            }
            else
            {
                imageView.setImageDrawable(defaultLogo);
            }
        }
        else
        {
            imageView.setImageDrawable(defaultLogo);
        }
    }

    protected void setActionBarTitle(String title)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // An empty or null title hides the title. A later non-empty title is set, but title
            // display is not switched back on here.
            if (!TextUtils.isEmpty(title))
            {
                actionBar.setTitle(title);
            }
            else
            {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    protected void setBannerAdTarget(Advertising.AdTarget adTarget)
    {
        this.setBannerAdTarget(adTarget, null);
    }

    /**
     * Only stores the values; they reach the banner at the next setContentView or reloadBannerAd.
     * The one-argument form clears the content URL to null.
     */
    protected void setBannerAdTarget(Advertising.AdTarget adTarget, String contentUrl)
    {
        this.adTarget = adTarget;
        this.adContentUrl = contentUrl;
    }

    protected Advertising.AdTarget getBannerAdTarget()
    {
        return adTarget;
    }

    protected void applyBrandTheme()
    {
        applyToolbarTheme();
    }

    /**
     * Tints the button with the brand foreground color when one is configured, and makes it close
     * the activity.
     */
    protected void setupCloseButton(ImageView closeButton)
    {
        BrandCustomization bc = AppConfigManager.getInstance().getAppConfig().brandCustomization;
        if (bc != null)
        {
            closeButton.setColorFilter(bc.primaryForegroundColorInt, PorterDuff.Mode.MULTIPLY);
        }
        closeButton.setOnClickListener(v -> finish());
    }

    /**
     * Re-arms the pending flag and immediately prepares a new interstitial.
     */
    protected void resetInterstitialAd()
    {
        interstitialPending = true;
        showPendingInterstitial();
    }

    protected void onPageChanged()
    {
        reloadBannerAd();
    }

    /**
     * Reports the banner's recorded visibility as set through setBannerVisible.
     */
    protected boolean getBottomNavigationVisible()
    {
        return bannerVisibility == View.VISIBLE;
    }

    protected void setBottomNavigationVisible(boolean visible)
    {
        setBannerVisible(visible);
    }
}
