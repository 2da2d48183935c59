/*
 * Splits the horizontal gap so every column keeps the same width, and puts the vertical gap above
 * each row except the first.
 */
package com.beltetec.cloud.component;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid of spanCount columns: hSpace between columns, vSpace between rows, none at
 * the edges.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int hSpace;
    private final int vSpace;

    public SpacesItemDecoration(int spanCount, int hSpace, int vSpace) {
        this.spanCount = spanCount;
        this.hSpace = hSpace;
        this.vSpace = vSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each item gives up hSpace in total, split so that the facing sides of neighbours add up
        // to hSpace. For example, with spanCount 3 and hSpace 30, columns get left/right 0/20,
        // 10/10 and 20/0, so each gap is 30.
        outRect.left = column * hSpace / spanCount;
        outRect.right = hSpace - (column + 1) * hSpace / spanCount;
        // The first spanCount positions form the first row and get no top space.
        outRect.top = position >= spanCount ? vSpace : 0;
    }
}
