/*
 * Shows a horizontally paged slideshow of images, each page optionally overlaid with title,
 * description and credit text, above a caption line. SlideshowView builds a RelativeLayout holding
 * a SlideshowPager and two optional arrow buttons, then a caption TextView beneath it.
 * SlideshowAdapter creates SlideItemView pages that load each Item's image with Picasso.
 * Page-selection listeners keep the caption, the text overlay, the arrow visibility and analytics
 * in step with the current page. Items come in through setItems and can be written to and read
 * from a Parcel.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsTracker;
import app.feed.VideoItem;
import app.res.ColorRes;
import app.res.DimenIds;
import app.res.Drawable2;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.StyleableIds;
import app.res.ViewIds;
import app.util.ViewUtils;

import com.squareup.picasso.Picasso;

import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public final class SlideshowView extends LinearLayout {
    private SlideshowAdapter adapter;
    private SlideshowPager viewPager;
    private TextView captionView;
    private ImageView nextButton;
    private ImageView previousButton;
    /**
     * Last selected page index. The analytics listener compares each newly selected page against
     * it to decide between a next event and a back event.
     */
    private int currentPosition = 0;
    /**
     * Held here and passed to the adapter on each setItems call, so it must be set before setItems
     * for the pages to receive it.
     */
    private ZoomImageView.OnTapListener textVisibilityListener;
    /**
     * Set by an arrow click and cleared once the following page change has been tracked, so
     * analytics can report "tap" rather than "swipe".
     */
    private boolean tappedNavigation = false;

    public SlideshowView(Context context) {
        this(context, null);
    }

    public SlideshowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor funnels into this one, so all the child views are always built during
     * construction.
     */
    public SlideshowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context, attrs);
    }

    /**
     * Builds the view tree in order: the pager container with the pager, the adapter, the optional
     * arrow buttons with their listeners, and finally the caption. The container has to be added
     * before the caption so the caption sits below it in this vertical layout.
     */
    private void initViews(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(ColorRes.slideshowBackground));

        RelativeLayout container = new RelativeLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(getResources().getColor(ColorRes.slideshowPagerBackground));

        viewPager = new SlideshowPager(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        viewPager.setLayoutParams(layoutParams);

        container.addView(viewPager);

        adapter = new SlideshowAdapter(context);
        viewPager.setAdapter(adapter);
        // Page clicks inside the adapter are forwarded to this view through performClick, so a
        // click listener set on SlideshowView receives taps on any slide.
        adapter.setOnClickResponder(this);

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableIds.slideshowView);
        // The button attribute defaults to true when the XML does not set it. With false,
        // previousButton and nextButton stay null, and updateButtonVisibility checks for that.
        final boolean showButtons = styledAttrs.getBoolean(StyleableIds.slideshowViewShowButtons, true);
        styledAttrs.recycle();

        // Runs for every page selection, whether or not buttons are shown: it re-shows the text
        // overlay on the newly current page and refreshes the caption.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each page is tagged with its Integer position in instantiateItem, so
                // findViewWithTag finds the page for the current index. It can return null if that
                // page has not been instantiated yet.
                SlideshowAdapter.SlideItemView view = (SlideshowAdapter.SlideItemView) viewPager.findViewWithTag(viewPager.getCurrentItem());
                if (view != null) {
                    view.showTextLayout();
                }
                updateCaption(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The arrows start GONE. They only become visible once updateButtonVisibility runs from
        // setItems or from a page change.
        if (showButtons) {

            Resources resources = context.getResources();
            int buttonPadding = resources.getDimensionPixelSize(DimenIds.slideshowButtonPadding);
            int buttonMargin = resources.getDimensionPixelSize(DimenIds.slideshowButtonMargin);

            // setup previous button
            previousButton = new ImageView(context);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // CENTER_IN_PARENT centres the button vertically. ALIGN_PARENT_LEFT keeps it on the
            // left edge.
            buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            buttonParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
            previousButton.setLayoutParams(buttonParams);
            previousButton.setBackgroundColor(context.getResources().getColor(ColorRes.slideshowButtonBackground));
            previousButton.setImageDrawable(resources.getDrawable(Drawable2.slideshowPrevious));
            previousButton.setContentDescription(resources.getString(StringRes.cd_slideshow_previous));
            previousButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

            previousButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is raised before paging so the analytics listener, which runs
                    // during setCurrentItem, labels this move as a tap.
                    tappedNavigation = true;
                    int position = viewPager.getCurrentItem();
                    // On the first page this asks for index -1. ViewPager clamps it, so no page
                    // change and no analytics event follow.
                    viewPager.setCurrentItem(position - 1);
                }
            });
            previousButton.setVisibility(View.GONE);
            container.addView(previousButton);


            // setup next button
            nextButton = new ImageView(context);
            buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            buttonParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
            nextButton.setLayoutParams(buttonParams);
            nextButton.setBackgroundColor(context.getResources().getColor(ColorRes.slideshowButtonBackground));
            nextButton.setImageDrawable(resources.getDrawable(Drawable2.slideshowNext));
            nextButton.setContentDescription(resources.getString(StringRes.cd_slideshow_next));
            nextButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tappedNavigation = true;
                    int position = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(position + 1);
                }
            });
            nextButton.setVisibility(View.GONE);
            container.addView(nextButton);

            // setup page change listener to show/hide buttons
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    updateButtonVisibility(i);
                    // Going from 2 to 3 counts as next and going from 3 to 2 counts as back. If
                    // the same index is selected again, no event is sent and tappedNavigation
                    // stays set.
                    if (i > currentPosition) {
                        AnalyticsTracker.instance.trackHeroSlideshowNext(tappedNavigation ? "tap" : "swipe");
                        tappedNavigation = false;
                    } else if (i < currentPosition) {
                        AnalyticsTracker.instance.trackHeroSlideshowBack(tappedNavigation ? "tap" : "swipe");
                        tappedNavigation = false;
                    }
                    // Stored after the comparison so the next selection is measured against this
                    // page.
                    currentPosition = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

        addView(container);

        captionView = new TextView(getContext());
        RelativeLayout.LayoutParams captionViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Padding and margins are raw pixel values, not dimension resources, so they do not scale
        // with screen density.
        captionView.setPaddingRelative(20, 12, 20, 0);
        captionView.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        captionViewLayoutParams.addRule(RelativeLayout.BELOW, container.getId());
        captionViewLayoutParams.setMargins(40, 12, 20, 0);
        captionView.setLayoutParams(captionViewLayoutParams);
        // The caption stays hidden until updateCaption finds text for the current page.
        captionView.setVisibility(GONE);

        addView(captionView);
    }

    /**
     * Returns early when the buttons were disabled through XML. Example with 3 items: at position
     * 0 only next shows, at position 1 both show, at position 2 only previous shows. With 1 item
     * both are hidden.
     */
    private void updateButtonVisibility(int position) {

        if (previousButton == null || nextButton == null) {
            return;
        }

        previousButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(position == adapter.getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the caption first, so an out-of-range position or an item without text leaves it
     * hidden. Example: description "Bridge" and credit "Staff" give "Bridge\nCredit:Staff". Credit
     * alone gives a caption that starts with the line break.
     */
    private void updateCaption(int position) {
        captionView.setVisibility(GONE);
        // Range-checks against the adapter count, so calling this before any items are set does
        // nothing.
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            Item item = adapter.getItems().get(position);
            String caption = "";

            if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                caption += item.getDescription();
            }

            if (item.getCredit() != null && !item.getCredit().isEmpty()) {
                caption += "\nCredit:" + item.getCredit();
            }

            if (!caption.isEmpty()) {
                captionView.setText(caption);
                captionView.setVisibility(View.VISIBLE);
            }
        }
    }

    public SlideshowPager getViewPager() {
        return viewPager;
    }

    /**
     * Turns off both the text overlay and zoom, then shows the caption for page 0. The
     * three-argument overload does not touch the caption.
     */
    public void setItems(List<Item> items) {
        setItems(items, false, false);
        updateCaption(0);
    }

    /**
     * The flags are set before notifyDataSetChanged so that pages built afterwards read the new
     * zoom and text settings. Pages already on screen keep the image view they were built with.
     */
    public void setItems(List<Item> items, boolean showTextLayout, boolean showZoomView) {
        adapter.setTextVisibility(showTextLayout);
        // The adapter copies the list into its own list, so later changes to the caller's list are
        // not seen. A null list makes addAll throw.
        adapter.setItems(items);
        adapter.setZoomEnabled(showZoomView);
        adapter.setOnTextVisibilityListener(textVisibilityListener);
        adapter.notifyDataSetChanged();
        // Uses the pager's current index because updating the data does not fire onPageSelected,
        // and the arrows would otherwise keep their old state.
        updateButtonVisibility(viewPager.getCurrentItem());
    }

    public void setOnTextVisibilityListener(ZoomImageView.OnTapListener textVisibilityListener) {
        this.textVisibilityListener = textVisibilityListener;
    }

    /**
     * ViewPager that can have swiping switched off. It also falls back to a 16:9 height when its
     * parent gives no height constraint.
     */
    public class SlideshowPager extends ViewPager {
        private boolean pagingEnabled = true;
        /**
         * One shared Runnable, so every deferred layout request posts the same object.
         */
        private final Runnable layoutRunnable = new Runnable() {

            @Override
            public void run() {
                requestLayout();
            }
        };

        public SlideshowPager(Context context) {
            super(context);
        }

        /**
         * Each added page triggers a layout pass posted to the message queue rather than run
         * immediately. This lets a freshly instantiated page be measured after the pager's own add
         * and layout work finishes.
         */
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            super.addView(child, index, params);
            requestLayoutDeferred();
        }

        private void requestLayoutDeferred() {
            post(layoutRunnable);
        }

        /**
         * When paging is disabled, both touch hooks return false. The pager then neither
         * intercepts nor consumes the gesture, and the events go to the child pages or back up to
         * the parent.
         */
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return !pagingEnabled ? false : super.onInterceptTouchEvent(ev);
        }

        /**
         * An UNSPECIFIED height, as a vertical scrolling parent can pass, would leave the pager
         * without a usable height. It is replaced with an exact spec of the height returned by
         * ViewUtils.get16by9AspectRatioHeight.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(ViewUtils.get16by9AspectRatioHeight(), MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        public boolean onTouchEvent(MotionEvent ev) {
            return !pagingEnabled ? false : super.onTouchEvent(ev);
        }

        public void setPagingEnabled(boolean pagingEnabled) {
            this.pagingEnabled = pagingEnabled;
        }
    }

    /**
     * Adapter that creates SlideItemView pages on demand. It holds the settings that SlideItemView
     * reads directly because that class is an inner class of this one.
     */
    private static class SlideshowAdapter extends PagerAdapter {
        private final Context context;
        private final Picasso picasso;
        private List<Item> items = new ArrayList();
        private boolean textVisibilityEnabled = false;
        private boolean zoomEnabled = false;
        /**
         * The SlideshowView itself, assigned in initViews. It receives performClick for every page
         * tap.
         */
        private View onClickResponder;
        /**
         * Keeps only the most recently destroyed page so instantiateItem can reuse it. At most one
         * view is recycled at a time.
         */
        private View removedView;
        private ZoomImageView.OnTapListener textVisibilityListener;
        private OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickResponder != null) {
                    onClickResponder.performClick();
                }
            }
        };

        public SlideshowAdapter(Context context) {
            this.context = context;
            this.picasso = Picasso.get();
        }

        /**
         * Stores the destroyed page for reuse before taking it out of the pager.
         */
        public void destroyItem(ViewGroup container, int position, Object view) {
            removedView = (View) view;
            container.removeView(removedView);
        }

        /**
         * Returns 0 when the list is null, and the pager's button and caption checks rely on this
         * count.
         */
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public List<Item> getItems() {
            return items;
        }

        public boolean hasVideo() {
            return items.size() > 0 && items.get(0).getType() == 1;
        }

        public boolean isViewFromObject(View view, Object item) {
            return view == item;
        }

        /**
         * Reuses a destroyed page or builds a new one, starts the image load with the progress bar
         * visible, binds the item, and tags the page with its position for findViewWithTag.
         */
        public Object instantiateItem(ViewGroup container, int position) {

            // get the data item
            final Item item = items.get(position);

            // get view item
            SlideItemView slideItemView = null;
            // A reused page keeps the image view type (zoomable or plain) chosen when it was first
            // built.
            if (removedView != null) {
                slideItemView = (SlideItemView) removedView;
                removedView = null;
            } else {
                slideItemView = new SlideItemView(context);
            }

            // load image
            String imageUrl = Uri.decode(item.getImageUrl());
            final ProgressBar progressBar = slideItemView.progressBar;
            progressBar.setVisibility(View.VISIBLE);

            // In zoom mode the image is loaded without resizing, so the zoom view has the full
            // bitmap to work with. Both callbacks hide the spinner, so it disappears whether the
            // load succeeds or fails.
            if (zoomEnabled) {
                picasso.load(imageUrl)
                        .error(Drawable2.imagePlaceholder)
                        .into(slideItemView.imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                // In plain mode the image view is forced to the 16:9 height and the bitmap is
                // resized to display width by that height with centerInside. This keeps decoded
                // images no larger than the slot.
                int height = ViewUtils.get16by9AspectRatioHeight();
                slideItemView.imageView.getLayoutParams().height = height;
                picasso.load(imageUrl)
                        .centerInside()
                        .resize(ViewUtils.getDisplayWidth(), height)
                        .placeholder(Drawable2.imagePlaceholder)
                        .error(Drawable2.imagePlaceholder)
                        .into(slideItemView.imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }

            slideItemView.setOnClickListener(itemClickListener);
            slideItemView.setItem(item);
            slideItemView.setTag(Integer.valueOf(position));
            // Index 0 places the new page at the start of the pager's child list. ViewPager
            // positions children by its own bookkeeping rather than by child order.
            container.addView(slideItemView, 0);
            return slideItemView;
        }

        /**
         * Replaces the contents of the existing list in place, so getItems keeps returning the
         * same list object.
         */
        public void setItems(List<Item> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void setOnClickResponder(View view) {
            onClickResponder = view;
        }

        public void setOnTextVisibilityListener(ZoomImageView.OnTapListener textVisibilityListener) {
            this.textVisibilityListener = textVisibilityListener;
        }

        public void setTextVisibility(boolean textVisibility) {
            this.textVisibilityEnabled = textVisibility;
        }

        public void setZoomEnabled(boolean zoomEnabled) {
            this.zoomEnabled = zoomEnabled;
        }

        /**
         * One slide: the inflated layout with an image frame and a text container, plus a
         * programmatically added image view and a centred progress spinner.
         */
        public final class SlideItemView extends FrameLayout {
            private ImageView imageView;
            private FrameLayout overlayFrame;
            private ImageView playIcon;
            private ProgressBar progressBar;
            private LinearLayout textContainer;
            private CustomTextView titleView;
            private CustomTextView descriptionView;
            private CustomTextView creditView;
            /**
             * The item currently bound, read by the tap handler to decide whether text can be
             * toggled.
             */
            private Item currentItem;

            public SlideItemView(Context context) {
                super(context);

                inflate(context, LayoutRes.slideItem, this);

                overlayFrame = (FrameLayout) this.findViewById(ViewIds.imageFrame);

                textContainer = (LinearLayout) this.findViewById(ViewIds.textContainer);
                titleView = (CustomTextView) this.findViewById(ViewIds.title);
                descriptionView = (CustomTextView) this.findViewById(ViewIds.description);
                creditView = (CustomTextView) this.findViewById(ViewIds.credit);

                // Reads the adapter's zoomEnabled at construction time, which is why setItems sets
                // zoom before the data changes.
                if (zoomEnabled) {
                    imageView = new ZoomImageView(context);
                    ((ZoomImageView) imageView).setOnTapListener(new ZoomImageView.OnTapListener() {
                        @Override
                        public void onDoubleTapped() {
                            // if text is currently displayed, also hide the text along with each zoom
                            if (textContainer.getVisibility() == View.VISIBLE) {
                                toggleTextVisibility();
                            }
                            if (textVisibilityListener != null) {
                                textVisibilityListener.onDoubleTapped();
                            }
                        }

                        /**
                         * Handle a tap on the view
                         */
                        @Override
                        public void onTapped() {
                            toggleTextVisibility();
                            if (textVisibilityListener != null) {
                                textVisibilityListener.onTapped();
                            }
                        }

                        // Does nothing for items with no title, description or credit, so a tap
                        // cannot reveal an empty panel.
                        private void toggleTextVisibility() {
                            if ((currentItem != null) && currentItem.showText()) {
                                textContainer.setVisibility((textContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                            }
                        }
                    });
                } else {
                    imageView = new ImageView(context);
                }
                // FIT_CENTER together with adjustViewBounds lets the view shrink to the image's
                // aspect ratio within the frame.
                imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setAdjustViewBounds(true);
                overlayFrame.addView(imageView);

                // Added to this FrameLayout after the inflated content, so it is drawn on top of
                // the image and centred over it.
                progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);

                LayoutParams progressLayoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                progressLayoutParams.gravity = Gravity.CENTER;
                progressBar.setLayoutParams(progressLayoutParams);
                addView(progressBar);
            }

            /**
             * Creates the icon lazily, the first time it is needed. When visible is false and no
             * icon exists yet, nothing is created.
             */
            private void setPlayIconVisibility(boolean visible) {
                if (playIcon != null) {
                    playIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                    playIcon.setContentDescription(getContext().getString(StringRes.playVideo));
                } else if (visible) {
                    playIcon = new ImageView(getContext());
                    playIcon.setImageResource(Drawable2.playIcon);
                    playIcon.setContentDescription(getContext().getString(StringRes.playVideo));
                    LayoutParams playIconParams = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    playIconParams.gravity = Gravity.CENTER;
                    playIcon.setLayoutParams(playIconParams);
                    overlayFrame.addView(playIcon);
                }
            }

            public void setItem(Item item) {
                currentItem = item;
                // Items of type 1 show the play icon; any other type hides it.
                setPlayIconVisibility(item.getType() == 1);

                // Text is shown only when the adapter enables it and the item has at least one
                // text field. Each field is then shown or hidden separately, depending on whether
                // its decoded value is empty.
                if (textVisibilityEnabled && item.showText()) {
                    textContainer.setVisibility(View.VISIBLE);
                    textContainer.setBackgroundColor(getResources().getColor(ColorRes.slideTextBackground));

                    String title = Uri.decode(item.getTitle());
                    titleView.setText(title);
                    titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);

                    String description = Uri.decode(item.getDescription());
                    descriptionView.setText(description);
                    descriptionView.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);

                    String credit = Uri.decode(item.getCredit());
                    creditView.setText(credit);
                    creditView.setVisibility(TextUtils.isEmpty(credit) ? GONE : VISIBLE);
                } else {
                    textContainer.setVisibility(GONE);
                }
            }

            /**
             * Shows the container unconditionally, even if setItem hid it. The page listener calls
             * this on every selection, so the panel reappears after paging even when text
             * visibility is off.
             */
            public void showTextLayout() {
                textContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Immutable slide data. Type 1 marks a slide that shows a play icon.
     */
    public static final class Item implements Parcelable {
        /**
         * Required by Parcelable to rebuild Items and arrays of Items from a Parcel.
         */
        public static final Creator<Item> CREATOR = new Creator<Item>() {
            public SlideshowView.Item createFromParcel(Parcel in) {
                return new SlideshowView.Item(in);
            }

            public SlideshowView.Item[] newArray(int size) {
                return new SlideshowView.Item[size];
            }
        };
        private int type;
        private String imageUrl;
        private VideoItem videoClip;
        private String title;
        private String description;
        private String credit;

        /**
         * Leaves title, description and credit null, so showText returns false and no overlay or
         * caption is shown for this item.
         */
        public Item(int itemType, String imageUrl, VideoItem videoClip) {
            this.type = itemType;
            this.imageUrl = imageUrl;
            this.videoClip = videoClip;
        }

        public Item(int itemType, String imageUrl, VideoItem videoClip,
                    String title, String description, String credit) {
            this.type = itemType;
            this.imageUrl = imageUrl;
            this.videoClip = videoClip;
            this.title = title;
            this.description = description;
            this.credit = credit;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: type, imageUrl, title,
         * description, credit. Changing one order without the other misaligns every field.
         */
        public Item(Parcel in) {
            type = in.readInt();
            imageUrl = in.readString();
            title = in.readString();
            description = in.readString();
            credit = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public String getCredit() {
            return credit;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public VideoItem getVideoClip() {
            return videoClip;
        }

        /**
         * True when any one of title, description or credit is non-empty. Null and empty strings
         * both count as absent.
         */
        public boolean showText() {
            return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(description) || !TextUtils.isEmpty(credit);
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(type);
            out.writeString(imageUrl);
            out.writeString(title);
            out.writeString(description);
            out.writeString(credit);
        }
    }
}
