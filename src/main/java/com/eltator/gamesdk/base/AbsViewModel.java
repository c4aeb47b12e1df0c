/*
 * Base for view models that keep their view behind a WeakReference. After onDestroyed clears it,
 * view.get() returns null, so any call through the view needs that check first.
 */
package com.eltator.gamesdk.base;

import java.lang.ref.WeakReference;

/**
 * A view model that holds its view weakly, so a closed screen can be collected while a request
 * is still running. Subclasses check isActive() before they call the view.
 */
public abstract class AbsViewModel<T> {

    protected WeakReference<T> view;

    public AbsViewModel(T view) {
        this.view = new WeakReference<T>(view);
    }

    protected abstract boolean isActive();

    /**
     * Called by the controller when its screen is destroyed: the view is let go.
     */
    public void onDestroyed() {
        view.clear();
    }
}
