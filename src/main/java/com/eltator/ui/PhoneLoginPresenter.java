/*
 * Holds only a weak reference to the phone-number page's FrameLayout; it makes no requests and
 * shares no state.
 */
package com.eltator.ui;

import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Presenter of the phone-number page. The page itself checks the number and moves on to the code
 * page (login event 15), so it holds only the view.
 */
public class PhoneLoginPresenter {
    public WeakReference<FrameLayout> viewRef;

    public PhoneLoginPresenter(FrameLayout view) {
        viewRef = new WeakReference<>(view);
    }
}
