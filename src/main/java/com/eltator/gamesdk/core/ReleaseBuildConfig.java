/*
 * Compile-time constants for a release build of the library: debugging off, release build type,
 * version code 508 named 5.0.8.
 */
package com.eltator.gamesdk.core;

public final class ReleaseBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.eltator.gamesdk.core";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 508;
  public static final String VERSION_NAME = "5.0.8";
}
