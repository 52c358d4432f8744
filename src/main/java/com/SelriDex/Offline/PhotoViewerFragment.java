package com.SelriDex.Offline;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo screen: the photo, its title and its caption. A long press on the photo
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
  private static final String ASSET_PATH = "asset_path";
  private static final String TITLE = "title";
  private static final String CAPTION = "caption";
  private static final String CAPTIONS_VISIBLE = "captions_visible";

  private ImageCache imageCache;
  private TextView captionView;

  public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
      boolean captionsVisible, ImageCache imageCache) {
    Bundle args = new Bundle();
    args.putString(ASSET_PATH, assetPath);
    args.putString(TITLE, title);
    args.putString(CAPTION, caption);
    args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    fragment.setArguments(args);
    fragment.imageCache = imageCache;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle args = getArguments();
    View view = inflater.inflate(R.layout.photo_viewer, container, false);
    ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
    captionView = (TextView) view.findViewById(R.id.photo_caption);
    captionView.setText(args.getString(CAPTION));
    captionView.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

    ImageView photo = (ImageView) view.findViewById(R.id.photo);
    String assetPath = args.getString(ASSET_PATH);
    if (imageCache == null) {
      // Restored by the system after a configuration change.
      imageCache = ImageCache.getInstance(getActivity());
    }
    photo.setTag(assetPath);
    BitmapDrawable drawable = imageCache.loadDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
    if (drawable != null) {
      photo.setImageDrawable(drawable);
      photo.setTag(null);
    }
    registerForContextMenu(photo);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    captionView = null;
  }

  /**
   * Shows or hides the caption: at once when immediate is set, else on the view's next frame. The
   * state is kept for a view not made yet.
   */
  public void setCaptionsVisible(boolean visible, boolean immediate) {
    final Bundle args = getArguments();
    args.putBoolean(CAPTIONS_VISIBLE, visible);
    final TextView caption = captionView;
    if (caption == null) {
      return;
    }
    Runnable apply = new Runnable() {
      @Override
      public void run() {
        // The state stored last wins over an older change still waiting for its frame.
        caption.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
      }
    };
    if (immediate) {
      apply.run();
    } else {
      caption.post(apply);
    }
  }
}
