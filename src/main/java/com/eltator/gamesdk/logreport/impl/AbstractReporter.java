package com.eltator.gamesdk.logreport.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the reporters that run at the game's start (BoxSymbol is one). Each hook does nothing
 * here; a reporter overrides the ones it needs and calls super first.
 */
public abstract class AbstractReporter {

    /** Called when the game's Application or first Activity is created. */
    public void onCreateReport(Context context, Bundle savedInstanceState) {
    }

    /** Called when the game's launcher Activity is created. */
    public void onLauncherCreateReport(Activity activity) {
    }
}
