/*
 * Runs the onboarding flow of region choice, then push tag choice, then a closing screen, skipping
 * steps the parent config doesn't support. onCreate picks the first screen. The fragment callbacks
 * drive the later steps and clear the new_user preference. Each step records the shown fragment in
 * currentFragment. Only onStartReadingClicked can end the flow by opening FranklyNewsActivity.
 */
package com.sydania.news.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.Region;

import app.config.AppConfigManager;

import java.util.List;

import app.res.LayoutRes;
import app.res.ViewIds;

import app.ui.OnboardingFragment;
import ui.PushTagFragment;
import ui.RegionFragment;

import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.Prefs;

/**
 * Onboarding flow shown to new users, or when the config forces it.
 */
public final class OnBoardingActivity extends BaseActivity
        implements RegionFragment.Listener, PushTagFragment.Listener {

  //track current fragment
  private Fragment currentFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutRes.onboarding);
    // Must follow setContentView, since applyBrandTheme looks up the mainContent view.
    applyBrandTheme();

    //only add the first fragment on a fresh start
      if (savedInstanceState == null) {
        // Regions come first; without them it shows push tags if push is enabled, otherwise the
        // closing screen with no back stack.
        AppConfig appConfig = AppConfigManager.getInstance().getParentAppConfig();
        List<Region> regions = appConfig.regions;
        if (regions != null && !regions.isEmpty()) {
        showRegionFragment();
        }else {
           if (appConfig.pushEnabled()) {
             showPushTagFragment();
           } else {
             showClosingFragment(false);
          }
        }
      }
  }

  //-------------------------------
  //----------FRAGMENTS------------
  //-------------------------------

  private void showRegionFragment() {
    // add rather than replace, because the container is empty; with no back stack entry, Back from
    // here leaves the activity.
    currentFragment = new RegionFragment();
      getSupportFragmentManager()
            .beginTransaction()
            .add(ViewIds.mainContent, currentFragment, "OnBoardingRegionFragment")
            .commitAllowingStateLoss();
  }


  private void showPushTagFragment() {
    // Added to the back stack, so Back returns to the previous step.
    currentFragment = new PushTagFragment();
    getSupportFragmentManager()
            .beginTransaction()
            .replace(ViewIds.mainContent, currentFragment, "OnBoardingPushTagFragment")
            .addToBackStack("OnBoardingPushTagFragment")
            .commitAllowingStateLoss();

  }

  /**
   * useBack decides whether Back can return to the previous step.
   */
  private void showClosingFragment(boolean useBack) {
    currentFragment = new OnboardingFragment();
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(ViewIds.mainContent, currentFragment, "OnBoardingClosingFragment");
    if (useBack) {
      fragmentTransaction.addToBackStack("OnBoardingClosingFragment");
    }
    fragmentTransaction.commitAllowingStateLoss();
  }

  private void finishOnboarding() {
    startActivity(FranklyNewsActivity.newIntent(this));
    finish();
  }
  //-------------------------------
  //------FRAGMENT CALLBACKS-------
  //-------------------------------

  @Override
  public void onStartReadingClicked() {
    // Clearing new_user keeps LauncherActivity from forcing onboarding for that reason again.
    Prefs.setPref("new_user", false);
    AppConfig appConfig = AppConfigManager.getInstance().getParentAppConfig();
    if (appConfig.pushEnabled()) {
      showPushTagFragment();
    } else if (appConfig.hasClosingSection) {
      showClosingFragment(false);
    } else {
      finishOnboarding();
    }
  }

  @Override
  public void onPushTagsSelected(boolean fromPushTagFragment) {
    Prefs.setPref("new_user", false);
    // This reads getAppConfig, while the rest of the flow reads getParentAppConfig. Both branches
    // show the closing fragment and differ only in whether it joins the back stack.
    if (AppConfigManager.getInstance().getAppConfig().getClosingSection() == null && fromPushTagFragment) {
      currentFragment = new OnboardingFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ViewIds.mainContent, currentFragment, "OnBoardingClosingFragment")
                .commitAllowingStateLoss();
      } else {
        showClosingFragment(true);
    }
  }

  /**
   * Apply the app's current branded theme.
   */
  @Override
  protected void applyBrandTheme() {
    BrandCustomization customization =
      AppConfigManager.getInstance().getParentAppConfig().brandCustomization;

    if (customization != null) {
      // Unboxed by setBackgroundColor, so it must be set whenever brandCustomization is present.
      Integer bgColor = customization.primaryBackgroundColorInt;
      FrameLayout mainContent = (FrameLayout) findViewById(ViewIds.mainContent);
      mainContent.setBackgroundColor(bgColor);

      if (AppUtils.hasLollipopApi()) {
        Window window = getWindow();

        // Required for setStatusBarColor to take effect; the status bar uses the background color
        // passed through adjustColorBrightness with factor 0.8.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //Set status bar color based on the current brand theme
        window.setStatusBarColor(ColorUtils.adjustColorBrightness(bgColor, 0.8f));

        // set the recents task color
        setTaskDescription(new ActivityManager.TaskDescription(null, null, bgColor));
      }
    }
  }
}
