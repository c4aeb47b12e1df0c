package com.eltator.ui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.eltator.gamesdk.ui";
  public static final String BUILD_TYPE = "release";
  public static final String SKIN_NAME = "eltator_skin";
  public static final int VERSION_CODE = 508;
  public static final String VERSION_NAME = "5.0.8";
}
