/*
 * Stand-in for the support library's RecyclerView: the Android framework's own copy
 * (com.android.internal.widget.RecyclerView) does the work; Adapter, ViewHolder, LayoutManager,
 * ItemDecoration and NO_POSITION are inherited from it.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends com.android.internal.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
