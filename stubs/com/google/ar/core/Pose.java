package com.google.ar.core;

/** Stand-in for ARCore's Pose: a translation and a rotation quaternion in (x, y, z, w) order. */
public class Pose {
  private final float[] mTranslation;
  private final float[] mRotation;

  public Pose(float[] translation, float[] rotation) {
    mTranslation = translation.clone();
    mRotation = rotation.clone();
  }

  public void getTranslation(float[] dest, int offset) {
    System.arraycopy(mTranslation, 0, dest, offset, 3);
  }

  public void getRotationQuaternion(float[] dest, int offset) {
    System.arraycopy(mRotation, 0, dest, offset, 4);
  }
}
