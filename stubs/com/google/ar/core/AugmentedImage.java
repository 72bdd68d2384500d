package com.google.ar.core;

/** Stand-in for ARCore's AugmentedImage: an image in the simulated camera's view. */
public class AugmentedImage {
  private final String mName;
  private final TrackingState mTrackingState;
  private final Pose mCenterPose;

  /**
   * Public for tests, whereas ARCore builds augmented images itself while tracking.
   */
  public AugmentedImage(String name, TrackingState trackingState, Pose centerPose) {
    mName = name;
    mTrackingState = trackingState;
    mCenterPose = centerPose;
  }

  public String getName() {
    return mName;
  }

  public TrackingState getTrackingState() {
    return mTrackingState;
  }

  public Pose getCenterPose() {
    return mCenterPose;
  }
}
