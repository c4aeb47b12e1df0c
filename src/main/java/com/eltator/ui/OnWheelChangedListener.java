/*
 * Callbacks for a turning WheelView: each gets the wheel itself, and all but onScrollStarted also
 * get an item position.
 */
package com.eltator.ui;

import com.eltator.gamesdk.internal.usercenter.view.wheelview.widget.WheelView;

/**
 * What a WheelView reports while it is turned.
 */
public interface OnWheelChangedListener {
    void onScrollStarted(WheelView view);

    void onItemSelected(WheelView view, int position);

    void onScrollChanged(WheelView view, int position);

    void onScrollStateChanged(WheelView view, int position);
}
