/*
 * A one-method contract: ActivityViewModel checks isDestroyed before each call to its screen.
 */
package com.eltator.ui;

/**
 * The screen of ActivityViewModel: it is asked whether it is gone before it is called.
 */
public interface ActivityView {
    boolean isDestroyed();
}
