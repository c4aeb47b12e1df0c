/*
 * Compile-time constants for the UI module's build: release type with debugging off, package name,
 * skin name, and version 505 / 5.0.5.
 */
package com.eltator.gamesdk.ui;

public final class UiBuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG_ENABLED = false;
    public static final String PACKAGE_NAME = "com.eltator.gamesdk.ui";
    public static final String SKIN_NAME = "eltator_skin";
    public static final int VERSION_CODE = 505;
    public static final String VERSION_NAME = "5.0.5";
}
