package com.SelriDex.Offline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One per process: decodes photos from the assets off the main thread and keeps the recently used
 * ones in memory.
 */
public final class ImageCache {
  private static ImageCache instance;

  private final Resources resources;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final ExecutorService decoder = Executors.newSingleThreadExecutor();
  private final LruCache<String, BitmapDrawable> drawables;

  public static synchronized ImageCache getInstance(Context context) {
    if (instance == null) {
      instance = new ImageCache(context.getApplicationContext().getResources());
    }
    return instance;
  }

  private ImageCache(Resources resources) {
    this.resources = resources;
    // An eighth of the heap, counted in kilobytes.
    drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
      @Override
      protected int sizeOf(String key, BitmapDrawable value) {
        return value.getBitmap().getByteCount() / 1024 + 1;
      }
    };
  }

  /**
   * Returns the cached drawable for the asset at once, or null; then the asset is decoded off the
   * main thread and handed to the callback on the main thread. A missing asset is never handed on.
   */
  public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadCallback callback) {
    BitmapDrawable cached = drawables.get(assetPath);
    if (cached != null) {
      return cached;
    }
    decoder.execute(new Runnable() {
      @Override
      public void run() {
        Bitmap bitmap;
        try (InputStream in = resources.getAssets().open(assetPath)) {
          bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
          return;
        }
        if (bitmap == null) {
          return;
        }
        final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            drawables.put(assetPath, drawable);
            callback.onImageLoaded(drawable);
          }
        });
      }
    });
    return null;
  }
}
