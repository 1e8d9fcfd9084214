/*
 * Draws letter labels down a 24 dp strip at the right edge and turns touches on that strip into
 * jumps. The letters are the key set of the adapter's map, read again on each draw and touch, and
 * shown in the map's iteration order. A touch's height picks a letter in that same order, and the
 * map gives the row to scroll to. SectionDecoration insets every row by the same width so that
 * rows do not sit under the letters.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A RecyclerView with an A–Z index strip at its right edge, built from the adapter's letter → first-position map
 * ({@link IndexProvider}); touching a letter scrolls to its first row.
 */
public class FastScrollRecyclerView extends RecyclerView
{
    public interface IndexProvider
    {
        HashMap<String, Integer> getMapIndex();
    }

    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float stripWidth;

    public FastScrollRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        stripWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        indexPaint.setColor(Color.GRAY);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        indexPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    private List<String> letters()
    {
        // An adapter that does not provide an index yields no letters, which turns off both
        // drawing and touch handling.
        return getAdapter() instanceof IndexProvider
                ? new ArrayList<>(((IndexProvider) getAdapter()).getMapIndex().keySet()) : new ArrayList<String>();
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        List<String> letters = letters();
        if (letters.isEmpty())
        {
            return;
        }
        // The view height is split evenly among the letters. Subtracting half of ascent plus
        // descent centres each glyph vertically on its row's middle. For example, a height of 260
        // with 26 letters gives 10 px rows, and the first letter centres at y = 5.
        float rowHeight = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++)
        {
            canvas.drawText(letters.get(i), getWidth() - stripWidth / 2, rowHeight * (i + 0.5f) - (indexPaint.ascent() + indexPaint.descent()) / 2, indexPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        List<String> letters = letters();
        // Only touches within the rightmost strip width are handled here; all others go to normal
        // list scrolling.
        if (!letters.isEmpty() && event.getX() >= getWidth() - stripWidth)
        {
            // Maps y to a letter index and clamps it to the valid range. For example, y = 135 with
            // height 260 and 26 letters gives index 13, and touches above or below the view clamp
            // to 0 or 25.
            int index = Math.max(0, Math.min(letters.size() - 1, (int) (event.getY() * letters.size() / getHeight())));
            scrollToPosition(((IndexProvider) getAdapter()).getMapIndex().get(letters.get(index)));
            // The touch is consumed, so the list itself does not scroll with the finger.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Keeps the rows clear of the index strip. */
    public static class SectionDecoration extends RecyclerView.ItemDecoration
    {
        private final int stripWidth;

        public SectionDecoration(Context context)
        {
            stripWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(android.graphics.Rect outRect, android.view.View view, RecyclerView parent, State state)
        {
            // Only the right side is inset, by the same 24 dp the strip uses.
            outRect.set(0, 0, stripWidth, 0);
        }
    }
}
