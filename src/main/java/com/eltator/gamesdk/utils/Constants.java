/*
 * Mutable static flags, not constants, read and written across classes without synchronisation.
 */
package com.eltator.gamesdk.utils;

/**
 * Pay flags shared between the pay dialog and the lifecycle listener.
 */
public class Constants {

    /** True while the pay dialog has sent the player to a payer. */
    public static boolean TWPAYDIALOGSHOWING = false;

    public static boolean ISPAYCALLBACK = false;
}
