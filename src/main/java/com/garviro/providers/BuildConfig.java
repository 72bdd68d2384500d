package com.garviro.providers;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.garviro.providers";
  public static final String BUILD_TYPE = "release";
}
