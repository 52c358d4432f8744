package com.SelriDex.Offline;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo screens' pager.
 */
public class PhotoViewPager extends ViewPager {
  /** A page view kept for the selected page; the screens clear it when another page is selected. */
  public View currentPageView;

  public PhotoViewPager(Context context) {
    super(context);
  }

  public PhotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
