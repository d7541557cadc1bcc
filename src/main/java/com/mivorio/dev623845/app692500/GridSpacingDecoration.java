/*
 * An item decoration that converts a dp gap to whole pixels once and then pads every item by it on
 * all four sides.
 */
package com.mivorio.dev623845.app692500;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces a grid's items: the given dp around each of them.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingDecoration(Context context, float dp) {
        // The cast drops the fraction: 3 dp at density 1.5 is 4.5 px, stored as 4.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own gap, so the space between two items is twice the
        // space at the grid's edge.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
