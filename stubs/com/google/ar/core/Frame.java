package com.google.ar.core;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.ar.core.exceptions.NotYetAvailableException;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for ARCore's Frame: one moment of the simulated camera's view. */
public class Frame {
  private final Session mSession;
  private final Camera mCamera;
  private final Bitmap mImage;
  private final List<AugmentedImage> mAugmentedImages;
  private final boolean mDisplayGeometryChanged;

  Frame(Session session, Camera camera, Bitmap image, List<AugmentedImage> augmentedImages, boolean displayGeometryChanged) {
    mSession = session;
    mCamera = camera;
    mImage = image;
    mAugmentedImages = augmentedImages;
    mDisplayGeometryChanged = displayGeometryChanged;
  }

  public Camera getCamera() {
    return mCamera;
  }

  public boolean hasDisplayGeometryChanged() {
    return mDisplayGeometryChanged;
  }

  /** Maps display UVs to camera image UVs: the image turns a quarter for each step of display rotation. */
  public void transformDisplayUvCoords(FloatBuffer uvCoords, FloatBuffer outUvCoords) {
    for (int i = 0; i + 1 < uvCoords.limit(); i += 2) {
      float u = uvCoords.get(i);
      float v = uvCoords.get(i + 1);
      for (int turn = 0; turn < mSession.mDisplayRotation; turn++) {
        float t = u;
        u = v;
        v = 1 - t;
      }
      outUvCoords.put(i, u).put(i + 1, v);
    }
  }

  public Image acquireCameraImage() throws NotYetAvailableException {
    if (mImage == null)
      throw new NotYetAvailableException();
    // No open-image limit here, unlike ARCore's ResourceExhaustedException.
    return new CameraImage(mImage);
  }

  /** The augmented images in view whose names are in the database of the session's config. */
  public <T> Collection<T> getUpdatedTrackables(Class<T> filterType) {
    List<T> trackables = new ArrayList<>();
    AugmentedImageDatabase database = mSession.mConfig == null ? null : mSession.mConfig.getAugmentedImageDatabase();
    // Lists them every frame; ARCore lists only changed ones.
    if (filterType == AugmentedImage.class && database != null)
      for (AugmentedImage image : mAugmentedImages)
        if (database.contains(image.getName()))
          trackables.add(filterType.cast(image));
    return trackables;
  }
}
