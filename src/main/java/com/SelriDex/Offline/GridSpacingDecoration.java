package com.SelriDex.Offline;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the thumbnails of a grid by a number of dp: half of it on each side of every item.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  private final int halfSpacing;

  public GridSpacingDecoration(Context context, float spacingDp) {
    halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
        context.getResources().getDisplayMetrics()) / 2);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
  }
}
