package com.google.ar.core;

/** Stand-in for ARCore's Config: the simulated camera has no focus, planes or light, so only the image database acts. */
public class Config {
  public enum FocusMode { AUTO }
  public enum PlaneFindingMode { VERTICAL }
  public enum LightEstimationMode { DISABLED }

  private AugmentedImageDatabase mAugmentedImageDatabase;

  public Config(Session session) {}

  /**
   * Ignored here; ARCore applies these modes.
   */
  public void setFocusMode(FocusMode mode) {}

  public void setPlaneFindingMode(PlaneFindingMode mode) {}

  public void setLightEstimationMode(LightEstimationMode mode) {}

  public void setAugmentedImageDatabase(AugmentedImageDatabase database) {
    mAugmentedImageDatabase = database;
  }

  AugmentedImageDatabase getAugmentedImageDatabase() {
    return mAugmentedImageDatabase;
  }
}
