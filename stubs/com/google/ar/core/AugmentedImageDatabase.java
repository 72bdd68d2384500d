package com.google.ar.core;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ARCore's AugmentedImageDatabase: it keeps the names of the images added. */
public class AugmentedImageDatabase {
  private final List<String> mNames = new ArrayList<>();

  public AugmentedImageDatabase(Session session) {}

  public int addImage(String name, Bitmap bitmap) {
    mNames.add(name);
    return mNames.size() - 1;
  }

  /**
   * Ignores width and bitmap, which ARCore uses.
   */
  public int addImage(String name, Bitmap bitmap, float widthInMeters) {
    return addImage(name, bitmap);
  }

  boolean contains(String name) {
    return mNames.contains(name);
  }
}
