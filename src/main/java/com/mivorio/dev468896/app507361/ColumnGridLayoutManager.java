/*
 * Grid layout manager that fits its column count to the width of its attached RecyclerView. On
 * attach it keeps a weak reference to the view and recomputes the span count from the constructed
 * count. If the view has no width yet, a one-shot global layout listener reruns the computation
 * after layout. Only tablets, as ThemeUtils judges them, get a changed count. Detaching clears the
 * reference, so later computations fall back to the constructed count.
 */
package com.mivorio.dev468896.app507361;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager
{
    /**
     * Mirror of the span count last passed to setSpanCount, kept in step by the override below.
     */
    protected int spanCount;
    /**
     * Weak, so the manager does not keep a detached RecyclerView alive; it starts empty and is
     * emptied again on detach.
     */
    protected WeakReference<RecyclerView> recyclerRef   = new WeakReference<>(null);
    /** The count given at construction; each attach and layout computes again from it. */
    private final int columnSpanCount;

    public ColumnGridLayoutManager(Context context, int columnSpanCount)
    {
        super(context, columnSpanCount);
        this.columnSpanCount = columnSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView)
    {
        super.onAttachedToWindow(recyclerView);

        // (re-)set spanCount now that an attached RecyclerView is available
        recyclerRef = new WeakReference<>(recyclerView);
        setSpanCount(computeSpanCount(columnSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler)
    {
        super.onDetachedFromWindow(recyclerView, recycler);

        // Remove the reference to the detached RecyclerView
        recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount)
    {
        super.setSpanCount(spanCount);

        this.spanCount = spanCount;
    }

    // Picks the span count whose item width comes closest to the ideal item width
    protected final int computeSpanCount(int defaultSpanCount)
    {
        // With no attached view, or before the view is measured, the passed count comes back
        // unchanged; the zero-width case also registers a listener that repeats this call after
        // layout.
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null)
        {
            return defaultSpanCount;
        }
        if (recyclerView.getWidth() == 0)
        {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
            return defaultSpanCount;
        }

        Context context = recyclerView.getContext();
        if (ThemeUtils.isTablet(context))
        {
            int recyclerViewWidth   = recyclerView.getWidth();

            // Target item width is the screen width split by the default count, and candidates run
            // from the default count to eight more. Example: screen 1200 and default 3 give a
            // target of 400. A 1600-wide view scores 533 (diff 133), then 400 (diff 0), then 320
            // (diff 80). That last diff is worse than the one before, so the loop stops and 4 is
            // returned.
            int idealItemMaxWidth = ThemeUtils.getScreenWidth(context) / defaultSpanCount;
            int bestSpanCount = defaultSpanCount;
            int bestDiff = Integer.MAX_VALUE;
            int prevDiff = Integer.MAX_VALUE;
            int itemWidth;
            int diff;
            for (int i = 0; i < 9; i++)
            {
                int spanCount = defaultSpanCount + i;
                itemWidth = recyclerViewWidth/spanCount;
                diff = Math.abs(itemWidth - idealItemMaxWidth);

                // Only a strictly smaller diff replaces the best, so ties keep the smaller count.
                if (diff < bestDiff)
                {
                    bestSpanCount = spanCount;
                    bestDiff = diff;
                }
                else if (diff > prevDiff) // any more and will only get worse so bail early
                {
                    break;
                }
                prevDiff = diff;
            }

            return bestSpanCount;
        }

        return defaultSpanCount;
    }

    @SuppressWarnings("ConstantConditions")
    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView recyclerView)
        {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout()
        {
            // The listener removes itself before doing anything else, so it fires once; the older
            // removal call is used below Jelly Bean.
            View view = recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                //noinspection deprecation
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            else
            {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Assumes the RecyclerView still uses a GridLayoutManager, and starts again from the
            // outer manager's constructed span count.
            layoutManager.setSpanCount(computeSpanCount(columnSpanCount));
        }
    }
}
