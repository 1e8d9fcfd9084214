/*
 * Lets the pager's swiping be switched on and off at run time.
 */
package com.sydania.news.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager} whose swiping can be turned off.
 */
public class FixedViewPager extends ViewPager
{
    private boolean pagingEnabled = true;

    public FixedViewPager(Context context)
    {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled)
    {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // When paging is off, the pager never takes touches from its children, so pages can still
        // receive taps and scrolls.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When paging is off, the pager ignores its own touches, so a drag never turns the page.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
