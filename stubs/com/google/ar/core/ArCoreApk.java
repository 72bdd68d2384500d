package com.google.ar.core;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for ARCore's ArCoreApk: ARCore counts as installed when the device has its package. */
public class ArCoreApk {
  private static final ArCoreApk INSTANCE = new ArCoreApk();

  /**
   * ARCore also returns unknown and unsupported values.
   */
  public enum Availability { SUPPORTED_INSTALLED, SUPPORTED_NOT_INSTALLED }

  public static ArCoreApk getInstance() {
    return INSTANCE;
  }

  public Availability checkAvailability(Context context) {
    try {
      context.getPackageManager().getPackageInfo("com.google.ar.core", 0);
      return Availability.SUPPORTED_INSTALLED;
    } catch (PackageManager.NameNotFoundException e) {
      return Availability.SUPPORTED_NOT_INSTALLED;
    }
  }
}
