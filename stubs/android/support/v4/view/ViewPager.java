/*
 * Stand-in for the support library's ViewPager, on the Android framework's own copy
 * (com.android.internal.widget.ViewPager). It adds what the code calls under the names a code
 * shrinker gave them: the page-change listener "e" and a(item, smoothScroll).
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends com.android.internal.widget.ViewPager {
    /** Page-change callbacks: a(position, offset) scrolled, b(position) selected, a(state) scroll state. */
    public interface e {
        void a(int position, float positionOffset);

        void b(int position);

        void a(int state);
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(final e listener) {
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.a(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                listener.b(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.a(state);
            }
        });
    }

    /** Moves to a page, with or without the scroll animation. */
    public void a(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }
}
