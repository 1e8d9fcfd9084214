/*
 * Pins a header over a list. On each scroll it finds the nearest sticky row at or above the first
 * visible row. When that row changes, it replaces the view in the container with a freshly created
 * and bound copy of it. The caller registers the data observer, which drops the copy on any data
 * change so stale content is not left showing; the next scroll pins again.
 */
package app.ads;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import news.feed.adapter.NativeAdEnabledAdapter;

/**
 * Keeps a copy of the sticky row (a section header, {@link NativeAdEnabledAdapter#isSticky}) that the list has
 * scrolled past pinned at the top of {@code container}, until the next sticky row reaches the top.
 */
public class InboxScrollHandler extends RecyclerView.OnScrollListener
{
    private final ViewGroup container;
    /**
     * Kept from the last scroll so that unpin, when called from the observer, can still pass the
     * holder to onDestroyStickyView.
     */
    private NativeAdEnabledAdapter adapter;
    /**
     * Holder of the copy, created outside the list's recycling; pinnedPosition is its adapter
     * position, or NO_POSITION while nothing is pinned.
     */
    private RecyclerView.ViewHolder pinned;
    private int pinnedPosition = RecyclerView.NO_POSITION;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver()
    {
        @Override
        public void onChanged()
        {
            unpin();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount)
        {
            unpin();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            unpin();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount)
        {
            unpin();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
        {
            unpin();
        }
    };

    public InboxScrollHandler(ViewGroup container)
    {
        this.container = container;
    }

    /** Register it with the adapter: the pinned row is dropped whenever the rows change. */
    public RecyclerView.AdapterDataObserver getDataObserver()
    {
        return dataObserver;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
    {
        // Only adapters that can mark sticky rows and linear layouts are handled; other lists are
        // ignored.
        if (!(recyclerView.getAdapter() instanceof NativeAdEnabledAdapter)
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
        {
            return;
        }
        adapter = (NativeAdEnabledAdapter) recyclerView.getAdapter();
        // For an empty list this is NO_POSITION, so the loop below does not run and any pinned
        // copy is removed.
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // The sticky row at or above the first visible row; none while that row is itself at the top.
        int sticky = RecyclerView.NO_POSITION;
        // Walks upward, so the cost grows with the distance to the previous header. Example: with
        // headers at 0 and 10, a first visible row of 7 gives 0.
        for (int i = first; i >= 0; i--)
        {
            if (adapter.isSticky(i))
            {
                sticky = i;
                break;
            }
        }
        RecyclerView.ViewHolder firstHolder = recyclerView.findViewHolderForAdapterPosition(first);
        // When the header is itself first and its top is still at or below the list's top edge,
        // the real row is fully shown and no copy is needed. Once it scrolls partly off, getTop
        // turns negative and the copy is pinned.
        if (sticky == first && firstHolder != null && firstHolder.itemView.getTop() >= 0)
        {
            sticky = RecyclerView.NO_POSITION;
        }

        // Rebuilds only on a change, so scrolling within one section does no binding work.
        if (sticky != pinnedPosition)
        {
            unpin();
            if (sticky != RecyclerView.NO_POSITION)
            {
                pin(sticky);
            }
        }
    }

    private void pin(int position)
    {
        // A separate holder created in the container leaves the list's own holder for that row
        // untouched.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(container, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        adapter.onPrepareStickyView(holder);
        container.addView(holder.itemView);
        pinned = holder;
        pinnedPosition = position;
    }

    private void unpin()
    {
        if (pinned != null)
        {
            container.removeView(pinned.itemView);
            if (adapter != null)
            {
                adapter.onDestroyStickyView(pinned);
            }
        }
        // Reset even when nothing was pinned, so the next scroll compares against NO_POSITION.
        pinned = null;
        pinnedPosition = RecyclerView.NO_POSITION;
    }
}
