/*
 * getInstance creates the singleton on first call. getHelper calls init first, so the
 * OneLoginHelper exists even if init was never called, and later init calls keep the same helper.
 */
package com.eltator.gamesdk.onelogin;

/**
 * Holds the carrier's one-click login helper for the login screens.
 */
public class TwOneLoginManager {
    private static TwOneLoginManager instance;
    private OneLoginHelper helper;

    public static TwOneLoginManager getInstance() {
        if (instance == null) {
            instance = new TwOneLoginManager();
        }
        return instance;
    }

    public void init() {
        if (helper == null) {
            helper = new OneLoginHelper();
        }
    }

    public OneLoginHelper getHelper() {
        init();
        return helper;
    }
}
