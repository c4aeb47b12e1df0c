/*
 * Searches a ViewStack linearly from index 0 up to getTop(), inclusive, matching entries by name.
 */
package com.eltator.ui;

/**
 * Looks up a page of the login dialog's page stack by its name.
 */
public class PageStackUtils {

    /**
     * @return the lowest index from the bottom whose entry has this name, or -1
     */
    public static int findIndex(ViewStack stack, String name) {
        if (stack == null || name == null) {
            return -1;
        }
        // getTop() is an index, hence the <=; null entries are skipped, and among duplicates the
        // first match wins.
        for (int i = 0; i <= stack.getTop(); i++) {
            ViewStack.StackEntry entry = stack.get(i);
            if (entry != null && name.equals(entry.getName())) {
                return i;
            }
        }
        return -1;
    }
}
