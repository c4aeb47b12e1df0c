/*
 * Holds SDK-wide configuration and session state in public static fields that any class reads and
 * writes directly, with no synchronisation or reset. The ids default to "" rather than null.
 * gSessionObj starts as an empty LoginReturn, so readers need no null check before a login.
 */
package com.eltator.gamesdk.status;

import android.content.Context;
import android.os.Build;

import com.eltator.gamesdk.net.model.LoginReturn;

/**
 * Process-wide SDK state. The entry fills the game's ids and context at start-up; the login
 * screens fill the session object through setInfoBean.
 */
public class TwBaseInfo {

    /** The game's Activity (callers cast it to Activity). */
    public static Context gContext;

    public static String gAppId = "";

    /** Salt of the request sign and seed of the request id. */
    public static String gAppKey = "";

    public static String gChannelId = "";

    /** Emulator description; empty on a real device. */
    public static String gDes = "";

    /** The emulator that the device's build properties describe; empty on a real device. */
    public static String emulatorDes() {
        // Any one of these build-property hints marks an emulator. The description then joins
        // model, hardware and fingerprint with " / ".
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
        return emulator ? Build.MODEL + " / " + Build.HARDWARE + " / " + Build.FINGERPRINT : "";
    }

    /** "1" selects the alternative logo. */
    public static String gEltatorLogo = "";

    /** 1 when the account-upgrade entry is offered. */
    public static int isHaveAccountUpgrade;

    /** Sent with every request id as requestrole. */
    public static String requestrole = "";

    /** The logged-in session; empty until a login fills it. */
    public static LoginReturn gSessionObj = new LoginReturn();
}
