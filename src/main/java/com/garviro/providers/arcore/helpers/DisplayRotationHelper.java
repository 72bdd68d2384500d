/*
 * Tracks display rotation and surface size and pushes them to the ARCore session. onSurfaceChanged
 * stores the size and raises a flag. While registered between onResume and onPause,
 * onDisplayChanged raises the same flag. updateSessionIfNeeded, called per frame, applies rotation
 * and size only when the flag is set.
 */
package com.garviro.providers.arcore.helpers;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.google.ar.core.Session;

/**
 * Follows the display rotation and the surface size, and hands them to the session once after each
 * change.
 */
public class DisplayRotationHelper implements DisplayManager.DisplayListener {
  private final DisplayManager mDisplayManager;
  private final Display mDisplay;
  /**
   * Volatile because it is set from surface and display callbacks and read in
   * updateSessionIfNeeded, which can run on another thread.
   */
  private volatile boolean mViewportChanged;
  private int mViewportWidth;
  private int mViewportHeight;

  public DisplayRotationHelper(Context context) {
    mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    mDisplay = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
  }

  public void onResume() {
    mDisplayManager.registerDisplayListener(this, null);
  }

  public void onPause() {
    mDisplayManager.unregisterDisplayListener(this);
  }

  public void onSurfaceChanged(int width, int height) {
    mViewportWidth = width;
    mViewportHeight = height;
    mViewportChanged = true;
  }

  public void updateSessionIfNeeded(Session session) {
    if (mViewportChanged) {
      // Cleared before the session call, so a change that arrives during the call raises the flag
      // again and is applied on the next frame.
      mViewportChanged = false;
      session.setDisplayGeometry(mDisplay.getRotation(), mViewportWidth, mViewportHeight);
    }
  }

  @Override
  public void onDisplayAdded(int displayId) {}

  @Override
  public void onDisplayRemoved(int displayId) {}

  @Override
  public void onDisplayChanged(int displayId) {
    mViewportChanged = true;
  }
}
