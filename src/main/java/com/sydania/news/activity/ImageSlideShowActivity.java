/*
 * Shows a full-screen, swipeable set of slides passed in through an Intent, with a page counter
 * caption and a close button that taps on the image hide or show. newIntent packs the slide list
 * and its metadata into extras, and onCreate reads them back under the same keys. onCreate then
 * positions the pager, records an open event chosen by the slideshow type, and listens for page
 * changes to update the caption and report forward or backward moves. currentPage holds the last
 * selected index so that each change can be compared with it, and finish hands the pager's current
 * index back as "current_page_index".
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsTracker;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public final class ImageSlideShowActivity extends BaseActivity {
    // Views
    private SlideshowView slideshowView;
    private ImageButton closeButton;
    private CustomTextView captionView;

    // State
    private int currentPage;
    private String slideshowTitle;
    private String slideshowId;
    private int slideshowType;

    /**
     * slidePos is one-based and callers pass the zero-based index plus one, so index 0 of 5 slides
     * shows as 1 and 5 in the counter string.
     */
    private void updateCaption(int slidePos, int size) {
        captionView.setText(getString(
                StringRes.slideshowPageCount,
                slidePos,
                size));
    }

    /**
     * The slides are copied into a new ArrayList for the parcelable list extra, and every key here
     * must match the one read in onCreate.
     */
    public static Intent newIntent(
            Context context,
            String slideshowTitle,
            String sectionTitle,
            List<SlideshowView.Item> slides,
            int startPage,
            int slideshowType,
            String slideshowId,
            String affiliateNumber) {
        return new Intent(context, ImageSlideShowActivity.class)
                .putParcelableArrayListExtra("items", new ArrayList<>(slides))
                .putExtra("section_title", sectionTitle)
                .putExtra("slideshow_title", slideshowTitle)
                .putExtra("init_page", startPage)
                .putExtra("slideshow_type", slideshowType)
                .putExtra("slideshow_id", slideshowId)
                .putExtra("affiliate_number", affiliateNumber);
    }

    @Override
    public void finish() {
        // Runs for the close button and also for the early exit in onCreate; slideshowView is
        // assigned before that exit, so the pager can be read here.
        Intent data = new Intent();
        data.putExtra("current_page_index", slideshowView.getViewPager().getCurrentItem());

        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityImageSlideshow);

        closeButton = (ImageButton)findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        slideshowView = (SlideshowView)findViewById(ViewIds.slideshow);
        // A single tap hides or shows the caption and close button together; a double tap can only
        // hide them, never bring them back.
        slideshowView.setOnTextVisibilityListener(new ZoomImageView.OnTapListener() {
            private void toggleChrome() {
                if (captionView.getVisibility() == View.VISIBLE) {
                    captionView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                } else {
                    captionView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTapped() {
                toggleChrome();
            }

            @Override
            public void onDoubleTapped() {
                if (captionView.getVisibility() == View.VISIBLE) {
                    toggleChrome();
                }
            }
        });

        Intent intent = getIntent();
        List<SlideshowView.Item> items =
                intent.getParcelableArrayListExtra("items");

        // A missing or empty slide list closes the activity at once and skips the rest of setup.
        if (items == null || items.size() <= 0) {
            finish();
            return;
        }

        final int size = items.size();

        slideshowView.setItems(items, true, true);

        slideshowTitle = intent.getStringExtra("slideshow_title");
        String sectionTitle = intent.getStringExtra("section_title");

        int startPage = intent.getIntExtra("init_page", 0);

        final ViewPager pager = slideshowView.getViewPager();

        // Page 0 is the pager's default, so only a later start page has to be set.
        if (startPage > 0) {
            pager.setCurrentItem(startPage);
        }

        currentPage = startPage;
        slideshowType = intent.getIntExtra("slideshow_type", 0);
        slideshowId = intent.getStringExtra("slideshow_id");
        String affId = intent.getStringExtra("affiliate_number");

        captionView = (CustomTextView)findViewById(ViewIds.pageCounter);
        // startPage is zero-based, so starting at index 2 of 7 slides shows 3 and 7.
        updateCaption(startPage + 1, size);

        final AnalyticsTracker tracker = AnalyticsTracker.instance;

        // Types 0, 1 and 2 each have their own open event, and any other value records nothing; a
        // null id is sent as "0".
        switch (slideshowType) {
            case 0:
                tracker.trackSlideshowOpen(
                        slideshowTitle,
                        sectionTitle,
                        slideshowId == null ? "0" : slideshowId,
                        affId);
                break;
            case 1:
                tracker.trackHeroSlideshowTap(
                        slideshowTitle,
                        sectionTitle,
                        slideshowId == null ? "0" : slideshowId,
                        affId);
                break;
            case 2:
                tracker.trackWidgetSlideshowTap(
                        slideshowTitle,
                        sectionTitle,
                        slideshowId == null ? "0" : slideshowId,
                        affId);
                break;
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageSelected(int i) {
                updateCaption(i + 1, size);

                // The direction comes from the previous page: a move from 2 to 3 reports next,
                // from 3 to 2 reports back, and reselecting the same page reports nothing.
                if (i > currentPage) {
                    switch (slideshowType) {
                        case 0:
                            tracker.trackFullScreenFeedSlideshowNext();
                            break;
                        case 1:
                            tracker.trackFullScreenHeroSlideshowNext();
                            break;
                        case 2:
                            tracker.trackFullScreenWidgetSlideshowNext();
                            break;
                    }
                } else if (i < currentPage) {
                    switch (slideshowType) {
                        case 0:
                            tracker.trackFullScreenFeedSlideshowBack();
                            break;
                        case 1:
                            tracker.trackFullScreenHeroSlideshowBack();
                            break;
                        case 2:
                            tracker.trackFullScreenWidgetSlideshowBack();
                            break;
                    }
                }

                // Changing page always brings the caption and close button back, even after a tap
                // hid them.
                captionView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                // This is updated last, so the comparison above still sees the page that was shown
                // before.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recorded on every start, including a return from the background, with the same "0"
        // fallback for a missing id.
        AnalyticsTracker.instance.trackScreenViewSlideshow(
                slideshowId == null ? "0" : slideshowId,
                slideshowTitle);
    }
}
