/*
 * Holds the fragment of ReplaceBindPhoneFragment's page. isActive is true only while that fragment
 * is still referenced and not destroyed.
 */
package com.eltator.gamesdk.internal.usercenter.eltator1;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;

/**
 * View model of the change-phone page. The page's steps make their own requests (VerifyCodeView,
 * BindPhoneView), so it holds only the page.
 */
public class BindPhoneViewModel extends AbsViewModel<AbsFragmentController> {

    public BindPhoneViewModel(AbsFragmentController view) {
        super(view);
    }

    @Override
    public boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }
}
