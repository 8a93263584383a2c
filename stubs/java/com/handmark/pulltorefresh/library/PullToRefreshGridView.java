// Stand-in for the pull-to-refresh library's grid: a PullToRefreshBase holding a GridView that
// takes its column count and spacing from the layout.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    // Sorted by attribute id, as obtainStyledAttributes needs.
    private static final int[] GRID_ATTRS = {
            android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing, android.R.attr.numColumns };

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView grid = new GridView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, GRID_ATTRS);
        grid.setHorizontalSpacing(a.getDimensionPixelSize(0, 0));
        grid.setVerticalSpacing(a.getDimensionPixelSize(1, 0));
        grid.setNumColumns(a.getInt(2, 1));
        a.recycle();
        return grid;
    }
}
