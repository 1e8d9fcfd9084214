/*
 * Binds a Google Mobile Ads native ad into a RecyclerView row that holds two alternative layouts,
 * one for content ads and one for app-install ads, and shows exactly one of them. The constructor
 * looks up every child view once, and each populate method asks AdClassifier which layout fits the
 * ad before binding. For a UnifiedNativeAd, each asset is written to its view, that view is
 * registered with the UnifiedNativeAdView, and the ad is attached last. For a
 * NativeCustomTemplateAd, the holder records the impression itself and wires its own click
 * listeners, which report clicks by asset name. show, hide and the two color setters only change
 * how the row looks.
 */
package app.ads;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.widget.CustomTextView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.admanager.AdClassifier;
import app.res.ViewIds;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    /**
     * Filled once in the constructor and reused by every bind call, so the inflated row must
     * contain all of these ids, including both layouts.
     */
    private ConstraintLayout backgroundContainer, contentLayout, installLayout;
    private UnifiedNativeAdView unifiedAdView;
    private CustomTextView contentHeadline, contentBody, installHeadline, installPrice, installStore;
    private RatingBar installRating;
    private ImageView contentImage, installIcon, installImage;
    private Button installCallToAction;

    public NativeAdViewHolder(View itemView) {
        super(itemView);
        unifiedAdView = (UnifiedNativeAdView) itemView.findViewById(ViewIds.adView);
        backgroundContainer = (ConstraintLayout) itemView.findViewById(ViewIds.adBackground);
        contentLayout = (ConstraintLayout) itemView.findViewById(ViewIds.contentAdLayout);
        contentImage = (ImageView) itemView.findViewById(ViewIds.contentAdImage);
        contentHeadline = (CustomTextView) itemView.findViewById(ViewIds.contentAdHeadline);
        contentBody = (CustomTextView) itemView.findViewById(ViewIds.contentAdBody);
        installLayout = (ConstraintLayout) itemView.findViewById(ViewIds.appInstallAdLayout);
        installIcon = (ImageView) itemView.findViewById(ViewIds.appInstallAdIcon);
        installHeadline = (CustomTextView) itemView.findViewById(ViewIds.appInstallAdHeadline);
        installPrice = (CustomTextView) itemView.findViewById(ViewIds.appInstallAdPrice);
        installStore = (CustomTextView) itemView.findViewById(ViewIds.appInstallAdStore);
        installRating = (RatingBar) itemView.findViewById(ViewIds.appInstallAdRating);
        installImage = (ImageView) itemView.findViewById(ViewIds.appInstallAdImage);
        installCallToAction = (Button) itemView.findViewById(ViewIds.appInstallAdCallToAction);
    }

    /**
     * Registers each filled view with unifiedAdView before calling setNativeAd at the end, so the
     * ad view knows every asset view when the ad is attached.
     */
    private void bindContentAd(UnifiedNativeAd ad) {
        contentLayout.setVisibility(View.VISIBLE);
        installLayout.setVisibility(View.GONE);

        contentHeadline.setText(ad.getHeadline());
        unifiedAdView.setHeadlineView(contentHeadline);

        contentBody.setText(ad.getBody());
        unifiedAdView.setBodyView(contentBody);

        // Only the first image is used. When the list is empty or its first entry is null, no
        // drawable is set and no image view is registered.
        if (ad.getImages().size() > 0) {
            NativeAd.Image img = ad.getImages().get(0);
            if (img != null) {
                contentImage.setImageDrawable(img.getDrawable());
                unifiedAdView.setImageView(contentImage);
            }
        }

        unifiedAdView.setNativeAd(ad);
    }


    /**
     * Fills every install asset and registers its view, then attaches the ad last, in the same
     * order as bindContentAd.
     */
    private void bindInstallAd(UnifiedNativeAd ad) {
        contentLayout.setVisibility(View.GONE);
        installLayout.setVisibility(View.VISIBLE);

        installHeadline.setText(ad.getHeadline());
        unifiedAdView.setHeadlineView(installHeadline);

        installRating.setRating(ad.getStarRating().floatValue());
        unifiedAdView.setStarRatingView(installRating);

        installPrice.setText(ad.getPrice());
        unifiedAdView.setPriceView(installPrice);

        installStore.setText(ad.getStore());
        unifiedAdView.setStoreView(installStore);

        installCallToAction.setText(ad.getCallToAction());
        unifiedAdView.setCallToActionView(installCallToAction);

        installIcon.setImageDrawable(ad.getIcon().getDrawable());
        unifiedAdView.setIconView(installIcon);

        // When there are no images, the install image is hidden. When the first entry is null, its
        // visibility is left as an earlier bind set it.
        if (ad.getImages().size() > 0) {
            NativeAd.Image img = ad.getImages().get(0);
            if (img != null) {
                installImage.setVisibility(View.VISIBLE);
                installImage.setImageDrawable(img.getDrawable());
                unifiedAdView.setImageView(installImage);
            }
        } else {
            installImage.setVisibility(View.GONE);
        }

        unifiedAdView.setNativeAd(ad);
    }

    /**
     * The four click handlers pass a fixed template asset name to performClick. The view argument
     * is only there to match the listener lambdas.
     */
    private static void onContentImageClick(NativeCustomTemplateAd ad, View view) {
        ad.performClick("Image");
    }

    private static void onInstallImageClick(NativeCustomTemplateAd ad, View view) {
        ad.performClick("Image");
    }

    private static void onInstallIconClick(NativeCustomTemplateAd ad, View view) {
        ad.performClick("Appicon");
    }

    private static void onCallToActionClick(NativeCustomTemplateAd ad, View view) {
        ad.performClick("Calltoaction");
    }

    private void bindContentTemplate(NativeCustomTemplateAd ad) {
        contentLayout.setVisibility(View.VISIBLE);
        installLayout.setVisibility(View.GONE);

        // A tap anywhere in the content layout is reported as a click on the "Image" asset.
        contentLayout.setOnClickListener(view -> onContentImageClick(ad, view));

        contentHeadline.setText(ad.getText("Headline"));
        contentBody.setText(ad.getText("Body"));

        NativeAd.Image image = ad.getImage("Image");
        if (image != null) {
            contentImage.setImageDrawable(image.getDrawable());
        }
    }

    private void bindInstallTemplate(NativeCustomTemplateAd ad) {
        contentLayout.setVisibility(View.GONE);
        installLayout.setVisibility(View.VISIBLE);

        // A tap anywhere in the install layout is reported as a click on the "Image" asset. The
        // icon and the button report their own asset names instead.
        installLayout.setOnClickListener(view -> onInstallImageClick(ad, view));

        installHeadline.setText(ad.getText("Headline"));

        // The template gives the rating as text. It is parsed only when present and non-empty, so
        // "4.5" becomes 4.5f. A non-numeric value makes parseFloat throw NumberFormatException.
        CharSequence rating = ad.getText("Starrating");
        if (rating != null && !rating.equals("")) {
            installRating.setRating(Float.parseFloat(rating.toString()));
        }
        installStore.setText(ad.getText("Store"));
        installPrice.setText(ad.getText("Price"));

        NativeAd.Image image = ad.getImage("Image");
        if (image != null) {
            installImage.setImageDrawable(image.getDrawable());
        }

        image = ad.getImage("Appicon");
        if (image != null) {
            installIcon.setImageDrawable(image.getDrawable());
            // The icon listener is attached only when an "Appicon" image exists.
            installIcon.setOnClickListener(view -> onInstallIconClick(ad, view));
        }

        installCallToAction.setText(ad.getText("Calltoaction"));
        installCallToAction.setOnClickListener(view -> onCallToActionClick(ad, view));
    }

    /**
     * Setting the height to 0 as well as GONE makes the row take no space in the list. This needs
     * layout params on itemView, and show() reverses it.
     */
    public void hide() {
        itemView.getLayoutParams().height = 0;
        itemView.setVisibility(View.GONE);
    }

    /**
     * The impression is recorded on every call, so populating the same template ad twice records
     * it twice.
     */
    public void populateNativeAd(NativeCustomTemplateAd ad) {
        ad.recordImpression();
        if (AdClassifier.getInstance().isContentAd(ad)) {
            bindContentTemplate(ad);
        } else {
            bindInstallTemplate(ad);
        }
    }

    public void populateUnifiedNativeAd(UnifiedNativeAd ad) {
        if (AdClassifier.getInstance().isContentAd(ad)) {
            bindContentAd(ad);
        } else {
            bindInstallAd(ad);
        }
    }

    /**
     * A null color falls back to white. The app icon gets the same background as the container, so
     * its backdrop matches the card.
     */
    public void setBackgroundColor(Integer color) {
        backgroundContainer.setBackgroundColor(color != null ? color : Color.WHITE);
        installIcon.setBackgroundColor(color != null ? color : Color.WHITE);
    }

    /**
     * Only the text views are recolored. The rating bar and the call-to-action button keep their
     * own colors.
     */
    public void setForegroundColor(int color) {
        contentHeadline.setTextColor(color);
        contentBody.setTextColor(color);
        installStore.setTextColor(color);
        installPrice.setTextColor(color);
        installHeadline.setTextColor(color);
    }

    public void show() {
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.setVisibility(View.VISIBLE);
    }
}
