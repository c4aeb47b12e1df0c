package com.eltator.ui;

import java.lang.ref.WeakReference;

/**
 * Presenter of the phone-number page. The page itself checks the number and moves on to the code
 * page (login event 15), so it holds only the view.
 */
public class LoginPresenter2 {
    public WeakReference<PhoneLoginView3> viewRef;

    public LoginPresenter2(PhoneLoginView3 view) {
        viewRef = new WeakReference<>(view);
    }
}
