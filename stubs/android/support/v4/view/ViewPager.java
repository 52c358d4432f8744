/*
 * Stand-in for the support library's ViewPager, on the Android framework's own copy
 * (com.android.internal.widget.ViewPager), whose OnPageChangeListener, setOnPageChangeListener
 * and setCurrentItem the screens call.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends com.android.internal.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
