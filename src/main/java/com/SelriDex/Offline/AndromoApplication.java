package com.SelriDex.Offline;

import android.app.Application;

/**
 * The application; gives code without a Context of its own (such as FileAssetProvider's error
 * text) the application context.
 */
public class AndromoApplication extends Application {
  private static AndromoApplication instance;

  public static AndromoApplication getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }
}
