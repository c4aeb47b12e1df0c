/*
 * A horizontal ProgressBar whose scale runs from 0 to 100, so a percent can be passed straight to
 * setProgress.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The download dialog's percent bar: a horizontal progress bar from 0 to 100.
 */
public class TwLoadingProgress extends ProgressBar {

    public TwLoadingProgress(Context context) {
        this(context, null);
    }

    public TwLoadingProgress(Context context, AttributeSet attrs) {
        // The horizontal style is passed as the default style attribute; the one-argument
        // constructor goes through this same path.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
