package com.google.ar.core;

import android.opengl.Matrix;

/** Stand-in for ARCore's Camera: the simulated camera's pose, and a projection for the session's display. */
public class Camera {
  private static final float FIELD_OF_VIEW_Y_DEGREES = 60f;

  private final Session mSession;
  private final Pose mPose;
  private final TrackingState mTrackingState;

  Camera(Session session, Pose pose, TrackingState trackingState) {
    mSession = session;
    mPose = pose;
    mTrackingState = trackingState;
  }

  public Pose getPose() {
    return mPose;
  }

  public TrackingState getTrackingState() {
    return mTrackingState;
  }

  /**
   * Uses a fixed 60° vertical view and the display aspect (1 before any size is set), whereas
   * ARCore derives the matrix from camera intrinsics.
   */
  public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
    float aspect = mSession.mDisplayHeight == 0 ? 1f : (float) mSession.mDisplayWidth / mSession.mDisplayHeight;
    Matrix.perspectiveM(dest, offset, FIELD_OF_VIEW_Y_DEGREES, aspect, near, far);
  }
}
