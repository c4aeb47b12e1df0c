/*
 * Binds an ActivityView to the shared view-model base, which counts as active only while the view
 * exists and is not destroyed.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;

public class ActivityViewModel extends AbsViewModel<ActivityView> {

    public ActivityViewModel(ActivityView view) {
        super(view);
    }

    @Override
    public boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }
}
