/*
 * Stand-in for the support library's RecyclerView: the Android framework's own copy
 * (com.android.internal.widget.RecyclerView) does the work; Adapter, ViewHolder, LayoutManager,
 * State and NO_POSITION are inherited from it. ItemDecoration hands the framework's call on in
 * the support library's types.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends com.android.internal.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class ItemDecoration
            extends com.android.internal.widget.RecyclerView.ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view,
                com.android.internal.widget.RecyclerView parent, State state) {
            getItemOffsets(outRect, view, (RecyclerView) parent, state);
        }
    }
}
