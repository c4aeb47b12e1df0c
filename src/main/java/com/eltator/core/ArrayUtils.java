/*
 * Linear search that returns true when some array element equals the item; a null or empty array
 * gives false.
 */
package com.eltator.core;

public class ArrayUtils {
    public static boolean contains(Object[] array, Object item) {
        if (array == null || array.length == 0) {
            return false;
        }

        for (Object element : array) {
            if (element.equals(item)) {
                return true;
            }
        }

        return false;
    }
}
