/*
 * A single-method contract that turns any non-null value into its display text.
 */
package com.eltator.ui;

import android.support.annotation.NonNull;

/**
 * A Rule for formating values of any type.
 */
public interface Formatter {
    String format(@NonNull Object obj);
}
