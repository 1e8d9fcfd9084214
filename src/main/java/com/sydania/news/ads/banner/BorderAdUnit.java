/*
 * Hosts a network banner inside a FrameLayout whose height is capped at a configurable pixel
 * value. Callers set the ad behaviour, target and content URL first, then call reloadNetworkAd,
 * which tears down any current AdView and builds and loads a new one into this layout. pause,
 * resume and destroy forward lifecycle events to that AdView, and setOrientation reloads it only
 * when one exists.
 */
package com.sydania.news.ads.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sydania.news.model.config.Advertising;

import app.res.StyleableIds;

import app.util.AppUtils;

import adnetwork.AdFactory;
import adnetwork.AdView;

public class BorderAdUnit extends FrameLayout {
  private static final String TAG = "BorderAdUnit";

  private AdView adView;
  private Advertising adBehavior;
  private Advertising.AdTarget adTarget;
  private String adContentUrl;
  /**
   * Height cap in pixels used by onMeasure. It stays 90 unless the styled height attribute is
   * present, and the one-argument constructor never reads attributes.
   */
  private int bannerHeight = 90;

  public BorderAdUnit(@NonNull Context context) {
    super(context);
  }

  public BorderAdUnit(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs, 0);
    readAttributes(context, attrs);
  }

  public BorderAdUnit(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(context, attrs);
  }

  private void readAttributes(@Nullable Context context, @Nullable AttributeSet attrs) {
    if (context != null && attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.borderAdUnit, 0, 0);
      bannerHeight = typedArray.getDimensionPixelSize(StyleableIds.borderAdUnitHeight, 90);
      typedArray.recycle();
    }
  }



  /**
   * Removes the child views before releasing the AdView. Nulling the field makes later pause,
   * resume and setOrientation calls no-ops until the next reload.
   */
  public void destroy() {
    removeAllViews();

    if (adView != null) {
      adView.destroy();
      adView = null;
    }
  }



  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // AT_MOST lets the banner be shorter than bannerHeight but never taller, while the width spec
    // passes through unchanged.
    super.onMeasure(widthMeasureSpec,
        MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.AT_MOST));
  }

  public void pause() {
    if (adView != null) {
      adView.pause();
    }
  }

  public void reloadNetworkAd() {
    destroy();

    if (AppUtils.isAdEnabled(adBehavior) && adBehavior.isBannerAdEnabled()) {
      final String target;
      // Target choice: the explicit adTarget wins when its target is non-empty, otherwise the
      // first entry of adBehavior.adTargets, otherwise an empty string.
      if (adTarget != null && ! TextUtils.isEmpty(adTarget.target)) {
        target = adTarget.target;
      } else if (adBehavior.adTargets.size() > 0) {
        target = adBehavior.adTargets.get(0).target;
      } else {
        target = "";
      }

      adView = AdFactory.createAdView(getContext(), target, false, null, adContentUrl);
      adView.load(this);
    }
  }

  public void resume() {
    if (adView != null) {
      adView.resume();
    }
  }

  public void setAdBehavior(@Nullable Advertising adBehavior) {
    this.adBehavior = adBehavior;
  }

  public void setAdContentUrl(@Nullable String adContentUrl) {
    this.adContentUrl = adContentUrl;
  }

  public void setAdTarget(@Nullable Advertising.AdTarget adTarget) {
    this.adTarget = adTarget;
  }

  public void setOrientation(int orientation) {
    if (adView != null) {
      reloadNetworkAd();
    }

    Log.d(TAG, "New ad orientation: " + orientation);
  }
}
