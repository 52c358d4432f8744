package com.SelriDex.Offline;

/**
 * Receives taps on a gallery's thumbnails.
 */
public interface ItemClickListener {
  void onItemClick(int position);
}
