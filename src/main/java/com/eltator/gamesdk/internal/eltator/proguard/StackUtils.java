/*
 * Static lookups over a ViewStack by item key. Items are scanned from index 0 up to the current
 * top index, so the bottom-most match wins.
 */
package com.eltator.gamesdk.internal.eltator.proguard;

public class StackUtils {

    public static <T> ViewStack.StackItem<T> findByKey(ViewStack stack, String key) {
        // Returns null when no item carries the key.
        int pos = indexOfKey(stack, key);
        if (pos != -1) {
            return stack.get(pos);
        } else {
            return null;
        }
    }

    public static <T> boolean isIndexValid(ViewStack stack, int index){

        return false;
    }

    /**
     * index of the first item with the given key, or -1
     * @param key
     * @return
     */
    public static <T> int indexOfKey(ViewStack stack, String key){
        int topIndex = stack.getTopIndex();

        int pos = -1;
        // Items with a null key are skipped, and a null key argument never matches. On an empty
        // stack topIndex is -1, so the loop does not run and -1 is returned. For keys [a, b, a],
        // looking up "a" gives 0.
        for (int i = 0; i <= topIndex; i++) {
            ViewStack.StackItem<T> item = stack.get(i);
            if (item.getKey() != null && item.getKey().equals(key)) {
                pos = i;
                break;
            }
        }

        return pos;
    }
}
