/*
 * A fixed-capacity array stack of keyed StackItem entries. top holds the index of the topmost
 * item, and -1 means empty. push and pop throw RuntimeException when the stack is full or empty.
 * resetTo lowers top without clearing the slots above it.
 */
package com.eltator.gamesdk.internal.eltator.proguard;

import android.util.Log;

import com.eltator.gamesdk.utils.TwLogUtils;

/**
 * view stack
 */

public class ViewStack {

    private Object[] elements;
    private int top;
    private int capacity;

    public ViewStack(int capacity) {
        // The capacity never changes, and push fails once it is reached.
        this.capacity = capacity;
        this.elements = new Object[capacity];
        top = -1;
    }

    public <T> StackItem<T> pop() {
        if (isEmpty()) {
            throw new RuntimeException("栈空！没有元素可取！");
        }

        TwLogUtils.i("ViewStack:"+top);
        // Post-decrement returns the top item and then lowers top. The slot keeps its reference
        // until a later push overwrites it.
        return (StackItem<T>) elements[top--];
    }

    public <T> void push(StackItem<T> item) {
        if (isFull()) {
            throw new RuntimeException("栈满！不能插入！");
        }

        // Pre-increment, so on an empty stack the first item lands in slot 0.
        elements[++top] = item;
    }

    /**
     * Accepts any pos up to the current top. resetTo(-1) empties the stack, resetTo(top) changes
     * nothing, and larger values log a warning and return false.
     */
    public boolean resetTo(int pos) {
        if (pos > getTopIndex()) {
            Log.w(getClass().getSimpleName(), "索引越界，无法重置");
            return false;
        }
        this.top = pos;
        return true;
    }

    public <T> StackItem<T> peek() {
        // There is no empty check, so peek needs at least one item.
        return (StackItem<T>) elements[top];
    }

    public <T> StackItem<T> get(int index) {
        return (StackItem<T>) elements[index];
    }

    public boolean isEmpty() {
        return top == -1;
    }

    public boolean isFull() {
        // With capacity 3, the stack is full once top reaches 2.
        return top == capacity - 1;
    }

    public int getTopIndex() {
        return top;
    }

    public static class StackItem<T> {
        private String key;
        private T value;

        public StackItem(String key, T value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public T getValue() {
            return value;
        }

    }
}
