package com.SelriDex.Offline;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Sets a loaded photo on its view, but only while the view's tag still names that photo: a view
 * that was rebound to another photo in the meantime is left alone.
 */
public class ImageLoadCallback {
  private final WeakReference<ImageView> imageViewReference;
  private final String assetPath;

  public ImageLoadCallback(ImageView imageView, String assetPath) {
    this.imageViewReference = new WeakReference<ImageView>(imageView);
    this.assetPath = assetPath;
  }

  public void onImageLoaded(BitmapDrawable drawable) {
    ImageView imageView = imageViewReference.get();
    if (imageView != null && assetPath.equals(imageView.getTag())) {
      imageView.setImageDrawable(drawable);
      imageView.setTag(null);
    }
  }
}
