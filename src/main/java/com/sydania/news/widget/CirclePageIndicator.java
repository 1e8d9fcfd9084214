/*
 * Custom view that draws one dot per page, up to a cap, and fills the dot of the current page. It
 * follows a ViewPager through a page-change listener or a RecyclerView through a scroll listener.
 * Both listeners just call setCurrentItem, which stores the index and redraws. The page count is
 * read fresh from whichever source has an adapter, the pager taking precedence, each time the view
 * measures or draws.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page (at most {@link #setMaxNumberOfCircles}), the current one filled; follows a
 * {@link ViewPager} or a horizontally paging {@link RecyclerView}.
 */
public class CirclePageIndicator extends View
{
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    /**
     * No cap by default, so every page gets a dot until setMaxNumberOfCircles lowers it.
     */
    private int maxNumberOfCircles = Integer.MAX_VALUE;
    private int currentItem;
    private ViewPager viewPager;
    private RecyclerView recyclerView;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            setCurrentItem(position);
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy)
        {
            RecyclerView.LayoutManager manager = view.getLayoutManager();
            if (manager instanceof LinearLayoutManager)
            {
                // While a swipe leaves no item fully visible, the result is NO_POSITION and the
                // previous dot stays selected.
                int position = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
                if (position != RecyclerView.NO_POSITION)
                {
                    setCurrentItem(position);
                }
            }
        }
    };

    public CirclePageIndicator(Context context)
    {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Sizes are in dp: a 3 dp dot radius and a 1 dp outline. For example, at density 2 that is
        // a 6 px radius and a 2 px stroke.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.GRAY);
    }

    public void setMaxNumberOfCircles(int maxNumberOfCircles)
    {
        this.maxNumberOfCircles = maxNumberOfCircles;
        invalidate();
    }

    public void setFillColor(int color)
    {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color)
    {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager)
    {
        // The pager must be non-null, since its current page is read before it is attached.
        setViewPager(pager, pager.getCurrentItem());
    }

    public void setViewPager(ViewPager pager, int page)
    {
        // The listener is detached from the previous pager, so an old pager no longer moves the
        // dots.
        if (viewPager != null)
        {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        setCurrentItem(page);
    }

    public void setRecyclerView(RecyclerView view)
    {
        if (recyclerView != null)
        {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = view;
        recyclerView.addOnScrollListener(scrollListener);
        // A newly attached list always starts on the first dot, whatever its scroll state.
        setCurrentItem(0);
    }

    public void setCurrentItem(int item)
    {
        currentItem = item;
        invalidate();
    }

    private int getCount()
    {
        int count = 0;
        if (viewPager != null && viewPager.getAdapter() != null)
        {
            count = viewPager.getAdapter().getCount();
        }
        else if (recyclerView != null && recyclerView.getAdapter() != null)
        {
            count = recyclerView.getAdapter().getItemCount();
        }
        // The count is capped, so with 10 pages and a cap of 5, five dots are drawn.
        return Math.min(count, maxNumberOfCircles);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Each dot gets a slot four radii wide, and at least one slot is kept when there are no
        // pages. At a 6 px radius, 5 pages need 120 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(getCount(), 1) * radius * 4);
        // The height holds one dot plus a stroke width on each side. At a 6 px radius and 2 px
        // stroke, that is 16 px plus padding.
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + strokePaint.getStrokeWidth() * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0)
        {
            return;
        }
        float spacing = radius * 4;
        // This centres the row of slots, and each dot sits in the middle of its slot. With width
        // 120, count 5 and spacing 24, left is 12, so the centres fall at 12, 36, 60, 84 and 108.
        float left = (getWidth() - count * spacing) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        // With more pages than circles, the last circle stands for the rest.
        int selected = Math.min(currentItem, count - 1);
        for (int i = 0; i < count; i++)
        {
            float cx = left + i * spacing;
            // The selected dot is filled first, and every dot is then outlined, so the outline is
            // drawn on top of the fill.
            if (i == selected)
            {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }
}
