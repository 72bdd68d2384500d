package com.google.ar.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.ar.core.exceptions.CameraNotAvailableException;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for ARCore's Session, the device's AR service: it runs a simulated camera whose view is
 * placed with {@link #simulate}, and update() returns a Frame of that view.
 */
public class Session {
  private static Pose sPose;
  private static TrackingState sTrackingState = TrackingState.STOPPED;
  private static Bitmap sImage;
  private static List<AugmentedImage> sAugmentedImages = List.of();

  Config mConfig;
  int mDisplayRotation;
  int mDisplayWidth;
  int mDisplayHeight;
  private boolean mDisplayGeometryChanged;
  private int mCameraTextureName = -1;
  private boolean mResumed;
  private boolean mClosed;

  /**
   * Ignores the context; ARCore's constructor checks that ARCore is installed and may throw.
   */
  public Session(Context context) {}

  /** Places what the simulated camera sees from now on: its pose, a camera image or null, and the augmented images in view. */
  public static synchronized void simulate(Pose pose, TrackingState trackingState, Bitmap image, AugmentedImage... inView) {
    sPose = pose;
    sTrackingState = trackingState;
    sImage = image;
    sAugmentedImages = Arrays.asList(inView);
  }

  public void configure(Config config) {
    mConfig = config;
  }

  public void setCameraTextureName(int textureName) {
    mCameraTextureName = textureName;
  }

  public void setDisplayGeometry(int rotation, int widthPx, int heightPx) {
    mDisplayRotation = rotation;
    mDisplayWidth = widthPx;
    mDisplayHeight = heightPx;
    mDisplayGeometryChanged = true;
  }

  public void resume() throws CameraNotAvailableException {
    if (mClosed)
      throw new IllegalStateException("Session is closed");
    mResumed = true;
  }

  public void pause() {
    mResumed = false;
  }

  public void close() {
    mResumed = false;
    mClosed = true;
  }

  public Frame update() throws CameraNotAvailableException {
    // ARCore signals a paused session with SessionPausedException; this stub throws a plain
    // IllegalStateException.
    if (!mResumed || mCameraTextureName == -1)
      throw new IllegalStateException("Session is not resumed or has no camera texture");
    Frame frame;
    synchronized (Session.class) {
      frame = new Frame(this, new Camera(this, sPose, sTrackingState), sImage, sAugmentedImages, mDisplayGeometryChanged);
    }
    mDisplayGeometryChanged = false;
    return frame;
  }
}
