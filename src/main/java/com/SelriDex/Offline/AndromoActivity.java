package com.SelriDex.Offline;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

/**
 * Base of every gallery screen: it applies the detail style, lays out the screen through the
 * subclass's setContentView(), shows the title and Up in the action bar, and takes Up back to the
 * parent screen that getParentClassNamesArray() names.
 */
public abstract class AndromoActivity extends Activity {

  /**
   * Tells whether a screen's parent can be reached, so that Up is offered.
   */
  public static class ThemeHelper {
    /**
     * True when the context is a gallery screen whose first parent class is an activity of this
     * app. The theme family names the Up arrow's look and does not change the answer.
     */
    public boolean isReachable(Context context, String themeFamily) {
      if (!(context instanceof AndromoActivity)) {
        return false;
      }
      Intent parentIntent = ((AndromoActivity) context).getParentIntent();
      return parentIntent != null && parentIntent.resolveActivity(context.getPackageManager()) != null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (isDetailActivity()) {
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }
    super.onCreate(savedInstanceState);
    setContentView();

    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      if (isToolbarEnabled()) {
        actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
      } else {
        actionBar.hide();
      }
    }
  }

  protected void setToolbarTitle(int titleResId) {
    setTitle(titleResId);
  }

  public FragmentManager getSupportFragmentManager() {
    return new FragmentManager(getFragmentManager());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      Intent upIntent = getParentIntent();
      if (upIntent != null) {
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /** An intent for the first parent screen, or null when the screen names none. */
  private Intent getParentIntent() {
    String[] parents = getParentClassNamesArray();
    if (parents == null || parents.length == 0) {
      return null;
    }
    return new Intent().setClassName(this, parents[0]);
  }

  /** The style applied on detail screens; subclasses may swap it for a variant. */
  protected int getDetailOverridesResId() {
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  /** Lays out the screen; called from onCreate. */
  protected abstract void setContentView();

  protected abstract boolean isDetailActivity();

  protected abstract boolean isParentReachable();

  protected abstract boolean isToolbarEnabled();

  /** Class names of the parent screens; Up goes to the first one. */
  public abstract String[] getParentClassNamesArray();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  /** Whether the screen sets its own window colour; the gallery screens keep the theme's. */
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /** Called when ads are to be loaded later than onCreate; screens reload their banner. */
  public void onDelayedAdLoad() {
  }
}
