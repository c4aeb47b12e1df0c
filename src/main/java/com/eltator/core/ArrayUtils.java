package com.eltator.core;

public class ArrayUtils {
    /**
     * False for a null or empty array; a null element throws on equals.
     */
    public static boolean contains(Object[] array, Object item) {
        if (array == null || array.length == 0) {
            return false;
        }

        for (Object temp1 : array) {
            if (temp1.equals(item)) {
                return true;
            }
        }

        return false;
    }
}
