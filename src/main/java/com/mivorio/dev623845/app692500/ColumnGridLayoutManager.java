/*
 * Keeps a grid's span count close to a target column width by measuring the attached RecyclerView.
 * The caller's count is recorded in columnCount by setSpanCount, and computeSpanCount derives the
 * applied count from it and the view's width. If the view has no width yet, a one-shot layout
 * listener recomputes once layout has run. Computed counts go through super.setSpanCount so that
 * columnCount keeps the caller's value.
 */
package com.mivorio.dev623845.app692500;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Set on attach and cleared on detach; while it holds no view, computeSpanCount returns the
     * requested count unchanged.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);
    /**
     * Requested span count, used as the starting point of every recompute.
     */
    protected int columnCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Listener that recomputes the span count after the first layout; it holds a strong reference
     * to the view only while it is registered.
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // The listener removes itself before recomputing, so it runs once; if the width is
            // still 0, computeSpanCount registers a fresh one.
            ColumnGridLayoutManager.super.setSpanCount(ColumnGridLayoutManager.this.computeSpanCount(ColumnGridLayoutManager.this.columnCount));
        }
    }

    /**
     * Only counts from defaultSpanCount to defaultSpanCount + 8 are tried, so the result is never
     * below the requested count.
     */
    protected final int computeSpanCount(int defaultSpanCount) {
        RecyclerView recyclerView = this.recyclerRef.get();
        if (recyclerView == null) {
            return defaultSpanCount;
        }
        if (recyclerView.getWidth() == 0) {
            // Not laid out yet: recompute once the width is known.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
            return defaultSpanCount;
        }
        Context context = recyclerView.getContext();
        if (DisplayUtils.shouldAdjustSpanCount(context)) {
            int width = recyclerView.getWidth();
            // Target column width is the base width split over the requested count, e.g. a base of
            // 720 with 2 spans gives 360.
            int columnWidth = DisplayUtils.getBaseWidth(context) / defaultSpanCount;
            int optimalSpanCount = defaultSpanCount;
            int leastDelta = Integer.MAX_VALUE;
            int previousDelta = Integer.MAX_VALUE;
            // Pick the span count whose column width is closest to the base column width.
            for (int offset = 0; offset < 9; offset++) {
                int candidate = defaultSpanCount + offset;
                // With width 1080 and target 360: 2 spans gives 540 (delta 180), 3 gives 360
                // (delta 0), 4 gives 270 (delta 90 rises), so 3 is returned.
                int delta = Math.abs((width / candidate) - columnWidth);
                if (delta < leastDelta) {
                    leastDelta = delta;
                    optimalSpanCount = candidate;
                } else if (delta > previousDelta) {
                    return optimalSpanCount;
                }
                previousDelta = delta;
            }
            return optimalSpanCount;
        }
        return defaultSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        // Must be stored before computeSpanCount runs, otherwise the requested count would be
        // returned.
        this.recyclerRef = new WeakReference<>(recyclerView);
        // At attach the width is often still 0, so the real count is applied after layout. The
        // adjusted count bypasses setSpanCount so that columnCount stays the one asked for.
        super.setSpanCount(computeSpanCount(this.columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Recorded after the super call so later recomputes start from this value.
        this.columnCount = spanCount;
    }
}
